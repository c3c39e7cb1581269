/*
 * A leaf download task for one file: it has no children, keeps its target path, progress, size and
 * a downloaded flag, and leaves the rest to DownloadTask. Once onCompleted runs, hasTask turns
 * false and getTask returns null; before that, getTask returns a one-element array holding this
 * task.
 */
package ru.valvonex.download.task;

import androidx.annotation.NonNull;

import ru.valvonex.download.process.IDownloadsQueue;

public class FileDownloadTask extends DownloadTask {
    private final String mPath;
    private int mProgress = 0;
    private long mSizeInBytes = 0;
    private boolean mIsDownloaded = false;

    public FileDownloadTask(String key, String url, String name, String path, boolean onSdCard,
                            boolean force, @NonNull DownloadTaskPool pool,
                            @NonNull IDownloadsQueue queue) {
        super(key, url, name, onSdCard, force, pool, queue);
        mPath = path;
    }

    public FileDownloadTask(String key, String url, @NonNull String path, boolean onSdCard,
                            @NonNull DownloadTaskPool pool, @NonNull IDownloadsQueue queue) {
        // The name defaults to null and forced re-download to false.
        this(key, url, null, path, onSdCard, false, pool, queue);
    }

    @Override
    public void onCompleted(@NonNull IDownloadTask task) {
        // The flag is set before the parent's completion handling, so hasTask is already false
        // when it runs; the parent receives this task, not the argument.
        mIsDownloaded = true;
        super.onCompleted(this);
    }

    @Override
    public boolean hasTask() {
        return !mIsDownloaded;
    }

    @Override
    public void removeChildTasks() {
        // no child tasks
    }

    @Override
    public IDownloadTask[] getTask() {
        // Returns null, not an empty array, after completion, so callers must check for it.
        return mIsDownloaded ? null : new FileDownloadTask[]{this};
    }

    @Override
    public void setProgress(int progress) {
        mProgress = progress;
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @NonNull
    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public void setSizeInBytes(long sizeInBytes) {
        mSizeInBytes = sizeInBytes;
    }

    @Override
    public long getSizeInBytes() {
        return mSizeInBytes;
    }

    @Override
    public boolean isContainer() {
        // Always false, because a single file never groups other tasks.
        return false;
    }

}
