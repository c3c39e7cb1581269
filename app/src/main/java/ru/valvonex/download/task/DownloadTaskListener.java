/*
 * Callback contract for download lifecycle events. Each method receives the task concerned, and
 * the start, pause and cancel events also carry a process name and accept a null task.
 */
package ru.valvonex.download.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.valvonex.models.DownloadErrorType;

public interface DownloadTaskListener {

    void onStart(final String downloadProcessName, @Nullable final IDownloadTask task);

    void onPending(@NonNull final IDownloadTask task);

    void onCompleted(@NonNull final IDownloadTask task);

    void onProgress(@NonNull final IDownloadTask task);

    void onFailed(@NonNull final IDownloadTask task, final DownloadErrorType errorType);

    void onPaused(final String downloadProcessName, @Nullable final IDownloadTask task);

    void onCancelled(final String downloadProcessName, @Nullable final IDownloadTask task);
}
