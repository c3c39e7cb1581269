package ru.valvonex.sdk.download.error;

/** No network to download over. */
public class NoInternetConnectionException extends DownloadManagerException {
}
