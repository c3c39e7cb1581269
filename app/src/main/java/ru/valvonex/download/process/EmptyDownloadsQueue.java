/*
 * An inert IDownloadsQueue that holds no state. Every change and every download callback is
 * ignored, and every lookup reports absence as false or null, so nothing is ever queued, started
 * or reported to listeners. Because no call changes anything, calls may come in any order and
 * repeated calls give the same answers.
 */
package ru.valvonex.download.process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.valvonex.download.task.IDownloadTask;
import ru.valvonex.models.DownloadErrorType;

public class EmptyDownloadsQueue implements IDownloadsQueue {
    @Override
    public void add(@Nullable IDownloadTask downloadTask) {

    }

    @Override
    public void remove(@NonNull String downloadTaskKey, boolean needRunNext, boolean needRunIdlyingInPause) {

    }

    @Override
    public void clear() {

    }

    /**
     * Returns false because nothing is ever paused here, in line with resume succeeding only for
     * paused keys.
     */
    @Override
    public boolean resume(@NonNull IDownloadTask downloadTask) {
        return false;
    }

    @Override
    public void pause(@NonNull IDownloadTask downloadTask) {

    }

    @Override
    public void resumeAll() {

    }

    /**
     * The listener is neither stored nor given an initial snapshot, so it never receives any queue
     * change.
     */
    @Override
    public void addQueueListener(@NonNull DownloadsQueueListener queueListener) {

    }

    @Override
    public void removeQueueListener(@NonNull DownloadsQueueListener queueListener) {

    }

    @Override
    public void addLoadingListener(@NonNull LoadingListener loadingListener) {

    }

    @Nullable
    @Override
    public String getFirstPausedTaskKey() {
        return null;
    }

    @Nullable
    @Override
    public String getActiveTaskKey() {
        return null;
    }

    @Override
    public boolean contains(@Nullable String id) {
        return false;
    }

    @Override
    public boolean isActive(@Nullable String key) {
        return false;
    }

    @Override
    public boolean isPaused(@Nullable String key) {
        return false;
    }

    @Override
    public boolean isWaiting(@Nullable String key) {
        return false;
    }

    @Override
    public boolean containsPrepareDownloadKey(@Nullable String key) {
        return false;
    }

    @Override
    public void putPrepareDownloadKey(@NonNull String key) {

    }

    @Override
    public void removePrepareDownloadKey(@NonNull String key) {

    }

    @NonNull
    @Override
    public String[] getPrepareDownloadKey() {
        // Returns a fresh zero-length array rather than null, keeping the non-null contract so
        // callers can iterate without a check.
        return new String[0];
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

    @Override
    public void onCompleted(@NonNull IDownloadTask task) {

    }

    @Override
    public void onCancelled(String fileNewName, @Nullable IDownloadTask task) {

    }

    @Override
    public void onPaused(String fileNewName, @Nullable IDownloadTask task) {

    }

    @Override
    public void onFailed(@NonNull IDownloadTask task, DownloadErrorType errorType) {

    }
}
