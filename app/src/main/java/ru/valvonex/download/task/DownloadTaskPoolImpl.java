/*
 * Keeps one shared map from download keys to tasks, backed by a SparseArray indexed by each key's
 * String hashCode. Public String-keyed methods turn the key into that int id and delegate to
 * private int-based overloads, so every lookup, insertion and removal uses the same mapping.
 * Removing a task first asks it to drop its child tasks, then deletes its entry.
 */
package ru.valvonex.download.task;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class DownloadTaskPoolImpl implements DownloadTaskPool {
    private final SparseArray<IDownloadTask> mPool = new SparseArray<>();

    private static final DownloadTaskPool INSTANCE = new DownloadTaskPoolImpl();

    private DownloadTaskPoolImpl() {
    }

    public static DownloadTaskPool getInstance() {
        return INSTANCE;
    }

    @Override
    @Nullable
    public IDownloadTask getTask(@Nullable String key) {
        // A null key returns null without being hashed.
        return key == null ? null : getTask(getIdForKey(key));
    }

    @Override
    @Nullable
    public IDownloadTask getTask(int id) {
        return mPool.get(id);
    }

    @NonNull
    @Override
    public IDownloadTask[] getAllTasks() {
        // Tasks are copied in SparseArray index order, which is ascending id order rather than
        // insertion order; an empty pool gives a zero-length array.
        final IDownloadTask[] result = new IDownloadTask[mPool.size()];
        for (int i = 0; i < mPool.size(); i++) {
            result[i] = mPool.valueAt(i);
        }
        return result;
    }

    @Override
    public void putTask(@NonNull String key, @NonNull IDownloadTask task) {
        putTask(getIdForKey(key), task);
    }

    @Override
    public void removeTask(@NonNull String key) {
        removeTask(getIdForKey(key));
    }

    @Override
    public boolean isContainsTask(@NonNull String key) {
        return isContainsTask(getIdForKey(key));
    }

    /**
     * Keys with equal hashCode values share one slot, so a later put under such a key replaces the
     * earlier task.
     */
    private static int getIdForKey(@NonNull String key) {
        return key.hashCode();
    }

    private void putTask(int id, @NonNull IDownloadTask task) {
        mPool.put(id, task);
    }

    private void removeTask(int id) {
        // Removing an absent id does nothing; removeChildTasks runs while the task is still
        // stored, before its entry is deleted.
        IDownloadTask task = mPool.get(id);
        if (task != null) {
            task.removeChildTasks();
            mPool.remove(id);
        }
    }

    private boolean isContainsTask(int id) {
        // indexOfKey returns a negative index when the id is absent.
        return mPool.indexOfKey(id) >= 0;
    }

}
