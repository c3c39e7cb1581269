/*
 * Handles every download task event in one place. For each event it updates the matching
 * OfflineFile in the catalog: timestamps, progress, size, local paths, and the pause and error
 * flags. It then fans the event out to per-key ContentDownloadEventListeners and to global
 * DownloadEventListeners. If onPending or onCompleted finds no catalog entry for the task key, the
 * download is removed from the job and no listener is told. In onStart the global listeners are
 * notified before that check. Adapters come from a private TaskAdapterPool and are released after
 * completion, failure and cancellation. Running time is accumulated through the start or resume
 * timestamps set in onStart and added up in onPaused and onCompleted.
 */
package ru.valvonex.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import ru.valvonex.download.offlinecatalog.IOfflineCatalogManager;
import ru.valvonex.download.task.DownloadTaskListener;
import ru.valvonex.download.task.IDownloadTask;
import ru.valvonex.models.DownloadErrorType;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.sdk.download.ContentDownloadEventListener;
import ru.valvonex.sdk.download.DownloadEventListener;
import ru.valvonex.sdk.download.model.DownloadedFileInfo;
import ru.valvonex.sdk.download.model.IviDownloadErrorType;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.Transform;

@SuppressWarnings("WeakerAccess")
class DownloadJobEventListenerImpl implements DownloadTaskListener {

    /**
     * Listener sets keyed by task key; a key with no entry simply has no per-content listeners.
     */
    private final Map<String, Set<ContentDownloadEventListener>> mDownloadListeners;
    /**
     * Global listeners. Null elements are skipped at every dispatch.
     */
    private final Collection<DownloadEventListener> mNotificationListeners;
    private final IOfflineCatalogManager mOfflineCatalogManager;
    private final DefaultDownloadJob mDownloadJob;
    private final Transform<OfflineFile, DownloadedFileInfo> mOfflineFileMapper;
    private final TaskAdapterPool mTaskAdapterPool;

    DownloadJobEventListenerImpl(@NonNull Map<String, Set<ContentDownloadEventListener>> downloadListeners,
                                 @NonNull Collection<DownloadEventListener> notificationListeners,
                                 @NonNull IOfflineCatalogManager offlineCatalogManager,
                                 @NonNull DefaultDownloadJob downloadJob, @NonNull Transform<OfflineFile, DownloadedFileInfo> mapper) {
        mDownloadListeners = downloadListeners;
        mNotificationListeners = notificationListeners;
        mOfflineCatalogManager = offlineCatalogManager;
        mDownloadJob = downloadJob;
        mOfflineFileMapper = mapper;
        mTaskAdapterPool = new TaskAdapterPool();
    }

    @Override
    public void onStart(String key, @Nullable IDownloadTask task) {
        // Two keys are in play: key goes to listeners unchanged, while the task's own key is used
        // for the pool and the catalog.
        final String offlineKey = task != null ? task.getKey() : null;
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(offlineKey, task);
        for (DownloadEventListener notificationListener : mNotificationListeners) {
            if (notificationListener != null) {
                notificationListener.onStart(key, downloadTaskInfoAdapter);
            }
        }

        final OfflineFile offlineFile = mOfflineCatalogManager.get(offlineKey);
        if (offlineFile == null) {
            // The entry is gone from the catalog, so the download is removed from the job and
            // per-content listeners are not told. The global listeners were already notified
            // above.
            mDownloadJob.remove(offlineKey, task.isOnSdCard());
            return;
        }

        // A nonzero stored progress means this start continues an earlier run, so only the resume
        // time is set and the first start time is kept. For example, progress 40 sets
        // downloadResumeTime, while progress 0 sets downloadStartTime.
        final boolean isResumed = offlineFile.downloadProgress != 0;
        final long timeMillis = System.currentTimeMillis();
        if (isResumed) {
            offlineFile.downloadResumeTime = timeMillis;
        } else {
            offlineFile.downloadStartTime = timeMillis;
        }
        // Every media file of the entry is pointed at the task's local path. The assertion
        // requires the entry to have at least one file.
        Assert.assertFalse(ArrayUtils.isEmpty(offlineFile.files));
        for (MediaFile file : offlineFile.files) {
            file.isLocal = true;
            file.url = task.getPath();
        }
        offlineFile.subtitles = task.getSubtitlesFiles();
        offlineFile.isOnSdCard = task.isOnSdCard();
        // The third argument is true here, as in onCompleted. The progress-style updates pass true
        // only when the size first becomes known.
        mOfflineCatalogManager.putOrUpdate(task.getKey(), offlineFile, true);

        Set<ContentDownloadEventListener> listeners = mDownloadListeners.get(task.getKey());
        if (listeners != null) {
            for (ContentDownloadEventListener listener : listeners) {
                listener.onStart(key, downloadTaskInfoAdapter);
            }
        }
    }

