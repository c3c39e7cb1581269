/*
 * Maps a download failure to a DownloadErrorType by testing the throwable and its direct cause
 * against a fixed list of exception classes, in priority order. A single shared instance is
 * exposed through getInstance because the constructor is private. Null input, or input that
 * matches no class, yields UNKNOWN.
 */
package ru.valvonex.download.error;

import com.liulishuo.filedownloader.exception.FileDownloadGiveUpRetryException;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;

import java.io.FileNotFoundException;
import java.net.UnknownHostException;

import org.xmlpull.v1.XmlPullParserException;

import ru.valvonex.models.DownloadErrorType;

public class DownloadErrorDispatcher implements IDownloadErrorDispatcher {

    private final static IDownloadErrorDispatcher INSTANCE = new DownloadErrorDispatcher();

    private DownloadErrorDispatcher() {
    }

    public static IDownloadErrorDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public DownloadErrorType getErrorType(Throwable throwable) {
        // A null throwable gives a null cause, and isInstance(null) is false, so null input falls
        // through every check to UNKNOWN.
        final Throwable throwableCause = throwable == null ? null : throwable.getCause();

        // Checks run in this order and the first match wins: an HTTP exception whose cause is a
        // FileNotFoundException is reported as NETWORK_ERROR.
        if (isErrorOfType(throwable, throwableCause, FileDownloadHttpException.class)
                || isErrorOfType(throwable, throwableCause, UnknownHostException.class)) {
            return DownloadErrorType.NETWORK_ERROR;
        }
        if (isErrorOfType(throwable, throwableCause, FileDownloadOutOfSpaceException.class)) {
            return DownloadErrorType.OUT_OF_FREE_SPACE_ERROR;
        }
        if (isErrorOfType(throwable, throwableCause, FileDownloadNetworkPolicyException.class)) {
            return DownloadErrorType.WIFI_ONLY_ERROR;
        }
        if (isErrorOfType(throwable, throwableCause, FileDownloadGiveUpRetryException.class)) {
            return DownloadErrorType.GIVE_UP_RETRY_ERROR;
        }
        if (isErrorOfType(throwable, throwableCause, FileNotFoundException.class)) {
            return DownloadErrorType.DESTINATION_FILE_NOT_FOUND;
        }
        if (isErrorOfType(throwable, throwableCause, XmlPullParserException.class)) {
            return DownloadErrorType.MANIFEST_PARSING_ERROR;
        }
        return DownloadErrorType.UNKNOWN;
    }

    /**
     * Only one level of cause is inspected, so a matching exception nested two or more causes deep
     * is not found.
     */
    private static boolean isErrorOfType(Throwable throwable, Throwable throwableCause, Class errorClass) {
        return errorClass.isInstance(throwable) || errorClass.isInstance(throwableCause);
    }
}
