package com.talnemex.eventbasedplayer.state

/** The choices the stream offers, with the chosen and the playing ones marked. */
data class TracksInfo(
    val bandwidths: List<PlayerBandwidth>,
    val audioLanguages: List<PlayerLanguage>,
    val subtitlesLanguages: List<PlayerLanguage>
) {
    /** Whether the variant that plays has sound only. */
    fun isAudioOnlyActive(): Boolean = bandwidths.any { it.active && it.audioOnly }
}
