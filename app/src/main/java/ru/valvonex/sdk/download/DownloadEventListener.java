package ru.valvonex.sdk.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.valvonex.sdk.download.model.IviDownloadErrorType;

/**
 * Download task lifecycle callbacks. Start, cancel and pause may pass null info, so handlers must
 * cope without it. Completion, failure, pending and progress declare non-null info.
 */
public interface DownloadEventListener {
    /**
     * Called when download task has been started.
     *
     * @param url  source URL of download task.
     * @param info download task general info.
     */
    void onStart(String url, @Nullable DownloadTaskInfo info);

    /**
     * Called when download task has been cancelled.
     *
     * @param url  source URL of download task.
     * @param info download task general info.
     */
    void onCancelled(String url, @Nullable DownloadTaskInfo info);

    /**
     * Called when download task has been paused.
     *
     * @param url  source URL of download task.
     * @param info download task general info.
     */
    void onPaused(String url, @Nullable DownloadTaskInfo info);

    /**
     * Called when download task has been completed.
     *
     * @param info download task general info.
     */
    void onCompleted(@NonNull DownloadTaskInfo info);

    /**
     * Called when error has occurred during downloading process.
     *
     * @param info task  general info.
     * @param type type of failure.
     */
    void onFailed(@NonNull DownloadTaskInfo info, IviDownloadErrorType type);

    /**
     * Called when download task changed queue status.
     *
     * @param info download task general info.
     */
    void onPending(@NonNull DownloadTaskInfo info);

    /**
     * Called when download task changed download progress.
     *
     * @param info download task general info.
     */
    void onProgress(@NonNull DownloadTaskInfo info);
}
