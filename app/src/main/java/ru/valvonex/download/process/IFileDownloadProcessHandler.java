/*
 * Contract for the download process. It is set up with a context and cipher keys, a storage
 * handler, a target storage, a Wi-Fi rule and a notification center; then downloads are loaded,
 * paused, resumed and removed by key, and their status is reported to a DownloadTaskListener. In
 * the handler in this document, initContext rejects null or empty keys, and the storage handler
 * must be set before any path, file or remove call. EMPTY is a shared default instance.
 */
package ru.valvonex.download.process;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import ru.valvonex.download.notification.IForegroundNotificationCenter;
import ru.valvonex.download.task.DownloadTaskListener;
import ru.valvonex.download.task.IDownloadTask;
import ru.valvonex.models.DownloadErrorType;
import ru.valvonex.models.format.ContentQuality;

public interface IFileDownloadProcessHandler {

    IFileDownloadProcessHandler EMPTY = new EmptyFileDownloadProcessHandler();

    void initContext(Context context, @NonNull byte[] secretKey, @NonNull byte[] ivKey);

    void setDownloadStorageHandler(@NonNull IDownloadStorageHandler downloadStorageHandler);

    DownloadErrorType getErrorType(Throwable e);

    ContentQuality getContentQuality(int contentId);

    void setTargetStorage(@IntRange(from = 1, to = 2) int storageType, Context context);

    void setConnectTypeWiFi(boolean connectTypeWiFi);

    void setForegroundNotificationCenter(IForegroundNotificationCenter foregroundNotificationCenter);

    void load(@NonNull IDownloadTask downloadTask);

    boolean resume(@NonNull String key);

    boolean pause(@NonNull String key);

    void remove(@NonNull String key, boolean clearFiles, boolean stopDownload);

    void cancelTask(String key);

    boolean isFilesOK(@NonNull String key, boolean isEncrypted);

    void stopAndClearQueue();

    void pauseAll();

    void resumeAll();

    void showPausedTask(String parentKey);

    void hidePausedTask();

    void cancelAllNotifications();

    boolean updateStatusForItem(String key, @NonNull DownloadTaskListener downloadTaskListener);

    /**
     * The handler in this document answers this exactly as it answers updateStatusForItem.
     */
    boolean requestStatus(String key, DownloadTaskListener downloadTaskListener);

    @NonNull
    String generatePath(@NonNull String key);

    boolean isGeneratedPathOnSdCard();
}
