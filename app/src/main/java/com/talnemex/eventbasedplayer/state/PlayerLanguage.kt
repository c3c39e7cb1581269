package com.talnemex.eventbasedplayer.state

import com.talnemex.libmediaplayercommon.base.player.PlayerTrackInfo
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper

/** A language to choose for the sound or the subtitles; [active] is the one that plays. */
data class PlayerLanguage(
    val type: Type,
    val code: String,
    val trackName: String,
    val active: Boolean
) {
    enum class Type {
        AUDIO,
        SUBTITLES
    }

    /** No particular language: for the subtitles, none shown. */
    val isUndetermined: Boolean get() = code == PlayerPreferencesHelper.UNDETERMINED

    companion object {
        fun audioLanguages(tracks: List<PlayerTrackInfo>): List<PlayerLanguage> =
            tracks.filter { it.isAudioTrack() }.map { PlayerLanguage(Type.AUDIO, it.language, it.name, it.isSelected()) }

        /** The subtitles tracks after the choice of none; no choice without tracks. */
        fun subtitlesLanguages(tracks: List<PlayerTrackInfo>): List<PlayerLanguage> {
            val subtitles = tracks.filter { it.isTimedTextTrack }
            if (subtitles.isEmpty()) return emptyList()
            val none = PlayerLanguage(Type.SUBTITLES, PlayerPreferencesHelper.UNDETERMINED, "", subtitles.none { it.isSelected() })
            return listOf(none) + subtitles.map { PlayerLanguage(Type.SUBTITLES, it.language, it.name, it.isSelected()) }
        }
    }
}
