/*
 * Checks report a failure without throwing to the caller. Each failed check wraps its message in
 * an AssertionError and passes it to nonFatal, which gives it to sNonFatalHandler when one is set
 * and otherwise logs it under the tag "Assert". The safelyRunTask methods catch any Throwable,
 * Errors included, and report it the same way.
 */
package ru.valvonex.utils;

import android.util.Log;

import java.util.function.Consumer;

/**
 * Checks that report a broken expectation without stopping the program: the failure goes to
 * sNonFatalHandler when one is set, else to the log.
 */
public final class Assert {
    /**
     * Being volatile, a handler set on one thread is seen by checks on others; nonFatal reads it
     * once into a local, so a handler cleared between the null test and the call can't be used as
     * null.
     */
    public static volatile Consumer<Throwable> sNonFatalHandler;

    private Assert() {
    }

    public static void assertTrue(boolean condition) {
        assertTrue("expected true", condition);
    }

    public static void assertTrue(String message, boolean condition) {
        if (!condition) {
            nonFatal(new AssertionError(message));
        }
    }

    public static void assertFalse(boolean condition) {
        assertTrue("expected false", !condition);
    }

    public static void assertFalse(String message, boolean condition) {
        assertTrue(message, !condition);
    }

    public static void assertNotNull(Object value) {
        assertNotNull("expected a value", value);
    }

    public static void assertNotNull(String message, Object value) {
        assertTrue(message, value != null);
    }

    public static void assertEquals(boolean expected, boolean actual) {
        // The message is built on every call, including when the check passes.
        assertTrue("expected " + expected + ", was " + actual, expected == actual);
    }

    public static void assertNull(Object value) {
        assertTrue("expected null, was " + value, value == null);
    }

    public static void assertEquals(long expected, long actual) {
        assertTrue("expected " + expected + ", was " + actual, expected == actual);
    }

    public static void fail(String message) {
        nonFatal(message);
    }

    public static void fail(Throwable throwable) {
        nonFatal(throwable);
    }

    /** Runs the task; what it throws is reported, not passed on. */
    public static void safelyRunTask(Runnable task) {
        try {
            task.run();
        } catch (Throwable throwable) {
            nonFatal(throwable);
        }
    }

    public static void nonFatal(String message) {
        nonFatal(new AssertionError(message));
    }

    public static void nonFatal(Throwable throwable) {
        final Consumer<Throwable> handler = sNonFatalHandler;
        if (handler != null) {
            handler.accept(throwable);
        } else {
            // A throwable without a message is logged with the text "null".
            Log.e("Assert", String.valueOf(throwable.getMessage()), throwable);
        }
    }

    public static void assertEquals(String message, Object expected, Object actual) {
        // A null expected matches only a null actual; otherwise expected.equals decides.
        assertTrue(message, expected == null ? actual == null : expected.equals(actual));
    }

    public static void fail(String message, Throwable throwable) {
        // The throwable becomes the cause, so the handler or the log shows both the message and
        // the original trace.
        nonFatal(new AssertionError(message, throwable));
    }

    /** A task that may throw. */
    public interface CheckedTask {
        void run() throws Exception;
    }

    /** Runs the task; what it throws is reported, not passed on. */
    public static void safelyRunTaskChecked(CheckedTask task) {
        try {
            task.run();
        } catch (Throwable throwable) {
            // Same handling as safelyRunTask, for tasks whose run declares checked exceptions.
            nonFatal(throwable);
        }
    }
}
