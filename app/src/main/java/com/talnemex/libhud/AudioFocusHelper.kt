/*
 * Ties a player's audio focus to its playing state and reacts to focus changes reported by
 * AudioManager. Setting isPlaying requests focus when playback starts and abandons it when
 * playback stops. The focus callback then pauses, stops, resumes, mutes or ducks through the
 * supplied lambdas and VolumeHelper. playOnAudioFocus marks a pause caused by a transient loss, so
 * the next gain resumes. volumeBeforeFocusLoss and mutedOnFocusLoss keep the level to restore
 * after muting or ducking.
 */
package com.talnemex.libhud

import android.content.Context
import android.media.AudioManager

import com.talnemex.libapplication.ApplicationBase
import com.talnemex.libmediaplayercommon.base.player.utils.VolumeHelper
import com.talnemex.utils.Log

class AudioFocusHelper(
    private val volumeHelper: VolumeHelper,
    private val isVod: () -> Boolean,
    private val resume: () -> Unit,
    private val pause: () -> Unit,
    private val stop: () -> Unit
) : AudioManager.OnAudioFocusChangeListener {
    private val audioManager =
        ApplicationBase.instance.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var playOnAudioFocus = false
    private var volumeBeforeFocusLoss: Int = 0
    private var mutedOnFocusLoss = false

    var isPlaying = false
        set(playing) {
            Log.d(this, playing.toString())

            // Focus is requested or abandoned only when the value actually changes, so assigning
            // the same value again makes no AudioManager call.
            if (field != playing) {
                Log.d(this, "set isPlaying $playing")
                if (playing) requestAudioFocus()
                else abandonAudioFocus()
            }

            field = playing
        }


    fun unregisterAudioFocusListener() {
        abandonAudioFocus()
    }


    private fun requestAudioFocus(): Boolean {
        Log.d(this, "requestAudioFocus()")
        val requestAudioFocusResult = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )

        return requestAudioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun abandonAudioFocus() {
        Log.d(this, "abandonAudioFocus() playOnAudioFocus = $playOnAudioFocus")
        // While the flag is set, the listener stays registered, so a later AUDIOFOCUS_GAIN can
        // still reach the resume branch.
        @Suppress("DEPRECATION")
        //don't abandon focus if pause from audio focus
        if (!playOnAudioFocus)
            audioManager.abandonAudioFocus(this)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        Log.d(this, "onAudioFocusChange $focusChange")
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Playback resumes only after a pause this class caused; if playback is still
                // running, the gain ends a mute or duck and the saved volume is written back.
                if (playOnAudioFocus && !isPlaying) {
                    Log.d(this, "AUDIOFOCUS_GAIN, resume")
                    resume()
                } else if (isPlaying) {
                    Log.d(this, "AUDIOFOCUS_GAIN, set last volume")
                    volumeHelper.volume = volumeBeforeFocusLoss
                }
                playOnAudioFocus = false
                mutedOnFocusLoss = false
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (isPlaying) {
                // VOD content pauses and resumes on gain; other content keeps playing at volume 0.
                if (isVod()) {
                    Log.d(this, "AUDIOFOCUS_LOSS_TRANSIENT, pause")
                    playOnAudioFocus = true
                    pause()
                } else {
                    Log.d(this, "AUDIOFOCUS_LOSS_TRANSIENT, mute")
                    volumeBeforeFocusLoss = volumeHelper.volume
                    volumeHelper.volume = 0
                    mutedOnFocusLoss = true
                }
            }

            AudioManager.AUDIOFOCUS_LOSS -> if (isPlaying) {
                Log.d(this, "AUDIOFOCUS_LOSS, isPlaying=$isPlaying")
                // Abandons focus directly, bypassing the playOnAudioFocus guard, and clears the
                // flag so no later gain resumes playback.
                audioManager.abandonAudioFocus(this)
                playOnAudioFocus = false

                if (isVod()) {
                    Log.d(this, "AUDIOFOCUS_LOSS, pause")
                    pause()
                } else {
                    Log.d(this, "AUDIOFOCUS_LOSS, stop")
                    stop()
                }
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Log.d(this, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, duck volume")
                // Keeps the pre-mute level: if volume 7 was muted to 0, ducking must not overwrite
                // the saved 7 with 0.
                if (!mutedOnFocusLoss) volumeBeforeFocusLoss = volumeHelper.volume
                volumeHelper.setVolume(MEDIA_VOLUME_DUCK)
            }
        }
    }

    companion object {
        private const val MEDIA_VOLUME_DUCK = 0.2f
    }
}
