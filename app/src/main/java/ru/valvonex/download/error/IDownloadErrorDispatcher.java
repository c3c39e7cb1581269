package ru.valvonex.download.error;

import ru.valvonex.models.DownloadErrorType;

/** Tells the kind of a download's failure. */
public interface IDownloadErrorDispatcher {
    DownloadErrorType getErrorType(Throwable throwable);
}