    @Override
    public void onPending(@NonNull IDownloadTask task) {
        final String offlineKey = task.getKey();
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(offlineKey, task);
        final OfflineFile offlineFile = mOfflineCatalogManager.get(offlineKey);
        if (offlineFile == null) {
            mDownloadJob.remove(offlineKey, task.isOnSdCard());
            return;
        }

        // Entries already marked downloaded are left unchanged, but listeners are still notified.
        if (!offlineFile.isDownloaded) {
            // Both timestamps are cleared while pending, so getDownloadDuration counts nothing
            // until onStart sets one again.
            offlineFile.downloadStartTime = 0;
            offlineFile.downloadResumeTime = 0;
            offlineFile.downloadProgress = task.getProgress();
            long bytes = task.getSizeInBytes();

            // fullUpdate is true only when the size goes from unknown (0) to known. For example,
            // stored 0 with task 1048576 gives true, while stored 1048576 with task 2097152 gives
            // false.
            boolean fullUpdate =  offlineFile.bytes == 0 && bytes != 0;
            offlineFile.bytes = bytes;
            offlineFile.isPaused = false;

            mOfflineCatalogManager.putOrUpdate(offlineKey, offlineFile, fullUpdate);
        }
        Set<ContentDownloadEventListener> listeners = mDownloadListeners.get(task.getKey());
        if (listeners != null) {
            for (ContentDownloadEventListener listener : listeners) {
                listener.onPending(downloadTaskInfoAdapter);
            }
        }
        for (DownloadEventListener notificationListener : mNotificationListeners) {
            if (notificationListener != null) {
                notificationListener.onPending(downloadTaskInfoAdapter);
            }
        }
    }

    @Override
    public void onCompleted(@NonNull IDownloadTask task) {
        final String offlineKey = task.getKey();
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(offlineKey, task);
        final OfflineFile offlineFile = mOfflineCatalogManager.get(offlineKey);

        if (offlineFile == null) {
            mDownloadJob.remove(offlineKey, task.isOnSdCard());
            return;
        }

        if(!offlineFile.isDownloaded) {
            // The last running span is added to the total. The isDownloaded guard keeps a repeated
            // completion from adding it twice or rewriting the entry.
            offlineFile.downloadDurationTime += getDownloadDuration(offlineFile);
            offlineFile.downloadProgress = 100;
            offlineFile.lastExceptionType = DownloadErrorType.NONE;
            offlineFile.isError = false;

            Assert.assertFalse(ArrayUtils.isEmpty(offlineFile.files));
            for (MediaFile file : offlineFile.files) {
                file.isLocal = true;
                file.url = task.getPath();
            }
            offlineFile.subtitles = task.getSubtitlesFiles();
            offlineFile.isDownloaded = true;
            offlineFile.isOnSdCard = task.isOnSdCard();
            offlineFile.bytes = task.getSizeInBytes();

            mOfflineCatalogManager.putOrUpdate(offlineKey, offlineFile, true);
        }
        Set<ContentDownloadEventListener> listeners = mDownloadListeners.get(task.getKey());
        if (listeners != null) {
            for (ContentDownloadEventListener listener : listeners) {
                listener.onCompleted(downloadTaskInfoAdapter);
                // Each per-content listener receives the completion and then the mapped file info.
                // The mapper runs once per listener.
                listener.onFileReady(mOfflineFileMapper.transform(offlineFile));
            }
        }
        for (DownloadEventListener notificationListener : mNotificationListeners) {
            if (notificationListener != null) {
                notificationListener.onCompleted(downloadTaskInfoAdapter);
            }
        }
        // The release comes last, after every listener has been handed the adapter.
        mTaskAdapterPool.releaseAdapter(offlineKey);
    }

    @SuppressWarnings("Duplicates")
    @Override
    public void onProgress(@NonNull IDownloadTask task) {
        final String offlineKey = task.getKey();
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(offlineKey, task);
        final OfflineFile offlineFile = mOfflineCatalogManager.get(offlineKey);

        // Without a catalog entry, progress is dropped: nothing is removed from the job and no
        // listener is called.
        if (offlineFile == null) return;

        offlineFile.downloadProgress = task.getProgress();

        boolean fullUpdate = false;
        long bytes = task.getSizeInBytes();

        if (offlineFile.bytes == 0 && bytes != 0) fullUpdate = true;
        offlineFile.bytes = bytes;

        offlineFile.isPaused = false;
        // Progress means the download is running, so the pause flag and the last error are
        // cleared.
        offlineFile.lastExceptionType = DownloadErrorType.NONE;
        mOfflineCatalogManager.putOrUpdate(offlineKey, offlineFile, fullUpdate);

        final Set<ContentDownloadEventListener> listeners = mDownloadListeners.get(task.getKey());
        if (listeners != null) for (ContentDownloadEventListener listener : listeners) {
            listener.onProgress(downloadTaskInfoAdapter);
        }

        for (DownloadEventListener notificationListener : mNotificationListeners) {
            if (notificationListener != null) {
                notificationListener.onProgress(downloadTaskInfoAdapter);
            }
        }
    }

