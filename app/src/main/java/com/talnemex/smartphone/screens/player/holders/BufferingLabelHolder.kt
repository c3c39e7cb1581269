/*
 * Picks the label text from the playback state, and hides the label when neither buffering nor
 * audio-only applies.
 */
package com.talnemex.smartphone.screens.player.holders

import android.widget.TextView
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.smartphone.R

class BufferingLabelHolder(private val label: TextView) {
    private val switchToAutoText by lazy {
        label.resources.getString(R.string.low_connection) + "\n" +
                label.resources.getString(R.string.recommend_switch_to_auto)
    }

    fun update(state: PlaybackState?) {
        val audioOnly = state?.tracksInfo?.isAudioOnlyActive() == true
        val buffering = state?.buffering == true

        // Buffering takes priority over audio-only: buffering video adds the switch-to-auto hint,
        // buffering audio-only shows just the low-connection text, and a null state hides the
        // label.
        label.setTextOrHide(
            when {
                buffering && !audioOnly -> switchToAutoText
                buffering -> label.resources.getString(R.string.low_connection)
                audioOnly -> label.resources.getString(R.string.stream_audio_only)
                else -> null
            }
        )
    }
}
