/*
 * Schedules downloads one at a time. It tracks a single active task key and three deques of keys:
 * waiting, paused and prepare-download. The tasks themselves are kept in a DownloadTaskPool and
 * looked up by key. Every change happens under one reentrant lock. add either makes a task active
 * and hands it to the loading listener, or appends its key to the waiting deque. The onCompleted
 * and onFailed callbacks remove the finished key and start the next waiting one. After each
 * change, queue listeners receive a snapshot of the active key, the count and copies of both
 * deques.
 */
package ru.valvonex.download.process;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.valvonex.download.task.DownloadTaskPool;
import ru.valvonex.download.task.IDownloadTask;
import ru.valvonex.models.DownloadErrorType;
import ru.valvonex.utils.Assert;

public final class DownloadsQueue implements IDownloadsQueue {
    private static final boolean DEBUG = false;

    /**
     * A concurrent set, so listeners can be registered or dropped from any thread while
     * fireQueueChanged is iterating over it.
     */
    private final Set<IDownloadsQueue.DownloadsQueueListener> mDownloadsQueueListeners = Collections.newSetFromMap(new ConcurrentHashMap<IDownloadsQueue.DownloadsQueueListener, Boolean>());
    private final DownloadTaskPool mDownloadTaskPool;

    /**
     * Must be reentrant: locked bodies call other locking methods, such as resume calling
     * resumeAll and sync calling fireQueueChanged, and the same thread has to get the lock again
     * without blocking.
     */
    private final Lock mLock = new ReentrantLock();
    /**
     * Volatile because getActiveTaskKey reads it without taking the lock.
     */
    private volatile String mActiveTaskKey = null;
    /**
     * Set by pauseAllSync and cleared by resumeAll and clear; resume checks it to decide whether
     * every paused key must be released too.
     */
    private boolean mIsQueuePaused = false;
    private final Deque<String> mWaitingTaskQueueKeys;
    /**
     * The front is the most recently paused key; pauseAllSync places the former active key first.
     */
    private final Deque<String> mPausedTaskQueueKeys;
    private final Deque<String> mPrepareDownloadTaskQueueKeys;
    /**
     * Receives load, notification and paused-task display calls. It is assigned without the lock,
     * and the notification paths assert it is set.
     */
    private @Nullable
    IDownloadsQueue.LoadingListener mLoadingListener;

    public DownloadsQueue(@NonNull final DownloadTaskPool downloadTaskPool) {
        mWaitingTaskQueueKeys = new LinkedList<>();
        mPausedTaskQueueKeys = new LinkedList<>();
        mPrepareDownloadTaskQueueKeys = new LinkedList<>();
        mDownloadTaskPool = downloadTaskPool;
    }

    @Override
    public void add(@Nullable IDownloadTask downloadTask) {
        if (DEBUG) log(downloadTask);
        addInner(downloadTask);
    }

    @Override
    public void clear() {
        if (DEBUG) log(mActiveTaskKey);
        // Drops every key but leaves the task pool untouched, then asks the loading listener to
        // cancel all notifications.
        sync(() -> {
            mActiveTaskKey = null;
            mWaitingTaskQueueKeys.clear();
            mPausedTaskQueueKeys.clear();
            mPrepareDownloadTaskQueueKeys.clear();
            Assert.assertNotNull(mLoadingListener);
            mLoadingListener.cancelAllNotifications();
            mIsQueuePaused = false;

            fireQueueChanged();
        });
    }

