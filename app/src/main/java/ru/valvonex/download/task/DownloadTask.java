/*
 * Base for download tasks that passes each listener callback up to its parent, looked up in the
 * shared pool by parent key, with itself as the source. A task whose parent key is null or absent
 * from the pool simply drops the callbacks. It holds the key, URL, storage flag and
 * force-redownload flag, and load places the task on the downloads queue. Equality and hashing use
 * only the key, so instances sharing a key compare equal across subclasses.
 */
package ru.valvonex.download.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.valvonex.download.process.IDownloadsQueue;
import ru.valvonex.models.DownloadErrorType;
import ru.valvonex.models.files.SubtitlesFile;

public abstract class DownloadTask implements IDownloadTask {
    protected final String mKey;
    protected final String mUrl;
    protected final boolean mIsOnSdCard;
    /**
     * May be null for a top-level task; all parent lookups go through the pool by this key.
     */
    private final String mParentTaskKey;
    private final boolean mIsNeedForceReDownload;
    private final DownloadTaskPool mDownloadTaskPool;
    private final IDownloadsQueue mDownloadsQueue;

    public DownloadTask(final String key, final String url,
                        final String parentTaskKey, boolean isOnSdCard, final boolean needForceReDownload,
                        @NonNull final DownloadTaskPool downloadTaskPool,
                        @NonNull final IDownloadsQueue downloadsQueue) {
        mKey = key;
        mUrl = url;
        mParentTaskKey = parentTaskKey;
        mIsOnSdCard = isOnSdCard;
        mIsNeedForceReDownload = needForceReDownload;
        mDownloadTaskPool = downloadTaskPool;
        mDownloadsQueue = downloadsQueue;
    }

    @Override
    public void onStart(final String downloadProcessName, @Nullable final IDownloadTask task) {
        // Each callback is forwarded with this task as the source, not the argument it received,
        // so a parent always sees its direct child.
        if (hasParentTask()) {
            mDownloadTaskPool.getTask(mParentTaskKey).onStart(downloadProcessName, DownloadTask.this);
        }
    }

    @Override
    public void onPending(@NonNull final IDownloadTask task) {
        if (hasParentTask()) {
            mDownloadTaskPool.getTask(mParentTaskKey).onPending(DownloadTask.this);
        }
    }

    @Override
    public void onCompleted(@NonNull final IDownloadTask task) {
        if (hasParentTask()) {
            mDownloadTaskPool.getTask(mParentTaskKey).onCompleted(DownloadTask.this);
        }
    }

    @Override
    public void onProgress(@NonNull final IDownloadTask task) {
        if (hasParentTask()) {
            mDownloadTaskPool.getTask(mParentTaskKey).onProgress(DownloadTask.this);
        }
    }

    @Override
    public void onFailed(@NonNull final IDownloadTask task, final DownloadErrorType errorType) {
        if (hasParentTask()) {
            mDownloadTaskPool.getTask(mParentTaskKey).onFailed(DownloadTask.this, errorType);
        }
    }

    @Override
    public void onPaused(final String downloadProcessName, @Nullable final IDownloadTask task) {
        if (hasParentTask()) {
            mDownloadTaskPool.getTask(mParentTaskKey).onPaused(downloadProcessName, DownloadTask.this);
        }
    }

    @Override
    public void onCancelled(final String downloadProcessName, @Nullable final IDownloadTask task) {
        if (hasParentTask()) {
            mDownloadTaskPool.getTask(mParentTaskKey).onCancelled(downloadProcessName, DownloadTask.this);
        }
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void load() {
        // Queues this task as is; no check against tasks already queued is made here.
        mDownloadsQueue.add(DownloadTask.this);
    }

    @Override
    public boolean needForceReDownload() {
        return mIsNeedForceReDownload;
    }

    @Override
    public String getParentKey() {
        return mParentTaskKey;
    }

    @Override
    public boolean hasParentTask() {
        // Requires the parent to still be in the pool, so removing a parent from the pool stops
        // propagation from its children.
        return mParentTaskKey != null && mDownloadTaskPool.isContainsTask(mParentTaskKey);
    }

    @Override
    public IDownloadTask getParentTask() {
        // Per the pool contract this returns null when no task has that key.
        return mDownloadTaskPool.getTask(mParentTaskKey);
    }

    @Override
    public boolean isOnSdCard() {
        return mIsOnSdCard;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares keys only, so any two DownloadTask subclasses with the same key are equal.
        return null != obj && obj instanceof DownloadTask && ((DownloadTask) obj).getKey().equals(getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @NonNull
    protected DownloadTaskPool getDownloadTaskPool() {
        return mDownloadTaskPool;
    }

    @NonNull
    protected IDownloadsQueue getDownloadsQueue() {
        return mDownloadsQueue;
    }

    @Override
    public String toString() {
        // Calls hasTask, so the output reflects the subclass's pending state.
        return "key=" + getKey() + " parentKey=" + getParentKey() + " hasTask=" + hasTask() + " " + super.toString();
    }

    @Override
    public SubtitlesFile[] getSubtitlesFiles() {
        return null;
    }
}
