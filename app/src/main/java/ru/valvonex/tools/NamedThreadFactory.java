/*
 * Creates daemon threads named with a fixed prefix and given a Java priority that is set through a
 * fluent chain (fast, slow or ofPriority) before threads are made. The priority is a mutable
 * field, so threads created after a later ofPriority call get the new value. The same prefix and
 * priority also build an Android HandlerThread, with the priority converted to a process thread
 * priority.
 */
package ru.valvonex.tools;

import android.os.HandlerThread;
import android.os.Process;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import ru.valvonex.utils.Assert;

public class NamedThreadFactory implements ThreadFactory {
    public static final int FAST_PRIORITY = 5;
    public static final int NORM_PRIORITY = 4;
    public static final int SLOW_PRIORITY = 2;

    private final ThreadFactory mThreadFactory;
    private final String mNamePrefix;

    private int mPriority = NORM_PRIORITY;

    public NamedThreadFactory(String name) {
        mNamePrefix = name;
        mThreadFactory = Executors.defaultThreadFactory();
    }

    public NamedThreadFactory fast() {
        return ofPriority(FAST_PRIORITY);
    }

    public NamedThreadFactory slow() {
        return ofPriority(SLOW_PRIORITY);
    }

    public NamedThreadFactory ofPriority(int priority) {
        // The priority must lie between Thread.MIN_PRIORITY and Thread.MAX_PRIORITY, that is 1 to
        // 10.
        Assert.assertTrue("thread priority out of bound", Thread.MIN_PRIORITY <= priority && priority <= Thread.MAX_PRIORITY);
        mPriority = priority;
        return this;
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        Thread thread = mThreadFactory.newThread(r);
        // The prefix goes in front of the default name, giving names such as "Ticker
        // pool-1-thread-1".
        thread.setName(mNamePrefix + " " + thread.getName());
        thread.setPriority(mPriority);
        // Daemon threads do not keep the JVM alive when other threads end.
        thread.setDaemon(true);
        return thread;
    }

    public HandlerThread newHandlerThread () {
        return new HandlerThread(mNamePrefix, toProcessPriority(mPriority));
    }

    /** Maps a Java thread priority to a process thread priority, where lower values run sooner. */
    private static int toProcessPriority(int priority) {
        // THREAD_PRIORITY_DEFAULT is 0 and each step of LESS_FAVORABLE adds 1. So FAST (5) maps to
        // 0, NORM (4) maps to 1 and SLOW (2) maps to 3.
        return Process.THREAD_PRIORITY_DEFAULT
                + (Thread.NORM_PRIORITY - priority) * Process.THREAD_PRIORITY_LESS_FAVORABLE;
    }
}
