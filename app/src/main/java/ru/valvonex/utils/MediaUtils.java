package ru.valvonex.utils;

import android.content.Context;
import android.media.AudioManager;

/** The device's other sound. */
public final class MediaUtils {
    private MediaUtils() {
    }

    /** Takes the audio focus for playback, so that music playing in other apps pauses. */
    public static void pauseExternalMusic(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }
}
