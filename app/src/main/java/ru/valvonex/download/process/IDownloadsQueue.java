/*
 * Contract for a download queue that tracks tasks by key as active, waiting or paused, and keeps a
 * separate set of prepare keys. It is itself a DownloadTaskListener, so it can take task events.
 * It sends changes out through two listener kinds: DownloadsQueueListener for queue changes and
 * additions, and LoadingListener for starting a task's download and for showing or hiding paused
 * notifications. The handler in this document registers as both in its constructor.
 */
package ru.valvonex.download.process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;

import ru.valvonex.download.task.DownloadTaskListener;
import ru.valvonex.download.task.IDownloadTask;

public interface IDownloadsQueue extends DownloadTaskListener {

    IDownloadsQueue EMPTY = new EmptyDownloadsQueue();

    void add(@Nullable IDownloadTask downloadTask);

    boolean contains(@Nullable String key);

    @Nullable
    String getActiveTaskKey();

    @Nullable
    String getFirstPausedTaskKey();

    boolean isActive(@Nullable String key);

    boolean isWaiting(@Nullable String key);

    boolean isPaused(@Nullable String key);

    boolean resume(@NonNull IDownloadTask downloadTask);

    void pause(@NonNull IDownloadTask downloadTask);

    void resumeAll();

    void remove(@NonNull String key, boolean pause, boolean removePrepare);

    void clear();

    void addQueueListener(@NonNull DownloadsQueueListener listener);

    void removeQueueListener(@NonNull DownloadsQueueListener listener);

    void addLoadingListener(@NonNull LoadingListener listener);

    void putPrepareDownloadKey(@NonNull String key);
    void removePrepareDownloadKey(@NonNull String key);
    boolean containsPrepareDownloadKey(@Nullable String key);
    @NonNull
    String[] getPrepareDownloadKey();

    interface DownloadsQueueListener {
        void onQueueChange(@Nullable String activeTaskKey, int waitingQueueSize, Collection<String> pendingKeys, Collection<String> pausedKeys);
        void onQueueAdded(IDownloadTask downloadTask, @Nullable String activeTaskKey, int waitingQueueSize);
    }

    /**
     * In the handler in this document, load starts a library download for each non-container sub
     * task, so this is the path from the queue to an actual download.
     */
    interface LoadingListener {
        void load(@NonNull IDownloadTask downloadTask);
        void showPausedTask(String parentKey);
        void hidePausedTask();
        void cancelAllNotifications();
    }
}
