package ru.valvonex.sdk.download.error;

/** The content to download is not known (init has not loaded it). */
public class EmptyVideoInfoException extends DownloadManagerException {
}
