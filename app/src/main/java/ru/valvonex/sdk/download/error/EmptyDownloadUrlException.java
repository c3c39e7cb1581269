package ru.valvonex.sdk.download.error;

/** The content has no file to download. */
public class EmptyDownloadUrlException extends DownloadManagerException {
}
