package ru.valvonex.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    private static final Executor UNBOUND_WORKER_POOL = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    /** Runs each task at once on a pooled background thread. */
    public static Executor getUnboundWorkerPool() {
        return UNBOUND_WORKER_POOL;
    }
}