    /**
     * The body runs only once the lock is held.
     */
    private void sync(Runnable runnable) {
        mLock.lock();
        try {
            runnable.run();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Only a key sitting in the paused deque can be resumed. Example: with the queue paused and
     * paused keys [A, B, C], resume(B) removes B, resumeAll moves A and C to waiting, and addInner
     * makes B active, because the active key is null.
     */
    @Override
    public boolean resume(@NonNull IDownloadTask downloadTask) {
        if (DEBUG) log(downloadTask);
        Assert.assertNotNull(downloadTask);

        final Boolean isResumed = syncCall(() -> {
            final String key = downloadTask.getKey();
            if (mPausedTaskQueueKeys.contains(key)) {
                mPausedTaskQueueKeys.remove(key);

                if (mIsQueuePaused) {
                    resumeAll();
                }

                return addInner(downloadTask);
            }

            return false;
        });
        // syncCall returns null when the body throws, and that case counts as not resumed.
        return isResumed != null && isResumed;
    }

    @Override
    public void pause(@NonNull IDownloadTask downloadTask) {
        if (DEBUG) log(downloadTask);
        Assert.assertNotNull(downloadTask);

        sync(() -> {
            final String key = downloadTask.getKey();
            // Pausing the active task pauses the whole queue; pausing a waiting task moves only
            // its key to the front of the paused deque.
            if (isActive(key)) {
                pauseAllSync();
            } else if (mWaitingTaskQueueKeys.remove(key)) {
                mPausedTaskQueueKeys.addFirst(key);
                fireQueueChanged();
            }
            // Postcondition: the key ends up paused and never waiting, so the caller must pass a
            // key that was active or waiting.
            Assert.assertTrue(mPausedTaskQueueKeys.contains(key));
            Assert.assertFalse(mWaitingTaskQueueKeys.contains(key));
        });
    }

    @Override
    public void remove(@NonNull String downloadTaskKey, boolean needRunNext, boolean needRunIdlyingInPause) {
        if (DEBUG) log(downloadTaskKey, needRunNext, needRunIdlyingInPause);

        removeInner(downloadTaskKey, needRunNext, needRunIdlyingInPause);
    }

    @Override
    public void resumeAll() {
        if (DEBUG) log();
        sync(() -> {
            mIsQueuePaused = false;
            // Paused keys are appended after any waiting keys and keep their paused order.
            mWaitingTaskQueueKeys.addAll(mPausedTaskQueueKeys);
            mPausedTaskQueueKeys.clear();

            fireQueueChanged();
            Assert.assertTrue(mPausedTaskQueueKeys.isEmpty());
        });
    }

    @Override
    public void addQueueListener(@NonNull IDownloadsQueue.DownloadsQueueListener queueListener) {
        sync(() -> {
            mDownloadsQueueListeners.add(queueListener);

            // The new listener gets the current state at once, under the lock, so no change can
            // slip in between registering and its first snapshot.
            queueListener.onQueueChange(mActiveTaskKey,
                    getQueueCount(),
                    new ArrayList<>(mWaitingTaskQueueKeys),
                    new ArrayList<>(mPausedTaskQueueKeys));
        });
    }

    @Override
    public void removeQueueListener(@NonNull IDownloadsQueue.DownloadsQueueListener queueListener) {
        sync(() -> mDownloadsQueueListeners.remove(queueListener));
    }

    @Override
    public void addLoadingListener(@NonNull IDownloadsQueue.LoadingListener loadingListener) {
        mLoadingListener = loadingListener;
    }

    @Nullable
    @Override
    public String getFirstPausedTaskKey() {
        // Reads the deque without the lock.
        return mPausedTaskQueueKeys.peekFirst();
    }

    @Nullable
    @Override
    public String getActiveTaskKey() {
        return mActiveTaskKey;
    }

    @Override
    public boolean contains(@Nullable final String key) {
        // Checks the active key, then paused keys, then waiting keys; keys held only in the
        // prepare-download deque do not count.
        final Boolean contains = syncCall(() -> {
            boolean isContain = false;
            if (key == null) {
                return isContain;
            }
            if (isActive(key)) {
                isContain = true;
            } else {
                for (String pausedTaskKey : mPausedTaskQueueKeys) {
                    Assert.assertNotNull(pausedTaskKey);
                    if (pausedTaskKey.equals(key)) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    for (String waitingTaskKey : mWaitingTaskQueueKeys) {
                        Assert.assertNotNull(waitingTaskKey);
                        if (waitingTaskKey.equals(key)) {
                            isContain = true;
                            break;
                        }
                    }
                }

            }
            return isContain;
        });
        return contains != null && contains;
    }

    @Override
    public boolean isActive(@Nullable final String key) {
        if (key == null) {
            return false;
        }
        return Boolean.TRUE.equals(syncCall(() -> key.equals(mActiveTaskKey)));
    }

    @Override
    public boolean isPaused(@Nullable final String key) {
        if (key == null) {
            return false;
        }
        return syncCall(() -> mPausedTaskQueueKeys.contains(key));
    }

    @Override
    public boolean isWaiting(@Nullable final String key) {
        if (key == null) {
            return false;
        }
        return syncCall(() -> mWaitingTaskQueueKeys.contains(key));
    }

    @Override
    public boolean containsPrepareDownloadKey(@Nullable String key) {
        if (key == null) {
            return false;
        }
        return syncCall(() -> mPrepareDownloadTaskQueueKeys.contains(key));
    }

    @Override
    public void putPrepareDownloadKey(@NonNull String key) {
        sync(() -> mPrepareDownloadTaskQueueKeys.add(key));
    }

    @Override
    public void removePrepareDownloadKey(@NonNull String key) {
        sync(() -> mPrepareDownloadTaskQueueKeys.remove(key));
    }

    @Override
    @NonNull
    public String[] getPrepareDownloadKey() {
        return syncCall(
                () -> mPrepareDownloadTaskQueueKeys.toArray(
                        new String[mPrepareDownloadTaskQueueKeys.size()]));
    }

    /**
     * Runs the callable under the lock. A thrown exception is printed and the result stays null,
     * so callers have to handle null.
     */
    private <T> T syncCall(Callable<T> callable) {
        T result = null;
        mLock.lock();
        try {
            result = callable.call();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
        return result;
    }

    /**
     * Listeners receive copies of the deques, so later changes to the queue do not alter what they
     * were given. Callbacks run while the lock is held.
     */
    private void fireQueueChanged() {
        sync(() -> {
            final int count = getQueueCount();
            final ArrayList<String> waitingTaskKeys = new ArrayList<>(mWaitingTaskQueueKeys);
            final ArrayList<String> pausedTaskKeys = new ArrayList<>(mPausedTaskQueueKeys);

            for (IDownloadsQueue.DownloadsQueueListener downloadsQueueListener : mDownloadsQueueListeners) {
                if (downloadsQueueListener != null) {
                    downloadsQueueListener.onQueueChange(mActiveTaskKey, count, waitingTaskKeys, pausedTaskKeys);
                }
            }
        });
    }

    private int getQueueCount() {
        // Paused keys are not counted. Example: active A, waiting [B, C] and paused [D] give 2 + 1
        // = 3.
        return mWaitingTaskQueueKeys.size() + (mActiveTaskKey == null ? 0 : 1);
    }

    private void removeInner(@NonNull String downloadTaskKey, boolean needRunNext, boolean needRunIdlyingInPause) {
        sync(() -> {
            Assert.assertNotNull(downloadTaskKey);
            // The key is removed from every place it could be held; a hit in the paused deque also
            // hides the paused-task display.
            removePrepareDownloadKey(downloadTaskKey);

            if (mPausedTaskQueueKeys.remove(downloadTaskKey)) {
                Assert.assertNotNull(mLoadingListener);
                mLoadingListener.hidePausedTask();
            }
            mWaitingTaskQueueKeys.remove(downloadTaskKey);
            if (isActive(downloadTaskKey)) {
                mActiveTaskKey = null;
            }
            fireQueueChanged();

            // Runs only after listeners have seen the removal; runNextSync then sends a second
            // snapshot.
            if (mActiveTaskKey == null && needRunNext) {
                runNextSync(needRunIdlyingInPause);
            }
        });
    }


    private boolean addInner(@Nullable IDownloadTask downloadTask) {
        return Boolean.TRUE.equals(syncCall(() -> {

            if (downloadTask == null) {
                // A null task means nothing specific to add, so the next waiting key, or failing
                // that the paused keys, is started.
                runNextSync(true);
                return false;
            }

            final String key = downloadTask.getKey();
            // The task is stored before any state check, so runNextSync and resumePausedSync can
            // fetch it by key later.
            mDownloadTaskPool.putTask(key, downloadTask);

            // True when the key is not the active one; together with the next flag, the key goes
            // to waiting only if it is neither active nor already waiting.
            final boolean isTaskActive = !isActive(key);
            final boolean isTaskWaitingTask = !mWaitingTaskQueueKeys.contains(key);
            final boolean needAddToWaitingQueue = isTaskActive && isTaskWaitingTask;

            // The task starts if nothing is active, or if the active key also sits in the paused
            // or waiting deque.
            final boolean canRun = mActiveTaskKey == null ||
                    mPausedTaskQueueKeys.contains(mActiveTaskKey) ||
                    mWaitingTaskQueueKeys.contains(mActiveTaskKey);

            if (canRun) {
                mActiveTaskKey = key;
                for (IDownloadsQueue.DownloadsQueueListener downloadsQueueListener : mDownloadsQueueListeners) {
                    if (downloadsQueueListener != null) {
                        downloadsQueueListener.onQueueAdded(downloadTask, key, getQueueCount());
                    }
                }
                mLoadingListener.load(downloadTask);
                Assert.assertFalse(mWaitingTaskQueueKeys.contains(mActiveTaskKey));
            } else if (needAddToWaitingQueue) {
                mWaitingTaskQueueKeys.addLast(key);
                fireQueueChanged();
            } else {
                return false;
            }
            return true;
        }));
    }

    @Override
    public void onPending(@NonNull IDownloadTask task) {
    }

    @Override
    public void onProgress(@NonNull IDownloadTask task) {
    }

    @Override
    public void onStart(String key, @Nullable IDownloadTask task) {
    }

    /**
     * Completion passes needRunIdlyingInPause as true, so an empty waiting deque resumes the
     * paused keys; failure passes false, which only shows the first paused key.
     */
    @Override
    public void onCompleted(@NonNull IDownloadTask task) {
        if (DEBUG) log(task);
        removeInner(task.getKey(), true, true);
    }

    @Override
    public void onCancelled(String key, @Nullable IDownloadTask task) {
    }

    @Override
    public void onFailed(@NonNull IDownloadTask task, DownloadErrorType downloadErrorType) {
        if (DEBUG) log(task);
        removeInner(task.getKey(), true, false);
    }

    @Override
    public void onPaused(String key, @Nullable IDownloadTask task) {
    }

    /**
     * Called with the lock held. Example: active A, waiting [B, C], prepare [P] and paused [D]
     * become paused [A, D, B, C, P], with no active key and both other deques emptied.
     */
    private void pauseAllSync() {
        if (DEBUG) log(mActiveTaskKey);
        if (mActiveTaskKey != null) {
            Assert.assertFalse(mWaitingTaskQueueKeys.contains(mActiveTaskKey));
            mPausedTaskQueueKeys.addFirst(mActiveTaskKey);
        }
        mPausedTaskQueueKeys.addAll(mWaitingTaskQueueKeys);
        mPausedTaskQueueKeys.addAll(mPrepareDownloadTaskQueueKeys);
        mActiveTaskKey = null;
        mIsQueuePaused = true;
        mWaitingTaskQueueKeys.clear();
        mPrepareDownloadTaskQueueKeys.clear();

        showPausedSync();
        fireQueueChanged();
    }

    /**
     * Requires that no key is active. The first waiting key is also removed from the other deques,
     * then it is re-added through add; because the active key is null, it becomes active.
     */
    private void runNextSync(boolean needRunIdlyingInPause) {
        if (DEBUG) log(mActiveTaskKey, needRunIdlyingInPause);
        Assert.assertNull(mActiveTaskKey);

        if (!mWaitingTaskQueueKeys.isEmpty()) {
            final String nextTaskKey = mWaitingTaskQueueKeys.pollFirst();
            mPausedTaskQueueKeys.remove(nextTaskKey);
            mWaitingTaskQueueKeys.remove(nextTaskKey);
            mPrepareDownloadTaskQueueKeys.remove(nextTaskKey);
            add(mDownloadTaskPool.getTask(nextTaskKey));
        } else if (needRunIdlyingInPause) {
            resumePausedSync();
        } else {
            showPausedSync();
        }
        fireQueueChanged();
    }

    private void showPausedSync() {
        if (DEBUG) log();
        if (!mPausedTaskQueueKeys.isEmpty()) {
            Assert.assertNotNull(mLoadingListener);
            mLoadingListener.showPausedTask(mPausedTaskQueueKeys.getFirst());
        }
    }

    /**
     * Reached only when the waiting deque is empty, so after resumeAll the first polled key is the
     * first paused one. Example: paused [A, B] becomes waiting [A, B], A is started and B waits.
     */
    private void resumePausedSync() {
        if (DEBUG) log();
        if (!mPausedTaskQueueKeys.isEmpty()) {
            resumeAll();
            final String nextTaskKey = mWaitingTaskQueueKeys.pollFirst();
            final IDownloadTask nextTask = mDownloadTaskPool.getTask(nextTaskKey);
            add(nextTask);
        }
    }

    /**
     * Does nothing, and every call to it is guarded by the DEBUG flag, which is false.
     */
    private static void log(Object... objects) {
    }
}
