/*
 * Runs a self-reposting beat on the given handler's thread: each beat calls the statistics' timer
 * method and schedules the next one, until stop removes it.
 */
package ru.valvonex.player.statistics.tns;

import android.os.Handler;

/** Beats the audience measurement every 30 seconds while started. */
public class TnsTimer {
    private static final long PERIOD_MS = 30_000;

    private final TnsVideoStatisticsImpl mStatistics;
    private final Handler mHandler;
    private final Runnable mBeat = new Runnable() {
        @Override
        public void run() {
            mStatistics.onTimer();
            mHandler.postDelayed(this, PERIOD_MS);
        }
    };

    public TnsTimer(TnsVideoStatisticsImpl statistics, Handler handler) {
        mStatistics = statistics;
        mHandler = handler;
    }

    public void start() {
        // Removing first keeps a repeated start from running two beats at once; the first beat
        // comes a full period after start.
        mHandler.removeCallbacks(mBeat);
        mHandler.postDelayed(mBeat, PERIOD_MS);
    }

    public void stop() {
        mHandler.removeCallbacks(mBeat);
    }
}
