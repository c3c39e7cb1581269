package ru.valvonex.sdk.download;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.valvonex.sdk.IviPlayerQuality;
import ru.valvonex.sdk.download.model.DownloadedFileInfo;
import ru.valvonex.sdk.download.model.DownloadedMediaFile;
import ru.valvonex.sdk.download.model.IviDownloadErrorType;

/**
 * Control surface for downloads. Once init has reported through DownloadCallback, tasks and
 * listeners are addressed by content key.
 */
public interface DownloadJob {
    /**
     * The codes jump from 3 to 5, so do not treat them as a contiguous range or as array indexes.
     */
    int CONTENT_NOT_DOWNLOADABLE = 1;
    int CONTENT_NOT_AVAILABLE = 2;
    int NOT_ENOUGH_SPACE = 3;
    int UNKNOWN_ERROR = 5;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CONTENT_NOT_DOWNLOADABLE, CONTENT_NOT_AVAILABLE, NOT_ENOUGH_SPACE, UNKNOWN_ERROR})
    @interface DownloadError {
    }

    void initContext(@NonNull Context context);

    /**
     * Declared nullable, so callers must handle the case where no key is set.
     */
    @Nullable
    String getContentKey();

    /**
     * Initializes the download job.
     *
     * @param appId             application identifier.
     * @param appKey            application signature.
     * @param version           application version.
     * @param deviceId          device unique identifier.
     * @param contentUrl        content info url or playlist url.
     * @param externalDirectory external storage directory.
     * @param callback          callback for async function.
     */
    void init(int appId, @NonNull String appKey, int version, @NonNull String deviceId,
              @NonNull String contentUrl,
              @NonNull String externalDirectory, @NonNull DownloadCallback callback);

    /**
     * Starts downloading in the given quality
     *
     * @param quality quality of video.
     */
    void start(@NonNull IviPlayerQuality quality);

    /**
     * Pause download
     */
    void pauseAll();

    /**
     * Counterpart to pauseAll for every paused task.
     */
    void resumeAll();

    /**
     * Resume current download task
     *
     * @param contentKey key of video.
     */
    boolean resumeDownload(@NonNull String contentKey);

    /**
     * remove current download task
     *
     * @param contentKey video content key.
     */
    void remove(@NonNull String contentKey);

    /**
     * remove all download tasks
     * Clear downloaded tasks
     */
    void removeAll();

    /**
     * @param contentKey  identifier of content.
     * @param errorStatus error status to set.
     */
    void setOfflineFileException(@NonNull String contentKey, @NonNull IviDownloadErrorType errorStatus);

    DownloadedFileInfo getDownloadFileInfo(@NonNull String contentKey);

    /**
     * Notification listeners are registered without a content key, unlike addDownloadListener,
     * which binds a listener to one key.
     */
    void addNotificationListener(@NonNull DownloadEventListener notificationListener);

    void removeNotificationListener(@NonNull DownloadEventListener notificationListener);

    void setForegroundNotificationCenter(@NonNull ForegroundNotificationCenter center);

    void addDownloadListener(String key, ContentDownloadEventListener listener);

    void removeDownloadListener(@NonNull String contentKey, @NonNull ContentDownloadEventListener l);

    /**
     * Receives the asynchronous outcome of init. A failure arrives only as one of the
     * DownloadError codes.
     */
    interface DownloadCallback {
        /**
         * SDK return media file info
         *
         * @param contentKey identifier of this content.
         * @param files      array of downloaded files.
         */
        void onInitSuccess(@NonNull String contentKey, @NonNull DownloadedMediaFile[] files);

        /**
         * SDK return status error
         *
         * @param errorCode identifier of error.
         */
        void onInitError(@DownloadError int errorCode);
    }

    void addOfflineFileChangeListener(@NonNull OfflineFileChangeListener listener);

    void removeOfflineFileChangeListener(@NonNull OfflineFileChangeListener listener);

    /**
     * When true, downloads are restricted to Wi-Fi connections.
     */
    void setConnectTypeWifi(boolean onlyWifi);

    /**
     * Reports offline-file changes per key, plus a single event when all files are cleared at
     * once.
     */
    interface OfflineFileChangeListener {
        void onOfflineFileAdded(String contentKey);

        void onOfflineFileRemoved(String contentKey);

        void onOfflineFilesCleared();
    }

    void addDownloadsQueueListener(@NonNull DownloadsQueueListener listener);

    void removeDownloadsQueueListener(@NonNull DownloadsQueueListener listener);
}
