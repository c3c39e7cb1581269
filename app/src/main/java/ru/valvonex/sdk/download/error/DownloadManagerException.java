package ru.valvonex.sdk.download.error;

/** A download failed. */
public class DownloadManagerException extends Exception {
}
