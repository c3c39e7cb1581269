/*
 * Runs file downloads through the FileDownloader library and reports them to the app's
 * IDownloadTask objects. A caller or the downloads queue hands a task to load. Load starts a
 * library download for each non-container sub task and pools every sub task by key. The library's
 * callbacks then arrive here; each one finds the pooled task through the key tagged on the library
 * task and forwards the event to it. Pause, remove and status lookups go from a key to the library
 * id kept in a static map. A single foreground notification is started on the first start or
 * progress event, and stopped on pause, completion, error or cancel.
 */
package ru.valvonex.download.process;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.valvonex.download.error.IDownloadErrorDispatcher;
import ru.valvonex.download.notification.IForegroundNotificationCenter;
import ru.valvonex.download.quality.IDownloadQualityResolver;
import ru.valvonex.download.task.ContentDownloadTask;
import ru.valvonex.download.task.DownloadTaskListener;
import ru.valvonex.download.task.DownloadTaskPool;
import ru.valvonex.download.task.FileDownloadTask;
import ru.valvonex.download.task.IDownloadTask;
import ru.valvonex.models.DownloadErrorType;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

/**
 * Acts as the library listener for every task it starts, and as both listener kinds of the queue
 * it is built with.
 */
public final class FilesDownloadProcessHandler extends FileDownloadLargeFileListener
        implements
        IFileDownloadProcessHandler,
        IDownloadsQueue.DownloadsQueueListener,
        IDownloadsQueue.LoadingListener {

    /**
     * Copied into the library's log switch in initContext.
     */
    private static final boolean DEBUG = false;
    public static final boolean CRYPTO_FILES = true;
    public static final boolean DEFAULT_CONNECT_TYPE_WIFI = false;
    private static final String TAG = "ru.valvonex.download.process.FilesDownloadProcessHandler";
    /**
     * @see com.liulishuo.filedownloader.BaseDownloadTask#setAutoRetryTimes maxAutoRetryTimes
     */
    private static final int MAX_AUTO_RETRY_TIMES = 3;
    /**
     * Tag slot on each library task that carries the app key; getOrGenerateDownloadTask reads it
     * back to find the pooled task.
     */
    private static final int TAG_KEY = 100;
    /** The library's id of each key's task. */
    private static final Map<String, Integer> IDS = new ConcurrentHashMap<>();

    private final DownloadTaskPool mDownloadTasksPool;
    private final IDownloadErrorDispatcher mDownloadErrorDispatcher;
    private final IDownloadQualityResolver mDownloadQualityResolver;
    private final IDownloadsQueue mDownloadsQueue;

    /**
     * Set only through setDownloadStorageHandler. Path, file-check, storage and delete calls use
     * it without a null check, so it must be set before any of them.
     */
    private IDownloadStorageHandler mDownloadStorageHandler;
    /**
     * May stay null; every use checks for null, and without it no foreground notification is
     * shown.
     */
    private IForegroundNotificationCenter mForegroundNotificationCenter;

    /**
     * Read only when a library task is created, and passed on as that task's Wi-Fi-required flag.
     */
    private boolean mConnectTypeWiFI = DEFAULT_CONNECT_TYPE_WIFI;
    /**
     * True only between a successful library startForeground and the next stopForeground. It keeps
     * startForeground from posting twice, and it lets progress retry when an earlier start found
     * no notification.
     */
    private boolean mIsOnForeground = false;

    public FilesDownloadProcessHandler(@NonNull DownloadTaskPool downloadTaskPool,
                                       @NonNull IDownloadErrorDispatcher downloadErrorDispatcher,
                                       @NonNull IDownloadQualityResolver downloadQualityResolver,
                                       @NonNull IDownloadsQueue downloadsQueue) {
        mDownloadTasksPool = downloadTaskPool;
        mDownloadErrorDispatcher = downloadErrorDispatcher;
        mDownloadQualityResolver = downloadQualityResolver;
        mDownloadsQueue = downloadsQueue;
        // Registering here means the queue's changes and load requests reach this object from
        // construction on.
        mDownloadsQueue.addQueueListener(this);
        mDownloadsQueue.addLoadingListener(this);
    }

    @Override
    public void setDownloadStorageHandler(@NonNull IDownloadStorageHandler downloadStorageHandler) {
        mDownloadStorageHandler = downloadStorageHandler;
    }

    @Override
    public void initContext(Context context, @NonNull byte[] secretKey, @NonNull byte[] ivKey) {
        // Both keys must be non-null and non-empty, since the annotations alone do not stop a
        // null; each one is checked, and the IllegalArgumentException says which key failed.
        if (secretKey == null) {
            throw new IllegalArgumentException("secretKey is null");
        } else if (secretKey.length == 0) {
            throw new IllegalArgumentException("secretKey is empty");
        }
        if (ivKey == null) {
            throw new IllegalArgumentException("ivKey is null");
        } else if (ivKey.length == 0) {
            throw new IllegalArgumentException("ivKey is empty");
        }

        FileDownloadLog.NEED_LOG = DEBUG;
        // Replaces the library's output stream creator with the cipher-backed one built from these
        // keys, so files the library writes pass through it; this has to run before load starts
        // any task.
        FileDownloader.init(context, new DownloadMgrInitialParams.InitCustomMaker()
                .outputStreamCreator(new CipherFileDownloadRandomAccessFile.Creator(secretKey, ivKey)));
    }

    @Override
    public DownloadErrorType getErrorType(Throwable e) {
        return mDownloadErrorDispatcher.getErrorType(e);
    }

    @Override
    public ContentQuality getContentQuality(int contentId) {
        return mDownloadQualityResolver.getContentQuality(contentId);
    }

    @Override
    public void setTargetStorage(@IntRange(from = 1, to = 2) int storageType, Context context) {
        mDownloadStorageHandler.setTargetStorage(storageType, context);
    }

    @Override
    public void setConnectTypeWiFi(boolean connectTypeWiFI) {
        mConnectTypeWiFI = connectTypeWiFI;
    }

    @Override
    public void setForegroundNotificationCenter(IForegroundNotificationCenter foregroundNotificationCenter) {
        mForegroundNotificationCenter = foregroundNotificationCenter;
    }

    @Override
    public void load(@NonNull IDownloadTask downloadTask) {
        log(downloadTask);

        if (downloadTask.hasTask()) {
            final IDownloadTask[] downloadTasks = downloadTask.getTask();
            // A null or empty sub task array loads nothing and pools nothing.
            if (downloadTasks == null || ArrayUtils.isEmpty(downloadTasks)) {
                return;
            }

            for (IDownloadTask subDownloadTask : downloadTasks) {
                // Containers get no library download of their own but are still pooled, so lookups
                // by their key succeed.
                if (!subDownloadTask.isContainer()) {
                    load(subDownloadTask.getKey(), subDownloadTask.getUrl(), subDownloadTask.getPath(),
                            subDownloadTask.needForceReDownload());
                }

                // Pooling comes after the library start; a callback that finds no pooled entry
                // gets a task built by getOrGenerateDownloadTask instead.
                mDownloadTasksPool.putTask(subDownloadTask.getKey(), subDownloadTask);
            }
        } else {
            // With no sub tasks nothing is downloaded, and the task is reported as completed at
            // once.
            Assert.fail("can't load downloadTask with hasTask==false "
                    + downloadTask + " progress=" + downloadTask.getProgress());
            downloadTask.onCompleted(downloadTask);
        }
    }

    /**
     * The library id is made from the URL and path and kept for the key, so pause, clear and
     * status lookups find it from the key alone. The Wi-Fi flag is read at start, so
     * setConnectTypeWiFi affects only later loads.
     */
    private void load(@NonNull String key, @NonNull String url, String path, boolean forceReDownload) {
        log(key, url, path, forceReDownload);

        // The library makes a task's id from its URL and path; the key names it from here on.
        final int id = FileDownloadUtils.generateId(url, path);
        IDS.put(key, id);
        final int realId = FileDownloader.getImpl()
                .create(url)
                .setTag(TAG_KEY, key)
                .setPath(path, false)
                .setListener(FilesDownloadProcessHandler.this)
                .setWifiRequired(mConnectTypeWiFI)
                .setAutoRetryTimes(MAX_AUTO_RETRY_TIMES)
                .setForceReDownload(forceReDownload)
                .start();
        // Pause, clearing and status lookups rely on the stored id, so it is checked against the
        // id that start returned.
        Assert.assertEquals(id, realId);
    }

    @Override
    public boolean resume(@NonNull String key) {
        log(key);

        final IDownloadTask downloadTask = mDownloadTasksPool.getTask(key);
        // False when the key is not pooled; otherwise the queue's answer for resuming the task.
        return downloadTask != null && resume(downloadTask);
    }

    private boolean resume(@NonNull IDownloadTask downloadTask) {
        return mDownloadsQueue.resume(downloadTask);
    }

    @Override
    public boolean pause(@NonNull String key) {
        log(key);

        final IDownloadTask downloadTask = mDownloadTasksPool.getTask(key);
        // The queue is told only if the task is pooled. The library pauses below run even for an
        // unpooled key, using the id from getIdForKey.
        if (downloadTask != null) mDownloadsQueue.pause(downloadTask);

        FileDownloader.getImpl().pause(getIdForKey(key));
        // Sub keys come from ContentDownloadTask, so pausing a parent also pauses each of its sub
        // downloads.
        for (String subKey : ContentDownloadTask.getSubKeys(key)) {
            FileDownloader.getImpl().pause(getIdForKey(subKey));
        }

        // True only when the key was pooled, whether or not the library had a running task for it.
        return downloadTask != null;
    }

    @Override
    public void remove(@NonNull String key, boolean clearFiles, boolean stopDownload) {
        log(key, clearFiles, stopDownload);

        // The queue entry is removed first, passing false for removePrepare. Then listeners get
        // onCancelled, the library record is cleared and the files are deleted, first for the key
        // and then for each sub key.
        mDownloadsQueue.remove(key, stopDownload, false);

        final IDownloadTask downloadTask = mDownloadTasksPool.getTask(key);
        if (downloadTask != null) onCancelled(downloadTask);
        cancelTask(key);
        mDownloadStorageHandler.deleteFile(key, clearFiles);

        // also cancel sub tasks and delete their files
        for (String subKey : ContentDownloadTask.getSubKeys(key)) {
            cancelTask(subKey);
            mDownloadStorageHandler.deleteFile(subKey, clearFiles);
        }

        ContentDownloadTask.removeKeyFilesSuffixes(key);
    }

    @Override
    public void cancelTask(String key) {
        log(key);
        final int id = getIdForKey(key);
        // The path passed here is generated again from the key by the storage handler, not read
        // from the library task.
        FileDownloader.getImpl().clear(id, generatePath(key));
    }

    @Override
    public boolean isFilesOK(@NonNull String key, boolean isEncrypted) {
        return mDownloadStorageHandler.isFilesOK(key, isEncrypted);
    }

    @Override
    public void stopAndClearQueue() {
        log();
        mDownloadsQueue.clear();
        // Drops all task records the library holds, then leaves foreground and removes the
        // notification.
        FileDownloader.getImpl().clearAllTaskData();
        FileDownloader.getImpl().stopForeground(true);
    }

    @Override
    public void pauseAll() {
        log();
        // Only the queue's active task is paused here, together with its sub downloads through
        // pause.
        final IDownloadTask downloadTask = mDownloadTasksPool.getTask(mDownloadsQueue.getActiveTaskKey());
        if (downloadTask != null) pause(downloadTask.getKey());
    }

    @Override
    public void resumeAll() {
        log(mDownloadsQueue.getFirstPausedTaskKey());
        final IDownloadTask firstPausedTask = mDownloadTasksPool.getTask(mDownloadsQueue.getFirstPausedTaskKey());
        // The first paused task is resumed on its own before the queue's resumeAll runs.
        if (firstPausedTask != null) resume(firstPausedTask);
        mDownloadsQueue.resumeAll();
    }

    @Override
    public void showPausedTask(String parentKey) {
        log(parentKey);
        final IDownloadTask downloadTask = mDownloadTasksPool.getTask(parentKey);
        // A key that is not pooled shows no paused notification.
        if (downloadTask == null) return;
        if (mForegroundNotificationCenter != null) {
            mForegroundNotificationCenter.showPausedNotification(downloadTask);
        }
    }

    @Override
    public void hidePausedTask() {
        log();
        if (mForegroundNotificationCenter != null) {
            mForegroundNotificationCenter.hidePausedNotification();
        }
    }

    @Override
    public void cancelAllNotifications() {
        log();
        if (mForegroundNotificationCenter != null) mForegroundNotificationCenter.cancelAll();
    }

    @Override
    protected void started(BaseDownloadTask task) {
        log(task);
        // Sub tasks report under their own key, but the notification follows the parent key when
        // there is one.
        final IDownloadTask downloadTask = getOrGenerateDownloadTask(task);
        downloadTask.onStart(downloadTask.getKey(), downloadTask);

        startForeground(downloadTask.getParentKey() != null ?
                downloadTask.getParentKey() : downloadTask.getKey());
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        // ignored
    }

    @Override
    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        final int progress = getDownloadProgressPercent(soFarBytes, totalBytes);
        final IDownloadTask downloadTask = getOrGenerateDownloadTask(task);
        downloadTask.setProgress(progress);
        downloadTask.setSizeInBytes(totalBytes);
        downloadTask.onProgress(downloadTask);

        // Retried on every progress event until a notification is actually posted, so a start that
        // found no notification is made up once the center provides one.
        if (!mIsOnForeground) {
            startForeground(downloadTask.getParentKey() != null ?
                    downloadTask.getParentKey() : downloadTask.getKey());
        }
    }


    @Override
    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        log(task, soFarBytes, totalBytes);

        final int progress = getDownloadProgressPercent(soFarBytes, totalBytes);
        final IDownloadTask downloadTask = getOrGenerateDownloadTask(task);

        // INVALID_STATUS means the library holds no record for the id, so listeners see a cancel
        // rather than a pause.
        final int currentStatus = FileDownloader.getImpl().getStatus(task.getId(), null);
        if (currentStatus == FileDownloadStatus.INVALID_STATUS) {
            onCancelled(downloadTask);
        } else {
            paused(downloadTask, progress);
        }
    }

    private void paused(IDownloadTask downloadTask, int progress) {
        log(downloadTask, progress);
        downloadTask.setProgress(progress);
        downloadTask.onPaused(downloadTask.getKey(), downloadTask);
        // Passes false so the notification is not removed here, except on KitKat and lower, where
        // stopForeground removes it anyway.
        stopForeground(false);
    }

    @Override
    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        log(task, soFarBytes, totalBytes);
        final int progress = getDownloadProgressPercent(soFarBytes, totalBytes);
        pending(getOrGenerateDownloadTask(task), progress);
    }

    /**
     * Static because it touches only the given task. Both the library callback and onQueueChange
     * use it, the latter with the task's stored progress.
     */
    private static void pending(IDownloadTask downloadTask, int progress) {
        log(downloadTask, progress);
        downloadTask.setProgress(progress);
        downloadTask.onPending(downloadTask);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        log(task);
        final IDownloadTask downloadTask = getOrGenerateDownloadTask(task);
        // Progress is forced to 100 rather than derived from bytes, and the size comes from the
        // library's large-file total.
        downloadTask.setProgress(100);
        downloadTask.setSizeInBytes(task.getLargeFileTotalBytes());
        downloadTask.onCompleted(downloadTask);

        // keep foreground while the parent still has sub tasks to load
        if (!downloadTask.hasParentTask() || !downloadTask.getParentTask().hasTask()) {
            stopForeground(true);
        }
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        log(task, e);
        final IDownloadTask downloadTask = getOrGenerateDownloadTask(task);
        // The throwable is mapped to a DownloadErrorType by the error dispatcher.
        downloadTask.onFailed(downloadTask, getErrorType(e));
        stopForeground(true);
    }

    /**
     * Used by remove for a pooled task, and by paused when the library has no record of the id; it
     * ends foreground and removes the notification.
     */
    protected void onCancelled(IDownloadTask downloadTask) {
        log(downloadTask);
        downloadTask.onCancelled(downloadTask.getKey(), downloadTask);
        stopForeground(true);
    }

    @Override
    public boolean updateStatusForItem(String key, @NonNull DownloadTaskListener listener) {
        // Queue state wins over library state: active or waiting reports pending, and queue-paused
        // reports paused, each only when the key is pooled. Otherwise the library is asked.
        if (mDownloadsQueue.isActive(key) || mDownloadsQueue.isWaiting(key)) {
            final IDownloadTask task = mDownloadTasksPool.getTask(key);
            if (task != null) {
                listener.onPending(task);
                return true;
            }
        }
        if (mDownloadsQueue.isPaused(key)) {
            final IDownloadTask task = mDownloadTasksPool.getTask(key);
            if (task != null) {
                listener.onPaused(key, task);
                return true;
            }
        }

        // The key's own id is tried first, then each sub key's id until one has a running library
        // task; the first match stands for the whole item.
        BaseDownloadTask.IRunningTask downloadTask = FileDownloadList.getImpl().get(getIdForKey(key));
        if (downloadTask == null) {
            for (String subKey : ContentDownloadTask.getSubKeys(key)) {
                downloadTask = FileDownloadList.getImpl().get(getIdForKey(subKey));
                if (downloadTask != null) {
                    break;
                }
            }
        }

        if (downloadTask != null) {
            final BaseDownloadTask baseDownloadTask = downloadTask.getOrigin();
            final byte status = baseDownloadTask.getStatus();
            // Size and progress are written onto the parent when there is one. For example, a sub
            // download at 300 of 1200 bytes sets its parent to 25 percent.
            IDownloadTask task = getOrGenerateDownloadTask(baseDownloadTask);
            if (task.hasParentTask()) {
                task = task.getParentTask();
            }
            task.setSizeInBytes(baseDownloadTask.getLargeFileTotalBytes());
            task.setProgress(getDownloadProgressPercent(baseDownloadTask.getLargeFileSoFarBytes(),
                    baseDownloadTask.getLargeFileTotalBytes()));

            // Statuses not listed fall to default and still return true with no listener call.
            // False comes only from INVALID_STATUS or from finding no running task.
            switch (status) {
                case FileDownloadStatus.started:
                    listener.onStart(key, task);
                    // then reported as progress too
                case FileDownloadStatus.pending:
                case FileDownloadStatus.connected:
                case FileDownloadStatus.progress:
                case FileDownloadStatus.retry:
                case FileDownloadStatus.warn:
                case FileDownloadStatus.toLaunchPool:
                case FileDownloadStatus.toFileDownloadService:
                    listener.onProgress(task);
                    break;

                case FileDownloadStatus.completed:
                case FileDownloadStatus.blockComplete:
                    listener.onCompleted(task);
                    break;

                case FileDownloadStatus.paused:
                    listener.onPaused(key, task);
                    break;

                case FileDownloadStatus.error:
                    listener.onFailed(task, getErrorType(baseDownloadTask.getErrorCause()));
                    break;

                case FileDownloadStatus.INVALID_STATUS:
                    return false;

                default:
                    break;
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    @NonNull
    public String generatePath(@NonNull String key) {
        return mDownloadStorageHandler.generatePath(key);
    }

    @Override
    public boolean isGeneratedPathOnSdCard() {
        return mDownloadStorageHandler.isGeneratedPathOnSdCard();
    }

    /**
     * No-op when already in foreground, when no notification center is set, or when the center
     * returns no notification for the key.
     */
    private void startForeground(String key) {
        log(key, mIsOnForeground);
        if (mIsOnForeground) {
            return;
        }

        if (mForegroundNotificationCenter != null) {
            final Notification notification = mForegroundNotificationCenter.getForegroundNotification(key);
            if (notification != null) {
                FileDownloader.getImpl().startForeground(mForegroundNotificationCenter.getForegroundNotificationId(),
                        notification);
                mIsOnForeground = true;
            }
        }
    }

    private void stopForeground(boolean removeNotification) {
        log(removeNotification);
        mIsOnForeground = false;
        // On KitKat and lower the notification is always removed, whatever the caller asked.
        removeNotification = removeNotification || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
        FileDownloader.getImpl().stopForeground(removeNotification);
    }

    /**
     * Ids come from the map filled at load, else from the pooled task's URL and path the way the
     * library makes them, else from the key's hash.
     */
    private int getIdForKey(@NonNull String key) {
        // A pooled key that load never stored gets the same id the library makes from its URL and
        // path. An unknown key falls back to its String hashCode, which need not match any library
        // task.
        final Integer id = IDS.get(key);
        if (id != null) return id;
        final IDownloadTask task = mDownloadTasksPool.getTask(key);
        return task != null ? FileDownloadUtils.generateId(task.getUrl(), task.getPath()) : key.hashCode();
    }

    private static int getDownloadProgressPercent(long soFarBytes, long totalBytes) {
        // Bytes below 0 count as 0 and a total below 1 counts as 1; the result is truncated and
        // capped at 100. So 250 of 1000 gives 25, 999 of 1000 gives 99, 5 of a total of -1 gives
        // 500 and then 100, and 0 of 0 gives 0.
        return (int) Math.min(Math.max(soFarBytes, 0) / (double) Math.max(totalBytes, 1) * 100, 100);
    }

    /**
     * Looks the task up by its tagged key. On a miss it builds a FileDownloadTask from that key,
     * which this method does not put into the pool.
     */
    private IDownloadTask getOrGenerateDownloadTask(@NonNull BaseDownloadTask task) {
        // The key was stored under TAG_KEY by load. A generated task takes its path from the
        // storage handler rather than from the library task, and each miss builds a new object.
        final String key = (String) task.getTag(TAG_KEY);
        final IDownloadTask downloadTask = mDownloadTasksPool.getTask(key);
        return downloadTask == null ?
                new FileDownloadTask(key, task.getUrl(), generatePath(key),
                        isGeneratedPathOnSdCard(), mDownloadTasksPool, mDownloadsQueue) : downloadTask;
    }

    @Override
    public boolean requestStatus(String key, DownloadTaskListener listener) {
        // Same lookup and result as updateStatusForItem.
        return updateStatusForItem(key, listener);
    }

    @Override
    public void onQueueChange(@Nullable String key, int type, Collection<String> pending, Collection<String> paused) {
        log(key, type, pending, paused);

        // Paused keys are handled before pending ones, and keys not in the pool are skipped. Each
        // paused key also ends foreground while keeping the notification.
        for (String pausedKey : paused) {
            final IDownloadTask task = mDownloadTasksPool.getTask(pausedKey);
            if (task != null) {
                paused(task, task.getProgress());
            }
        }

        for (String pendingKey : pending) {
            final IDownloadTask task = mDownloadTasksPool.getTask(pendingKey);
            if (task != null) {
                pending(task, task.getProgress());
            }
        }
    }

    @Override
    public void onQueueAdded(IDownloadTask downloadTask, @Nullable String activeKey, int waitingKeysCount) {
        // do nothing
    }

    /**
     * All log calls in this class end here and do nothing.
     */
    private static void log(Object... args) {
        // logging is disabled
    }
}
