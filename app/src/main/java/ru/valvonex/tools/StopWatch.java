/*
 * Measures elapsed wall-clock milliseconds over one or more start and pause spans. elapsed holds
 * the total of finished spans, plus any corrections. startTime marks the current span, and
 * getElapsedTime adds the live span only while RUNNING. log and the private toString(long) do
 * nothing, so Assert calls receive empty messages.
 */
package ru.valvonex.tools;

import androidx.annotation.NonNull;

import ru.valvonex.utils.Assert;

/**
 * Класс для измерений длительности в мс.
 */
public class StopWatch {
    public enum State {
        IDLE, RUNNING, PAUSED, STOPPED
    }

    /**
     * A correction of more than 5000 ms in either direction is rejected, and elapsed stays
     * unchanged.
     */
    private static final int FATAL_CORRECTION_THRESHOLD_MILLIS = 5 * 1000;

    public static final int CORRECTION_THRESHOLD_MILLIS = 3000;

    private State state = State.IDLE;

    /**
     * The value is -1 until the first start.
     */
    private long startTime = -1;

    private long elapsed = 0;

    public StopWatch() {
    }

    public void start() {
        long now = System.currentTimeMillis();
        Assert.assertFalse(toString(now), state == State.RUNNING);

        // The state is not RUNNING yet, so both checks read only elapsed.
        checkElapsedTime(now);
        startTime = now;
        checkElapsedTime(now);

        setState(State.RUNNING);

        log();
    }

    private void checkElapsedTime(long timestamp) {
        if (getElapsedTime(timestamp) < 0) {
            Assert.fail(toString(timestamp));
        }
    }

    public void addCorrection(long correctionTime, long timestamp) {
        if (Math.abs(correctionTime) > FATAL_CORRECTION_THRESHOLD_MILLIS) {
            Assert.assertFalse("fatal correction: " + correctionTime, true);
            return;
        }

        // For example, elapsed 10000 with correction -3000 gives 7000, or 7500 if running for 500
        // ms.
        elapsed += correctionTime;

        long elapsedTime = getElapsedTime(timestamp);
        // A total pushed below zero is clamped. Paused at 1000 with correction -4000 gives -3000,
        // and subtracting that leaves 0.
        if (elapsedTime < 0) {
            elapsed -= elapsedTime;
        }

        checkElapsedTime(timestamp);
        log();
    }

    public long pause() {
        long now = System.currentTimeMillis();
        checkElapsedTime(now);

        // Pausing before any start returns 0 and changes nothing. An already paused or stopped
        // watch returns its total unchanged.
        if (state == State.IDLE) {
            log();
            return 0;
        } else if (state != State.STOPPED && state != State.PAUSED) {
            long oldElapsedTime = getElapsedTime(now);
            // The live span is folded into elapsed before leaving RUNNING, so the total is the
            // same before and after, as the assert checks.
            elapsed += (now - startTime);

            setState(State.PAUSED);

            long elapsedTime = getElapsedTime(now);

            Assert.assertEquals(oldElapsedTime, elapsedTime);

            checkElapsedTime(now);

            log();

            return elapsed;
        } else {
            log();
            return elapsed;
        }
    }

    private void setState(State state) {
        this.state = state;

        checkElapsedTime(System.currentTimeMillis());
    }

    public long getElapsedTime(long timeStamp) {
        if (state == State.RUNNING) {
            // A timestamp earlier than startTime yields less than elapsed, possibly a negative
            // value.
            return elapsed + (timeStamp - startTime);
        } else {
            return elapsed;
        }
    }

    public int getElapsedTimeSecs(long timeStamp) {
        // Integer division truncates, so 2999 ms reads as 2 seconds.
        return (int) (getElapsedTime(timeStamp) / 1000);
    }

    @Override
    public String toString() {
        return toString(System.currentTimeMillis());
    }

    private String selfToString(long now) {
        long result;
        if (state == State.RUNNING) {
            result = elapsed + (now - startTime);
        } else {
            result = elapsed;
        }

        return "{\"curr\": \"" + now
                + "\", \"state\":\"" + state
                + "\", \"result\":\"" + result
                + "\", \"elapsed\": \"" + elapsed
                + "\", \"start\": \"" + startTime + "\"}";
    }

    public boolean isRunning() {
        return state == State.RUNNING;
    }

    // логирование отключено
    private void log() {
    }

    @NonNull
    private String toString(long now) {
        return "";
    }

}