    @SuppressWarnings("Duplicates")
    @Override
    public void onFailed(@NonNull IDownloadTask task, DownloadErrorType errorType) {
        final String offlineKey = task.getKey();
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(offlineKey, task);
        // The failure is recorded on the entry through the download job. The name-based conversion
        // throws IllegalArgumentException for names missing from IviDownloadErrorType.
        mDownloadJob.setOfflineFileException(offlineKey, IviDownloadErrorType.valueOf(errorType.name()));
        Set<ContentDownloadEventListener> listeners = mDownloadListeners.get(task.getKey());
        if (listeners != null) {
            for (ContentDownloadEventListener listener : listeners) {
                listener.onFailed(downloadTaskInfoAdapter, IviDownloadErrorType.valueOf(errorType.name()));
            }
        }
        for (DownloadEventListener notificationListener : mNotificationListeners) {
            if (notificationListener != null) {
                notificationListener.onFailed(downloadTaskInfoAdapter, IviDownloadErrorType.valueOf(errorType.name()));
            }
        }
        mTaskAdapterPool.releaseAdapter(offlineKey);
    }

    @SuppressWarnings("Duplicates")
    @Override
    public void onPaused(String key, @Nullable IDownloadTask task) {

        // Here listeners are notified before the catalog is written, the reverse of onPending and
        // onCompleted.
        final String offlineKey = task != null ? task.getKey() : null;
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(offlineKey, task);
        final Set<ContentDownloadEventListener> listeners = mDownloadListeners.get(offlineKey);
        if (listeners != null) {
            for (ContentDownloadEventListener listener : listeners) {
                listener.onPaused(key, downloadTaskInfoAdapter);
            }
        }
        for (DownloadEventListener notificationListener : mNotificationListeners) {
            if (notificationListener != null) {
                notificationListener.onPaused(key, downloadTaskInfoAdapter);
            }
        }

        final OfflineFile offlineFile = mOfflineCatalogManager.get(offlineKey);
        if (offlineFile == null) return;

        // The elapsed running span is added to the total. For example, resumed at 10000 ms and
        // paused at 70000 ms adds 60000 ms.
        offlineFile.downloadDurationTime += getDownloadDuration(offlineFile);
        offlineFile.isPaused = true;
        // With no task, both progress and size are recorded as 0.
        offlineFile.downloadProgress = task == null ? 0 : task.getProgress();

        boolean fullUpdate = false;
        long bytes = task == null ? 0 : task.getSizeInBytes();
        if (offlineFile.bytes == 0 && bytes != 0) fullUpdate = true;
        offlineFile.bytes = bytes;
        mOfflineCatalogManager.putOrUpdate(offlineKey, offlineFile, fullUpdate);
    }

    @Override
    public void onCancelled(String key, @Nullable IDownloadTask task) {

        final String offlineKey = task != null ? task.getKey() : null;
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(offlineKey, task);
        final Set<ContentDownloadEventListener> listeners = mDownloadListeners.get(offlineKey);
        if (listeners != null) {
            for (ContentDownloadEventListener listener : listeners) {
                listener.onCancelled(key, downloadTaskInfoAdapter);
            }
        }
        for (DownloadEventListener notificationListener : mNotificationListeners) {
            if (notificationListener != null) {
                notificationListener.onCancelled(key, downloadTaskInfoAdapter);
            }
        }
        // Cancellation only notifies listeners and releases the adapter; the catalog entry is not
        // touched here.
        mTaskAdapterPool.releaseAdapter(offlineKey);
    }

    /**
     * Gives the length of the current running span. It is measured from the resume time if set,
     * else from the start time, and is 0 if neither is set. For example, start 5000, resume 0 and
     * now 8000 give 3000.
     */
    private static long getDownloadDuration(@NonNull final OfflineFile offlineFile) {
        final long startTime = offlineFile.downloadResumeTime > 0 ? offlineFile.downloadResumeTime
                : offlineFile.downloadStartTime;
        return startTime > 0 ? System.currentTimeMillis() - startTime : 0;
    }

}
