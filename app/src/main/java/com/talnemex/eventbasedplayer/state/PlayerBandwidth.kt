package com.talnemex.eventbasedplayer.state

import com.talnemex.libmediaplayercommon.base.player.PlayerTrackInfo

/**
 * A quality to choose: a variant of the stream by its bitrate, or the automatic choice (bitrate 0).
 * [selected] is the user's choice, [active] the variant that plays.
 */
data class PlayerBandwidth(
    val bitrate: Int,
    val name: String,
    val selected: Boolean,
    val active: Boolean,
    val audioOnly: Boolean
) {
    val isAuto: Boolean get() = bitrate == AUTO

    companion object {
        const val AUTO = 0

        /** The automatic choice and then the variants, by rising bitrate; none without variants. */
        fun fromTrackInfos(tracks: List<PlayerTrackInfo>, selectedBandwidth: Int, currentBandwidth: Int): List<PlayerBandwidth> {
            val variants = tracks.filter { it.isPlayback() }.sortedBy { it.bitrate }
            if (variants.isEmpty()) return emptyList()
            return listOf(PlayerBandwidth(AUTO, "Auto", selectedBandwidth == AUTO, false, false)) +
                    variants.map {
                        PlayerBandwidth(
                            it.bitrate,
                            if (it.height > 0) "${it.height}p" else "${it.bitrate / 1000} kbps",
                            it.bitrate == selectedBandwidth,
                            it.bitrate == currentBandwidth,
                            it.height == 0
                        )
                    }
        }
    }
}
