package ru.valvonex.sdk.download.error;

import ru.valvonex.sdk.download.model.IviDownloadErrorType;

/** Tells the kind of a download's failure; the host hands it to the download job. */
public interface DownloadErrorDispatcher {
    IviDownloadErrorType getErrorType(Throwable throwable);
}
