package com.talnemex.smartphone.screens.audioshowPlayer.state

import android.os.Bundle

/** What kind of sound the background player plays, handed to it in a Bundle. */
data class AudioContentExtras(val type: Type) {
    enum class Type { RADIO, TV_CHANNEL, AOD }

    companion object {
        private const val TYPE = "audio_content_type"

        fun toBundle(extras: AudioContentExtras) = Bundle().apply { putString(TYPE, extras.type.name) }
    }
}
