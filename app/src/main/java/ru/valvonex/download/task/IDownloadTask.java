/*
 * Contract for a download task that is either a single file or a container of child tasks,
 * exposing its url, key, parent link, storage location, progress, size and subtitles, and
 * receiving completion callbacks through DownloadTaskListener.
 */
package ru.valvonex.download.task;

import java.util.HashMap;
import java.util.Set;

import ru.valvonex.models.files.SubtitlesFile;

public interface IDownloadTask extends DownloadTaskListener {
    HashMap<String, Set<String>> KEY_FILES_SUFFIXES = new HashMap<>();

    boolean hasTask();

    void removeChildTasks();

    IDownloadTask[] getTask();

    void setProgress(int progress);

    int getProgress();

    void load();

    boolean isContainer();

    boolean hasParentTask();

    IDownloadTask getParentTask();

    String getUrl();

    String getKey();

    String getParentKey();

    boolean needForceReDownload();

    String getPath();

    boolean isOnSdCard();

    void setSizeInBytes(long sizeInBytes);

    long getSizeInBytes();

    SubtitlesFile[] getSubtitlesFiles();
}
