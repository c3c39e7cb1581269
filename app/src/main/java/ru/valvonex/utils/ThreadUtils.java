package ru.valvonex.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.valvonex.tools.NamedThreadFactory;

public final class ThreadUtils {
    public static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());
    public static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();
    private static final ExecutorService UNBOUND_WORKER_POOL = Executors.newCachedThreadPool();
    private static final ExecutorService SLOW_UNBOUND_WORKER_POOL = Executors.newCachedThreadPool(new NamedThreadFactory("slow worker").slow());
    /** One low-priority thread: tasks run one after another in the order they came. */
    private static final ExecutorService SLOW_SINGLE_WORKER_POOL = Executors.newSingleThreadExecutor(new NamedThreadFactory("slow single worker").slow());

    private ThreadUtils() {
    }

    /** Runs each task at once on a pooled background thread. */
    public static ExecutorService getUnboundWorkerPool() {
        return UNBOUND_WORKER_POOL;
    }

    /** Low-priority threads that grow with the tasks. */
    public static ExecutorService getSlowUnboundWorkerPool() {
        return SLOW_UNBOUND_WORKER_POOL;
    }

    /** The single low-priority thread that runOnSlowWorker uses. */
    public static ExecutorService getSlowSingleWorkerPool() {
        return SLOW_SINGLE_WORKER_POOL;
    }

    /** Runs the task at once on a pooled background thread. */
    public static void runOnWorker(Runnable task) {
        UNBOUND_WORKER_POOL.execute(task);
    }

    /** Runs the task later on the single low-priority thread, so such tasks keep their order. */
    public static void runOnSlowWorker(Runnable task) {
        SLOW_SINGLE_WORKER_POOL.execute(task);
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task at once on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (isOnMainThread()) {
            task.run();
        } else {
            MAIN_THREAD_HANDLER.post(task);
        }
    }

    public static void assertMainThread() {
        Assert.assertTrue("not on the main thread", isOnMainThread());
    }

    public static void removeUiCallback(Runnable task) {
        MAIN_THREAD_HANDLER.removeCallbacks(task);
    }

    /** Runs the task on the main thread and waits until it has run; an interrupt ends the wait. */
    public static void runOnUiThreadAndAwait(Runnable task) {
        if (isOnMainThread()) {
            task.run();
            return;
        }
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        MAIN_THREAD_HANDLER.post(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** How long tryRunWithDeadline lets a task run. */
    public static final long DEADLINE_MS = 2000;

    /** Runs the task on a worker and waits for it at most DEADLINE_MS; a task still running then goes on alone. */
    public static void tryRunWithDeadline(Runnable task) {
        final java.util.concurrent.Future<?> future = SLOW_UNBOUND_WORKER_POOL.submit(task);
        try {
            future.get(DEADLINE_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            ru.valvonex.logging.L.e(e);
        }
    }
}
