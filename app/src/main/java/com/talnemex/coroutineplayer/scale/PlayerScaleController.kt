/*
 * Persists a chosen player scale type and publishes it as a Flow, and decides which scale type a
 * toggle should move to. Each controller seeds its event from the stored preference, so it starts
 * at the last type saved through setScaleType. setScaleType writes the preference before sending
 * the new type.
 */
package com.talnemex.coroutineplayer.scale

import com.talnemex.coroutineplayer.events.CoroutinePlayerEvent
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.tools.preferences.StringPreference
import kotlinx.coroutines.flow.Flow

class PlayerScaleController {
    /**
     * A stored name that matches no PlayerScaleType falls back to CENTER_INSIDE, as does the
     * preference default.
     */
    private val setScaleTypeChannel =
        CoroutinePlayerEvent(preference.value.let { value ->
            PlayerScaleType.values().find { it.name == value } ?: PlayerScaleType.CENTER_INSIDE
        })

    fun asFlow(): Flow<PlayerScaleType> = setScaleTypeChannel.asFlow()

    /**
     * Cycles CENTER_INSIDE to CENTER_CROP to FIT_XY and back. It returns null when the aspect
     * ratios nearly match, because switching would then change nothing visible.
     */
    fun getScaleToSwitch(videoSize: Size, surfaceSize: Size, currentScale: PlayerScaleType): PlayerScaleType? =
        currentScale.takeIf { isChangeableScale(videoSize, surfaceSize) }?.let {
            when (currentScale) {
                PlayerScaleType.CENTER_CROP -> PlayerScaleType.FIT_XY
                PlayerScaleType.FIT_XY -> PlayerScaleType.CENTER_INSIDE
                PlayerScaleType.CENTER_INSIDE -> PlayerScaleType.CENTER_CROP
            }
        }

    private fun isChangeableScale(videoSize: Size, surfaceSize: Size): Boolean {
        val videoAspect = videoSize.width.toFloat() / videoSize.height
        val surfaceAspect = surfaceSize.width.toFloat() / surfaceSize.height

        // The threshold is relative to the video's aspect ratio. For example, a 1920x1080 video
        // (1.778) needs a difference above 0.0178: a 1280x720 surface gives 0, so null is
        // returned, while a 1080x1920 surface gives 1.215, so the scale switches.
        return Math.abs(videoAspect - surfaceAspect) > videoAspect * aspectDiffForScaleSwitch
    }

    fun setScaleType(type: PlayerScaleType) {
        preference.value = type.name
        setScaleTypeChannel.send(type)
    }

    companion object {
        private const val aspectDiffForScaleSwitch = 0.01f
        /**
         * This lives in the companion, so every controller instance reads and writes the same
         * "scale_type" value.
         */
        private val preference = StringPreference("scale_type", PlayerScaleType.CENTER_INSIDE.name)
    }
}
