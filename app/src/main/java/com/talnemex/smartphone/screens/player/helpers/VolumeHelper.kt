/*
 * Tracks a volume level as a fraction of the system music-stream maximum, and pushes it to the
 * AudioManager and, when gain is enabled, to the player. Each change call first updates the
 * fraction and the step count together. It then writes the system volume, clamped to its maximum,
 * and last passes any level above 1 to setPlayerVolume. With gain on, the level may reach
 * MAX_VOLUME_ABOVE_SYSTEM_LEVEL times the system maximum: the stream stays at its top while the
 * player amplifies the rest.
 */
package com.talnemex.smartphone.screens.player.helpers

import android.content.Context
import android.media.AudioManager
import com.talnemex.app.TvApplication
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerUtils
import com.talnemex.smartphone.R
import com.talnemex.utils.Log

class VolumeHelper(
    context: Context,
    private val setPlayerVolume: (Float) -> Unit = {}
) {

    private val audioManager: AudioManager? by lazy {
        context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    // Gain above the system level needs both the resource flag and a player type above 1; without
    // both, levels are capped at 1.
    private val adjustPlayerVolumeEnabled: Boolean
        get() = VOLUME_GAIN_ENABLED &&
                PlayerUtils.getPlayerType() > 1

    private val maxVolume: Int
        get() = if (adjustPlayerVolumeEnabled) MAX_VOLUME_ABOVE_SYSTEM_LEVEL else 1

    private var currentVolumeInt: Int = 0

    // Fraction of the system maximum, kept in 0..maxVolume; it starts from the stream's current
    // volume, so it never begins above 1.
    var currentVolume: Float = 0f
        private set
    var currentPlayerVolume: Float = 1f

    init {
        // With no AudioManager the divisor falls back to 1 and the level to 0.
        val max = audioManager?.getStreamMaxVolume(VOLUME_TYPE) ?: 1
        currentVolumeInt = audioManager?.getStreamVolume(VOLUME_TYPE) ?: 0
        currentVolume = currentVolumeInt.toFloat() / max
    }

    fun changeBy(diff: Float) {
        val currentMaxVolume = audioManagerMax
        updateVolumeWithRelativeDiff(diff, currentMaxVolume)
        updateAudioManagerVolume(currentMaxVolume)
        updatePlayerVolumeIfNeeded()
    }

    fun changeByValue(diff: Int) {
        val currentMaxVolume = audioManagerMax
        updateVolumeWithAbsoluteDiff(diff, currentMaxVolume)
        updateAudioManagerVolume(currentMaxVolume)
        updatePlayerVolumeIfNeeded()
    }

    private val audioManagerMax: Int
        get() = audioManager?.getStreamMaxVolume(VOLUME_TYPE) ?: 1

    // Example with a system maximum of 15 and gain on: 1.0 + 0.5 gives 1.5 and 22 steps, so the
    // stream is set to 15 and the player to 1.5.
    private fun updateVolumeWithRelativeDiff(diff: Float, currentMaxVolume: Int) {
        currentVolume = (currentVolume + diff).let {
            when {
                it < 0 -> 0f
                it > maxVolume -> maxVolume.toFloat()
                else -> it
            }
        }
        currentVolumeInt = (currentVolume * currentMaxVolume).toInt()
    }

    // Steps may run past the system maximum, up to currentMaxVolume * maxVolume; with a maximum of
    // 15, 14 + 3 gives 17 steps and a level of about 1.13.
    private fun updateVolumeWithAbsoluteDiff(diff: Int, currentMaxVolume: Int) {
        currentVolumeInt = (currentVolumeInt + diff).let {
            when {
                it < 0 -> 0
                it > currentMaxVolume * maxVolume -> currentMaxVolume * maxVolume
                else -> it
            }
        }
        currentVolume = currentVolumeInt.toFloat() / currentMaxVolume
    }

    private fun updateAudioManagerVolume(currentMaxVolume: Int) {
        // Steps beyond the system maximum are clamped here, so only the player carries the excess.
        val newVolume = currentVolumeInt.coerceIn(0, currentMaxVolume)
        val currentVolume = audioManager?.getStreamVolume(VOLUME_TYPE) ?: 0
        // Skips the call when the stream already has this volume; a SecurityException is logged
        // and the stored level is kept, so the next change compares again.
        if (newVolume != currentVolume) {
            try {
                Log.d(this, "set volume to audio manager, volume=$newVolume")
                audioManager?.setStreamVolume(VOLUME_TYPE, newVolume, 0)
            } catch (e: SecurityException) {
                Log.e(this, e)
            }
        }
    }

    private fun updatePlayerVolumeIfNeeded() {
        if (adjustPlayerVolumeEnabled) {
            // The player only amplifies the part above the system maximum
            (if (currentVolume > 1f) currentVolume else 1f).let {
                // currentPlayerVolume suppresses repeats, so setPlayerVolume runs only on a
                // change, and every level at or below 1 maps to 1.
                if (it != currentPlayerVolume) {
                    Log.d(this, "set volume to player, volume=$it")
                    setPlayerVolume(it)
                    currentPlayerVolume = it
                }
            }
        }
    }

    companion object {
        const val MAX_VOLUME_ABOVE_SYSTEM_LEVEL = 2

        private const val VOLUME_TYPE = AudioManager.STREAM_MUSIC

        private val VOLUME_GAIN_ENABLED: Boolean by lazy {
            TvApplication.getInstance()
                .resources
                .getBoolean(R.bool.volume_gain_enabled)
        }
    }
}
