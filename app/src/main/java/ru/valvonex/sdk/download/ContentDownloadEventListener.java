package ru.valvonex.sdk.download;

import androidx.annotation.NonNull;

import ru.valvonex.sdk.download.model.DownloadedFileInfo;
import ru.valvonex.sdk.download.model.IviDownloadErrorType;

/**
 * Per-content listener that adds two events to the general lifecycle: the file is ready after
 * passing protection checks, or an error keyed by source URL.
 */
public interface ContentDownloadEventListener extends DownloadEventListener {
    /**
     * Called when media file has been downloaded and passed protection checks
     *
     * @param fileInfo download task general info.
     */
    void onFileReady(@NonNull DownloadedFileInfo fileInfo);

    /**
     * Called when error has occurred during downloading process.
     *
     * @param url    source URL of failed download task.
     * @param type   type of failure.
     * @param reason exception that have caused failure.
     */
    void onError(@NonNull String url, @NonNull IviDownloadErrorType type, @NonNull Exception reason);
}
