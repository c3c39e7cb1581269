/*
 * Watches system settings on the main-thread handler and reads the music stream volume on each
 * change. It maps the 0-to-1 index ratio through a two-part curve and sends the result to weakly
 * held listeners. setSystemVolumeLevel applies the inverse curve and writes the stream, but only
 * while audio focus is held. start requests focus and registers the observer; stop undoes both.
 */
package ru.valvonex.tools;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.provider.Settings;

import java.util.Collection;
import java.util.Collections;
import java.util.WeakHashMap;

import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.ThreadUtils;

public class SystemVolumeChangedObserver extends ContentObserver implements AudioManager.OnAudioFocusChangeListener {
    /**
     * The curve is linear from (0, 0) to (0.7, 0.3), then 0.019 times (e^(4x) - 1). At x = 0.7
     * that gives about 0.293.
     */
    private final static float VOLUME_MUTE_FUNC_X_ANCHOR_POINT = 0.7f;
    private final static float VOLUME_MUTE_FUNC_Y_ANCHOR_POINT = 0.3f;
    private final static float VOLUME_MUTE_FUNC_COEFF_1 = 0.019f;
    private final static float VOLUME_MUTE_FUNC_COEFF_2 = 4.0f;

    private final Context mContext;
    private final AudioManager mAudioManager;
    /**
     * This is the last index read or written. It starts at 0, so an early change event that reads
     * 0 notifies no one.
     */
    private int mVolumeStreamValue;
    private final int mMaxValue;
    private volatile boolean mHasAudioFocus = false;

    /**
     * Listeners are held weakly. One with no other strong reference can be collected and vanish
     * without unregisterListener, so callers must keep their own reference.
     */
    private final Collection<OnSystemVolumeChangedListener> mListeners = Collections.newSetFromMap(new WeakHashMap<>());

    public interface OnSystemVolumeChangedListener {
        void onSystemVolumeChanged(float value);
    }

    public SystemVolumeChangedObserver(Context context) {
        // The main-thread handler makes onChange run on the main thread.
        super(ThreadUtils.MAIN_THREAD_HANDLER);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mContext = context;
        mAudioManager = audioManager;
        mMaxValue = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void registerListener(OnSystemVolumeChangedListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(OnSystemVolumeChangedListener listener) {
        mListeners.remove(listener);
    }

    public void start()
    {
        final int focusResult = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Descendant URIs are included, so any system setting change arrives here, not just
        // volume; onChange filters by comparing the index.
        mContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
        mHasAudioFocus = focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void stop() {
        mContext.getContentResolver().unregisterContentObserver(this);
        mAudioManager.abandonAudioFocus(this);
        mHasAudioFocus = false;
    }

    private void notifySystemVolumeChanged(float value) {
        // Iterating a snapshot lets listeners unregister during the callback, and null entries are
        // skipped.
        final OnSystemVolumeChangedListener[] listeners = ArrayUtils.toArray(mListeners, OnSystemVolumeChangedListener.class);

        for (final OnSystemVolumeChangedListener listener : listeners) {
            if (listener != null) {
                listener.onSystemVolumeChanged(value);
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {  // Callback method (interface)
        // Only full loss and full gain change the flag; transient focus changes leave it as it
        // was.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            mHasAudioFocus = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mHasAudioFocus = true;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        final int currentValue = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentValue != mVolumeStreamValue) {
            mVolumeStreamValue = currentValue;
            // The value is truncated to two decimals. With max 15 and index 12, the ratio 0.8
            // gives 0.019 × (e^3.2 - 1) ≈ 0.447, reported as 0.44.
            notifySystemVolumeChanged((int)(100 * volumeFromProgress(((float)currentValue) / mMaxValue)) / 100.f);
        }
    }

    private float volumeFromProgress(float progress) { // сопоставление входного значения прогресса от 0 до 1 с выходным, с точкой перегиба
        if (progress <= 0.f) {
            return 0.f;
        } else if (progress >= 1.f) {
            return 1.f;
        } else if (progress < VOLUME_MUTE_FUNC_X_ANCHOR_POINT) {
            return progress * VOLUME_MUTE_FUNC_Y_ANCHOR_POINT / VOLUME_MUTE_FUNC_X_ANCHOR_POINT;
        } else {
            return (float) (VOLUME_MUTE_FUNC_COEFF_1 * (Math.exp(VOLUME_MUTE_FUNC_COEFF_2 * progress) - 1));
        }
    }

    /**
     * This inverts volumeFromProgress: linear below 0.3, then ln(v / 0.019 + 1) / 4. At 0.3 that
     * gives about 0.705.
     */
    private float progressFromVolume(float volume) {
        if (volume <= 0.f) {
            return 0.f;
        } else if (volume >= 1.f) {
            return 1.f;
        } else if (volume < VOLUME_MUTE_FUNC_Y_ANCHOR_POINT) {
            return volume * VOLUME_MUTE_FUNC_X_ANCHOR_POINT / VOLUME_MUTE_FUNC_Y_ANCHOR_POINT;
        } else {
            return (float) (Math.log((volume / VOLUME_MUTE_FUNC_COEFF_1) + 1) / VOLUME_MUTE_FUNC_COEFF_2);
        }
    }

    public void setSystemVolumeLevel(float value) {
        // Without audio focus the request is ignored.
        if (mHasAudioFocus) {
            // Truncation can land one step low. 0.44 maps to a ratio of about 0.796, and 0.796 ×
            // 15 = 11.94 becomes 11.
            final int newValue = ((int) (mMaxValue * progressFromVolume(value)));
            if (newValue != mVolumeStreamValue) {
                // Recording the index before writing means a later onChange that reads this same
                // index notifies no listener.
                mVolumeStreamValue = newValue;
                // Flags 0 change the volume without showing the system volume UI.
                mAudioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        mVolumeStreamValue,
                        0);
            }
        }
    }
}
