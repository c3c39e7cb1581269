package ru.valvonex.tools;

/** Counts events in intervals of a fixed length and tells when one interval has more than the maximum. */
public class CountTimerThreshold {
    private final long mIntervalMillis;
    private final int mMaxCount;
    private long mIntervalStart = System.currentTimeMillis();
    private int mCount;

    public CountTimerThreshold(int intervalMillis, int maxCount) {
        mIntervalMillis = intervalMillis;
        mMaxCount = maxCount;
    }

    /** Counts one event; true once the current interval holds more than the maximum. */
    public synchronized boolean tickAndCheckCrossed() {
        final long now = System.currentTimeMillis();
        if (now - mIntervalStart >= mIntervalMillis) {
            mIntervalStart = now;
            mCount = 0;
        }
        return ++mCount > mMaxCount;
    }
}
