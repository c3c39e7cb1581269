package ru.valvonex.tools;

import android.os.Handler;
import android.os.Looper;

/** Counts the seconds an HTML ad plays: each second while started, the listener hears the seconds so far. */
public class MraidAdvTicker {
    /** Hears the seconds the ad has played. */
    public interface OnTickListener {
        void onTick(int playingTimeSec);
    }

    private static final long SECOND_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnTickListener mListener;
    private int mPlayingTimeSec;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mPlayingTimeSec++;
            final OnTickListener listener = mListener;
            if (listener != null) {
                listener.onTick(mPlayingTimeSec);
                mHandler.postDelayed(this, SECOND_MS);
            }
        }
    };

    public MraidAdvTicker(OnTickListener listener) {
        mListener = listener;
    }

    public void start() {
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, SECOND_MS);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }

    public void destroy() {
        stop();
        mListener = null;
    }
}
