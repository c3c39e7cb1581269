/*
 * Bridges the SDK error dispatcher to the internal error interface, translating the SDK error enum
 * into DownloadErrorType by constant name.
 */
package ru.valvonex.sdk;

import androidx.annotation.NonNull;

import ru.valvonex.download.error.IDownloadErrorDispatcher;
import ru.valvonex.models.DownloadErrorType;
import ru.valvonex.sdk.download.error.DownloadErrorDispatcher;

@SuppressWarnings("WeakerAccess")
class DownloadErrorDispatcherAdapter implements IDownloadErrorDispatcher {

    private final DownloadErrorDispatcher mErrorDispatcher;

    DownloadErrorDispatcherAdapter(@NonNull DownloadErrorDispatcher errorDispatcher) {
        mErrorDispatcher = errorDispatcher;
    }

    @Override
    public DownloadErrorType getErrorType(Throwable throwable) {
        // valueOf throws IllegalArgumentException when the SDK constant's name has no match in
        // DownloadErrorType.
        return DownloadErrorType.valueOf(mErrorDispatcher.getErrorType(throwable).name());
    }

}
