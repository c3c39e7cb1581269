package com.talnemex.libmediaplayercommon.base.player.utils

import android.content.Context
import android.media.AudioManager
import com.talnemex.libapplication.ApplicationBase

/** The media volume of the device: [volume] in the system's steps, [setVolume] as a share of the maximum. */
class VolumeHelper {
    private val audioManager =
        ApplicationBase.instance.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    var volume: Int
        get() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        set(value) = audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0)

    fun setVolume(share: Float) {
        volume = (share * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)).toInt()
    }
}
