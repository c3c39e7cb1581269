package ru.valvonex.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.valvonex.tools.NamedThreadFactory;

public final class ThreadUtils {
    private static final Executor UNBOUND_WORKER_POOL = Executors.newCachedThreadPool();
    private static final ExecutorService SLOW_UNBOUND_WORKER_POOL = Executors.newCachedThreadPool(new NamedThreadFactory("slow worker").slow());
    /** One low-priority thread: tasks run one after another in the order they came. */
    private static final ExecutorService SLOW_SINGLE_WORKER_POOL = Executors.newSingleThreadExecutor(new NamedThreadFactory("slow single worker").slow());

    private ThreadUtils() {
    }

    /** Runs each task at once on a pooled background thread. */
    public static Executor getUnboundWorkerPool() {
        return UNBOUND_WORKER_POOL;
    }

    /** Low-priority threads that grow with the tasks. */
    public static ExecutorService getSlowUnboundWorkerPool() {
        return SLOW_UNBOUND_WORKER_POOL;
    }

    /** Runs the task later on the single low-priority thread, so such tasks keep their order. */
    public static void runOnSlowWorker(Runnable task) {
        SLOW_SINGLE_WORKER_POOL.execute(task);
    }
}
