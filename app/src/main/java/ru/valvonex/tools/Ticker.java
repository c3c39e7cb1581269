/*
 * Calls a listener repeatedly on its own daemon thread named with the "Ticker" prefix. Each call
 * passes the fixed arguments false, -1, false, false, -1, and calls are spaced by TimeToTick
 * milliseconds. stop interrupts the thread, which ends the loop. destroy only drops the listener.
 */
package ru.valvonex.tools;

public class Ticker implements Runnable {
    public interface OnTickListener {
        void onTick(boolean isPreparing, int positionDelta, boolean startBuffering, boolean endBuffering, int positionMs);
    }

    private volatile Thread mThread = null;
    public static final long DEFAULT_TIME_TO_TICK = 500;
    public static final long MIN_TIME_TO_TICK = 450;
    /**
     * This threshold works out to 50 ms.
     */
    public static final long TIME_TO_TICK_THRESHOLD = DEFAULT_TIME_TO_TICK - MIN_TIME_TO_TICK;

    public final long TimeToTick;
    private volatile OnTickListener mOnTickListener;


    public Ticker(OnTickListener tickListener) {
        this(DEFAULT_TIME_TO_TICK, tickListener);
    }

    public Ticker(long timeToTick, OnTickListener tickListener) {
        TimeToTick = timeToTick;
        mOnTickListener = tickListener;
    }

    public void start() {
        // Only one thread runs at a time; a second start while one exists does nothing.
        if (mThread == null) {
            Thread thread = (new NamedThreadFactory("Ticker")).newThread(this);
            thread.start();
            // The field is set after the thread starts, and only if it is still empty.
            if (mThread == null) {
                mThread = thread;
            }
        }
    }

    public void stop() {
        final Thread thread = mThread;
        // The field is cleared before the interrupt, so a following start can create a new thread.
        mThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            final OnTickListener onTickListener = mOnTickListener;
            if (onTickListener != null) {
                try {
                    onTickListener.onTick(false, -1, false, false, -1);
                } catch (Exception ex) {
                    // Listener exceptions are printed, and ticking continues.
                    ex.printStackTrace();
                }
            }

            try {
                // An interrupt during sleep throws and ends the loop here. An interrupt during
                // onTick leaves the flag set, which ends the loop at the while check.
                Thread.sleep(TimeToTick);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * The thread keeps running and sleeping until stop is called; it just makes no more calls.
     */
    public void destroy() {
        mOnTickListener = null;
    }
}
