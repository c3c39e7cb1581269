package ru.valvonex.sdk.download;

/** A download task as the host sees it: a file, or a container of tasks (a content's files). */
public interface DownloadTaskInfo {
    boolean hasTask();

    DownloadTaskInfo[] getTask();

    boolean hasParentTask();

    DownloadTaskInfo getParentTask();

    boolean isContainer();

    String getKey();

    String getUrl();

    String getParentKey();

    String getPath();

    long getSizeInBytes();

    int getProgress();

    boolean isOnSdCard();

    boolean needForceReDownload();
}
