/*
 * Downloads one video for offline viewing and keeps a catalog of offline entries keyed by content
 * key. init stores the session and signing keys, then fetches the video and version info in the
 * background; initContents and initRpcContext request the downloadable content and report the
 * result to the DownloadCallback on the UI thread. start marks the key in the downloads queue's
 * prepare set and then either begins a new download, resumes an existing one or reports the file
 * as ready. Per-key listeners, notification listeners and offline-file change listeners are called
 * as entries start, pause, fail, get removed or finish, and the main task listener handles task
 * events.
 */
package ru.valvonex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.stream.FileDownloadRandomAccessFile;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.zalnerio.jsonrpc.JSONRPCException;
import org.json.JSONException;

import ru.valvonex.auth.UserControllerImpl;
import ru.valvonex.download.offlinecatalog.IOfflineCatalogManager;
import ru.valvonex.download.offlinecatalog.OfflineCatalogManager;
import ru.valvonex.download.process.DownloadsQueue;
import ru.valvonex.download.process.FilesDownloadProcessHandler;
import ru.valvonex.download.process.IDownloadsQueue;
import ru.valvonex.download.process.IFileDownloadProcessHandler;
import ru.valvonex.download.task.ContentDownloadTask;
import ru.valvonex.download.task.DownloadTaskListener;
import ru.valvonex.download.task.DownloadTaskPool;
import ru.valvonex.download.task.DownloadTaskPoolImpl;
import ru.valvonex.logging.L;
import ru.valvonex.mapi.AbTestsManager;
import ru.valvonex.mapi.RequestRetrier;
import ru.valvonex.mapi.Requester;
import ru.valvonex.mapi.light.BaseIviJsonRpc;
import ru.valvonex.mapi.light.IviJsonRpc;
import ru.valvonex.mapi.light.RpcContextFactory;
import ru.valvonex.mapping.Copier;
import ru.valvonex.models.DownloadErrorType;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.content.FilmSerialCardContent;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.format.DashAdaptive;
import ru.valvonex.models.format.DashWidevineAdaptive;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.format.Widevine;
import ru.valvonex.models.player.settings.PlayerSettings;
import ru.valvonex.models.response.ErrorObject;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.player.adapter.MediaAdapterRegistry;
import ru.valvonex.player.settings.ContentSettingsController;
import ru.valvonex.sdk.download.ContentDownloadEventListener;
import ru.valvonex.sdk.download.DownloadEventListener;
import ru.valvonex.sdk.download.DownloadJob;
import ru.valvonex.sdk.download.DownloadPermissionManager;
import ru.valvonex.sdk.download.DownloadsQueueListener;
import ru.valvonex.sdk.download.ForegroundNotificationCenter;
import ru.valvonex.sdk.download.error.DownloadErrorDispatcher;
import ru.valvonex.sdk.download.error.DownloadManagerException;
import ru.valvonex.sdk.download.error.EmptyDownloadUrlException;
import ru.valvonex.sdk.download.error.EmptyVideoInfoException;
import ru.valvonex.sdk.download.error.NoInternetConnectionException;
import ru.valvonex.sdk.download.model.DownloadedFileInfo;
import ru.valvonex.sdk.download.model.DownloadedMediaFile;
import ru.valvonex.sdk.download.model.IviDownloadErrorType;
import ru.valvonex.sdk.download.quality.DownloadQualityResolver;
import ru.valvonex.sdk.download.storage.DownloadStorageHandler;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.PreferencesManager;
import ru.valvonex.tools.RequestSignatureKeysHolder;
import ru.valvonex.tools.secure.CryptTools;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.DeviceUtils;
import ru.valvonex.utils.ThreadUtils;
import ru.valvonex.utils.Transform;

public class DefaultDownloadJob implements DownloadJob {

    /**
     * Passed to ContentSettingsController.select as the exclusion list when a media file is picked
     * for download.
     */
    private static final Class<? extends MediaFormat>[] EXCLUDED_TO_DOWNLOAD = new Class[]{
            DashWidevineAdaptive.class,
            DashAdaptive.class,
            Widevine.class
    };

    private static final boolean DEBUG = false;
    /**
     * Content key to the listeners registered through addDownloadListener. The map is concurrent
     * and each value set is synchronized, so events can be sent from other threads.
     */
    private final Map<String, Set<ContentDownloadEventListener>> mDownloadListeners;
    private final Collection<DownloadEventListener> mNotificationListeners;
    /**
     * The shared task pool is handed to the queue, the process handler and every
     * ContentDownloadTask, so all of them see the same tasks.
     */
    private final DownloadTaskPool mDownloadTaskPool = DownloadTaskPoolImpl.getInstance();
    /**
     * Holds the prepare-download keys. checkDownloads adds a key, and startDownload goes ahead
     * only while the key is present and removes it, so each mark allows one fresh start.
     */
    private final IDownloadsQueue mDownloadsQueue = new DownloadsQueue(mDownloadTaskPool);
    private final Collection<OfflineFileChangeListener> mOfflineFileChangeListeners;
    /**
     * Built in the constructor around the shared pool and queue. Pause, resume, remove and status
     * requests are all sent to it.
     */
    private final IFileDownloadProcessHandler mDownloadManager;
    /**
     * Offline entries by key. The download state (downloaded, error, paused, quality, progress) is
     * read from here and written back with putOrUpdate.
     */
    private final IOfflineCatalogManager mOfflineCatalogManager = OfflineCatalogManager.INSTANCE;
    private final Transform<OfflineFile, DownloadedFileInfo> mOfflineFileMapper = new OfflineFileMapper();
    private final Transform<MediaFile[], DownloadedMediaFile[]> mMediaFileMapper = new MediaFileMapper();
    /**
     * Attached to every task that startDownload creates. It holds references to the listener
     * collections and the catalog, so those must exist before it is built.
     */
    private final DownloadTaskListener mMainEventListener;
    private int mAppVersion;
    private VideoRequestRetriever mRequestRetriever;
    private DownloadCallback mDownloadCallback;
    /**
     * Set by initContents when the background request returns a video. Until then getContentKey
     * returns null.
     */
    private Video mVideo;
    private RpcContext mRpcContext;
    /**
     * Filled by initRpcContext from the content-download request, or rebuilt from a catalog entry
     * by resumeDownload. startDownload reports EmptyVideoInfoException while it is null.
     */
    private VideoFull mSelectedContent;
    private String mSession;

    public DefaultDownloadJob(@NonNull DownloadQualityResolver qualityResolver,
                              @NonNull DownloadErrorDispatcher errorResolver,
                              @NonNull DownloadStorageHandler storageHandler) {
        // Each SDK-facing strategy is wrapped in an adapter because the process handler takes the
        // internal interfaces.
        final DownloadQualityResolverAdapter downloadQualityResolver = new DownloadQualityResolverAdapter(qualityResolver);
        final DownloadErrorDispatcherAdapter errorDispatcher = new DownloadErrorDispatcherAdapter(errorResolver);
        final DownloadStorageHandlerAdapter downloadStorageHandler = new DownloadStorageHandlerAdapter(storageHandler);
        mDownloadManager = new FilesDownloadProcessHandler(mDownloadTaskPool,
                errorDispatcher,
                downloadQualityResolver,
                mDownloadsQueue);
        mDownloadManager.setDownloadStorageHandler(downloadStorageHandler);
        // The listener collections are created before mMainEventListener, which receives them by
        // reference.
        mDownloadListeners = new ConcurrentHashMap<>();
        mNotificationListeners = Collections.synchronizedSet(new HashSet<>());
        mOfflineFileChangeListeners = Collections.synchronizedSet(new HashSet<>());
        mMainEventListener = new DownloadJobEventListenerImpl(mDownloadListeners,
                mNotificationListeners,
                mOfflineCatalogManager,
                this,
                mOfflineFileMapper);
        // Runs at construction, before init, so mVideo is still null. getContentKey then returns
        // null and resumeDownload only asks the process handler to resume, never starting a fresh
        // download.
        resumeAllNotDownloadedTasks();
    }

    @Override
    public void setConnectTypeWifi(boolean isWifi) {
        mDownloadManager.setConnectTypeWiFi(isWifi);
    }

    @Override
    public DownloadedFileInfo getDownloadFileInfo(@NonNull String key) {
        final OfflineFile offlineFile = mOfflineCatalogManager.get(key);
        return mOfflineFileMapper.transform(offlineFile);
    }

    @Override
    public void initContext(@NonNull Context context) {
        // Turns off FileDownloader logging and initializes the library with random-access-file
        // output streams. Downloads go through FileDownloader after this call.
        FileDownloadLog.NEED_LOG = false;
        FileDownloader.init(context,
                new DownloadMgrInitialParams.InitCustomMaker()
                        .outputStreamCreator(new FileDownloadRandomAccessFile.Creator()));
    }

    @Override
    public void init(int appVersion,
                     @NonNull String session,
                     int videoId,
                     @NonNull String signatureKey,
                     @NonNull String signatureKey1,
                     @NonNull String signatureKey2,
                     @NonNull DownloadCallback downloadCallback) {
        // Stores the session and app version, which later feed the RPC context and the DASH task
        // parameters.
        mAppVersion = appVersion;
        mDownloadCallback = downloadCallback;
        mSession = session;
        // Publishes the session and app version as global SDK and permission state, which
        // DownloadPermissionManager later uses to apply per-user limits.
        IviSdk.setCurrentSession(mSession);
        IviSdk.setAppVersion(mAppVersion);
        DownloadPermissionManager.setCurrentUser(mSession);
        mRequestRetriever = new VideoRequestRetriever(mAppVersion,
                videoId,
                mSession,
                signatureKey,
                signatureKey1,
                signatureKey2);

        // The keys are registered here for the content-download request, and the retriever
        // registers them again on each attempt.
        RequestSignatureKeysHolder.registerKeys(appVersion,
                signatureKey,
                signatureKey1,
                signatureKey2);

        // When the retriever finishes, initContents receives the video (possibly null) and the
        // error container.
        mRequestRetriever.startAsync((video, requestRetrierErrorContainer) -> initContents(video, requestRetrierErrorContainer));
    }

    @Override
    public void start(@NonNull IviPlayerQuality quality) {
        // Converts the SDK quality to ContentQuality and runs the catalog check on the UI thread.
        ThreadUtils.runOnUiThread(() -> checkDownloads(IviPlayerQualityConverter.fromSdk(quality)));
    }

    @Override
    public void pauseAll() {
        // The prepare keys are read before pausing. Only those keys receive onPaused from this
        // method.
        final String[] keys = mDownloadsQueue.getPrepareDownloadKey();
        mDownloadManager.pauseAll();
        for (String key : keys) {
            notifyPaused(key);
        }
    }

    @Override
    public boolean resumeDownload(@NonNull String key) {
        final OfflineFile offlineFile = mOfflineCatalogManager.get(key);
        // A missing entry or an entry marked as errored is not resumed and returns false. Setting
        // the error type to NONE through setOfflineFileException clears the flag, so a resume can
        // then succeed.
        if (offlineFile == null || offlineFile.isError) {
            return false;
        }

        resumeDownload(offlineFile, key);

        return true;
    }

    @Override
    public void remove(@NonNull String key) {
        final OfflineFile offlineFile = mOfflineCatalogManager.get(key);
        // When the key has no catalog entry, the removal is done as if the file were on the SD
        // card.
        final boolean isOnSDCard = offlineFile == null || offlineFile.isOnSdCard;
        remove(key, isOnSDCard);
    }

    @Override
    public void removeAll() {
        // The whole catalog is cleared and then the handler's queue is stopped. Per-key listeners
        // get no onCancelled here; only change listeners hear onOfflineFilesCleared.
        mOfflineCatalogManager.removeAll();
        mDownloadManager.stopAndClearQueue();
        for (final OfflineFileChangeListener listener : mOfflineFileChangeListeners) {
            if (listener != null) {
                listener.onOfflineFilesCleared();
            }
        }
    }

    @Override
    public void setOfflineFileException(@NonNull String key, @NonNull IviDownloadErrorType errorType) {
        OfflineFile offlineFile = mOfflineCatalogManager.get(key);
        if (offlineFile != null) {
            // Maps the SDK enum to the internal one by constant name. valueOf throws
            // IllegalArgumentException if no constant has the same name.
            offlineFile.lastExceptionType = DownloadErrorType.valueOf(errorType.name());
            // NONE clears the error flag and any other type sets it, which decides whether
            // resumeDownload(String) is allowed.
            offlineFile.isError = offlineFile.lastExceptionType != DownloadErrorType.NONE;
            mOfflineCatalogManager.putOrUpdate(offlineFile.getKey(), offlineFile, true);
        }
    }

    @Override
    public void setForegroundNotificationCenter(@NonNull ForegroundNotificationCenter notificationCenter) {
        final ForegroundNotificationAdapter foregroundNotificationCenter = new ForegroundNotificationAdapter(notificationCenter);
        mDownloadManager.setForegroundNotificationCenter(foregroundNotificationCenter);
    }

    @Override
    public void resumeAll() {
        mDownloadManager.resumeAll();
    }

    /**
     * Resumes every entry not yet downloaded, errored ones included, unlike the public
     * resumeDownload, which refuses errored entries.
     */
    private void resumeAllNotDownloadedTasks() {
        if (mOfflineCatalogManager != null) {
            List<OfflineFile> offlineFiles = mOfflineCatalogManager.getAllOfflineFiles();
            if (offlineFiles != null && !offlineFiles.isEmpty()) {
                for (OfflineFile offlineFile : offlineFiles) {
                    if (!offlineFile.isDownloaded) {
                        resumeDownload(offlineFile, offlineFile.getKey());
                    }
                }
            }
        }
    }

    @Override
    public void addDownloadListener(String key, ContentDownloadEventListener listener) {
        if (mOfflineCatalogManager != null) {
            // The listener is registered before the status request, so events the handler sends
            // while answering also reach it.
            addListenerInternal(key, listener);
            DownloadEventListenerAdapter eventListener = new DownloadEventListenerAdapter(listener);
            // A false result means the handler is not tracking this key, so the stored catalog
            // state is sent to the listener instead.
            boolean isRequestForRelevantCurrentKey = mDownloadManager.requestStatus(key, eventListener);
            if (!isRequestForRelevantCurrentKey) {
                final OfflineFile offlineFile = mOfflineCatalogManager.get(key);
                if (offlineFile != null) {
                    // Downloaded entries without an error get onFileReady. Errored entries with a
                    // real error type get onError with a generic DownloadManagerException, and
                    // other states get no event.
                    if (offlineFile.isDownloaded && !offlineFile.isError) {
                        listener.onFileReady(mOfflineFileMapper.transform(offlineFile));
                    } else if (offlineFile.isError && offlineFile.lastExceptionType != DownloadErrorType.NONE) {
                        DownloadErrorType errorType = offlineFile.lastExceptionType;
                        listener.onError(key, IviDownloadErrorType.valueOf(errorType.name()), new DownloadManagerException());
                    }
                }
            }
        }
    }

    @Override
    public void removeDownloadListener(@NonNull String key, @NonNull ContentDownloadEventListener listener) {
        // Removes the listener from every key's set, not only from the given key. Sets left empty
        // stay in the map.
        for (Set<ContentDownloadEventListener> eventListeners : mDownloadListeners.values()) {
            if (eventListeners != null) {
                eventListeners.remove(listener);
            }
        }
    }

    @Override
    public void addNotificationListener(@NonNull DownloadEventListener notificationListener) {
        mNotificationListeners.add(notificationListener);
    }

    @Override
    public void removeNotificationListener(@NonNull DownloadEventListener notificationListener) {
        mNotificationListeners.remove(notificationListener);
    }

    @Override
    public void addDownloadsQueueListener(@NonNull DownloadsQueueListener queueListener) {
        final DownloadsQueueListenerAdapter listener = new DownloadsQueueListenerAdapter(queueListener);
        mDownloadsQueue.addQueueListener(listener);
    }

    @Override
    public void removeDownloadsQueueListener(@NonNull DownloadsQueueListener queueListener) {
        final DownloadsQueueListenerAdapter listener = new DownloadsQueueListenerAdapter(queueListener);
        mDownloadsQueue.removeQueueListener(listener);
    }

    @Override
    public void addOfflineFileChangeListener(@NonNull OfflineFileChangeListener listener) {
        mOfflineFileChangeListeners.add(listener);
    }

    @Override
    public void removeOfflineFileChangeListener(@NonNull OfflineFileChangeListener listener) {
        mOfflineFileChangeListeners.remove(listener);
    }

    @Nullable
    @Override
    public String getContentKey() {
        // Null until init's background request has produced a video.
        return mVideo != null ? OfflineFile.getKey(mVideo) : null;
    }

    /**
     * Removes the key from the prepare set first so that a start still pending for it does not go
     * ahead. The files, the catalog entry and the pool task are then removed before listeners hear
     * onCancelled and onOfflineFileRemoved.
     */
    public void remove(@NonNull String key, boolean isOnSdCard) {
        mDownloadsQueue.removePrepareDownloadKey(key);
        mDownloadManager.remove(key, isOnSdCard, true);
        mOfflineCatalogManager.remove(key);
        mDownloadTaskPool.removeTask(key);
        notifyRemoved(key);

        for (final OfflineFileChangeListener listener : mOfflineFileChangeListeners) {
            if (listener != null) {
                listener.onOfflineFileRemoved(key);
            }
        }
    }

    /**
     * Three cases. With no catalog entry the key is marked, onStart is sent and a new download
     * starts. With a downloaded entry only onFileReady is sent. Otherwise the key is marked and
     * resumeDownload either resumes the task or rebuilds the content and starts again.
     */
    private void checkDownloads(@NonNull ContentQuality quality) {
        final String key = OfflineFile.getKey(mVideo);
        final OfflineFile offlineFile = mOfflineCatalogManager.get(key);

        if (offlineFile == null) {
            // Marking comes before startDownload because startDownload returns at once for an
            // unmarked key.
            mDownloadsQueue.putPrepareDownloadKey(key);
            notifyStartLoad(key);
            startDownload(quality);
            return;
        }

        if (offlineFile.isDownloaded) {
            // Only listeners already registered hear onFileReady, and no task is created.
            final Set<ContentDownloadEventListener> listeners = mDownloadListeners.get(key);
            if (listeners != null) {
                for (ContentDownloadEventListener listener : listeners) {
                    listener.onFileReady(mOfflineFileMapper.transform(offlineFile));
                }
            }
        } else {
            mDownloadsQueue.putPrepareDownloadKey(key);
            resumeDownload(offlineFile, key);
        }
    }

    private void startDownload(@NonNull ContentQuality quality) {
        final String key = OfflineFile.getKey(mVideo);

        // Returns early for an unmarked key, which happens after remove or after a start has
        // already used the mark.
        if (!mDownloadsQueue.containsPrepareDownloadKey(key)) {
            return;
        }

        mDownloadsQueue.removePrepareDownloadKey(key);

        final EventBus eventBus = EventBus.getInst();
        final Context context = eventBus != null ? eventBus.getApplicationContext() : null;
        // Preferences named drmkeys are opened through CryptTools and later passed to the DASH
        // task. The context is null when EventBus has no instance.
        final SharedPreferences sharedPreferences = CryptTools.getSharedPreferences(context, "drmkeys");

        // A null value means neither initRpcContext nor a catalog rebuild has provided content, so
        // the user hears EmptyVideoInfoException.
        VideoFull selectedContent = mSelectedContent;
        if (selectedContent == null) {
            notifyError(key, new EmptyVideoInfoException());
            return;
        }

        // A new catalog entry is built from the selected content, the video, the RPC context and
        // the requested quality.
        final OfflineFile offlineFile = new OfflineFile(selectedContent,
                mVideo,
                mRpcContext,
                quality,
                null,
                null,
                false);

        final Localization[] files = offlineFile.localizations;
        // The source is chosen from the content's files, localizations and subtitles at the
        // entry's quality, with the formats in EXCLUDED_TO_DOWNLOAD left out.
        final ContentSettingsController.ContentSource contentSource = getContentSourceForDownload(selectedContent.files,
                files,
                selectedContent.subtitles,
                offlineFile.quality);
        final MediaFile mediaFile = contentSource == null ? null : contentSource.MediaFile;
        if (mediaFile == null) {
            notifyError(key, new EmptyDownloadUrlException());
            return;
        }
        // Keeps a URL already set by the OfflineFile constructor and otherwise uses the chosen
        // media file's URL.
        String url = (offlineFile.url == null ? mediaFile.url : offlineFile.url);
        offlineFile.url = url;
        // The entry keeps only the chosen file, as a one-element array, and the first localization
        // points to the same array.
        offlineFile.files = new MediaFile[]{Copier.cloneObject(mediaFile, MediaFile.class)};
        offlineFile.isPaused = false;
        if (!ArrayUtils.isEmpty(offlineFile.localizations)) {
            offlineFile.localizations[0].files = offlineFile.files;
        } else {
            // Subtitles are cleared when there are no localizations, but a subtitle file picked
            // with the source still replaces them below.
            offlineFile.subtitles = null;
        }

        if (contentSource.SubtitlesFile != null) {
            offlineFile.subtitles = new SubtitlesFile[]{contentSource.SubtitlesFile};
        }

        mOfflineCatalogManager.notifySubscriptionUpdated(UserControllerImpl.getInstance().getCurrentUser());
        // The entry must be stored before notifyStartLoad, which looks it up by key to reset its
        // error state.
        mOfflineCatalogManager.putOrUpdate(key, offlineFile, true);
        final boolean onSdCard = mDownloadManager.isGeneratedPathOnSdCard();
        ContentDownloadTask downloadTask;
        // DASH Widevine files get a task that also carries the content id, session, DRM asset id
        // and key preferences. Every other format gets the MP4 task.
        if (MediaFormat.isDashWidevine(mediaFile.getContentFormatName())) {
            downloadTask = ContentDownloadTask.getForDash(key,
                    url,
                    onSdCard,
                    offlineFile.id,
                    mAppVersion,
                    mSession,
                    mediaFile.mdrm_asset_id,
                    sharedPreferences,
                    offlineFile.subtitles,
                    mDownloadManager,
                    mDownloadTaskPool,
                    mDownloadsQueue);
        } else {
            downloadTask = ContentDownloadTask.getForMp4(key,
                    url,
                    onSdCard,
                    offlineFile.subtitles,
                    mDownloadManager,
                    mDownloadTaskPool,
                    mDownloadsQueue);
        }
        // Progress and size are taken from the new entry, so the task starts from whatever the
        // OfflineFile constructor set.
        downloadTask.setProgress(offlineFile.downloadProgress);
        downloadTask.setSizeInBytes(offlineFile.bytes());
        downloadTask.addListener(mMainEventListener);

        // User-specific limits are applied to the entry before the task starts loading.
        DownloadPermissionManager.applyOfflineFileLimitationsForCurrentUser(mVideo, offlineFile);

        // Sends onStart and resets the entry's error type to NONE, so a listener added later does
        // not replay an old error.
        notifyStartLoad(key);
        downloadTask.load();

        for (OfflineFileChangeListener listener : mOfflineFileChangeListeners) {
            if (listener != null) {
                listener.onOfflineFileAdded(key);
            }
        }
    }

    private void addListenerInternal(String key, ContentDownloadEventListener eventListener) {
        // Gets the key's set or creates one. The set is put back into the map after the add, which
        // also stores a newly created set.
        Set<ContentDownloadEventListener> eventListeners = mDownloadListeners.get(key);
        if (eventListeners == null) {
            eventListeners = Collections.synchronizedSet(new HashSet<>());
        }
        eventListeners.add(eventListener);
        mDownloadListeners.put(key, eventListeners);
    }

    private static ContentSettingsController.ContentSource getContentSourceForDownload(MediaFile[] videoFiles,
                                                                                       Localization[] localizations, SubtitlesFile[] subtitles, ContentQuality quality) {
        // Builds the selection logic with null collaborators and default player settings. The
        // preferred language is the short name of the first localization, or null when there are
        // none.
        final MediaAdapterRegistry registry = MediaAdapterRegistry.getInstance();
        final PlayerSettings playerSettings = new PlayerSettings(true);
        final String languageName = !ArrayUtils.isEmpty(localizations) ? localizations[0].lang_short_name : null;

        final ContentSettingsController logic = new ContentSettingsController(registry,
                null,
                null,
                null);

        return logic.select(playerSettings,
                videoFiles,
                localizations,
                subtitles,
                languageName,
                null, quality,
                false,
                EXCLUDED_TO_DOWNLOAD);
    }

    private void initContents(@Nullable Video video, @NonNull RequestRetrier.MapiErrorContainer requestRetrierErrorContainer) {
        // The version info comes from the retriever's last attempt and is null if that attempt
        // never got past the version request.
        VersionInfo versionInfo = mRequestRetriever.getVersionInfo();

        // A missing video or missing version info ends init with error code 5 and no further
        // requests.
        if (video == null || versionInfo == null) {
            callOnInitError(5);
            return;
        }

        mVideo = video;
        // The RPC setup performs a blocking request, so it runs through
        // ThreadUtils.tryRunWithDeadline instead of on the calling thread.
        ThreadUtils.tryRunWithDeadline(() -> initRpcContext(video, versionInfo));
    }

    private void initRpcContext(@NonNull final Video video, @NonNull final VersionInfo versionInfo) {
        // The context carries the app version, the session and the video id. The version info,
        // subsite id and content id are then copied onto it for the content-download request.
        mRpcContext = RpcContextFactory.create(mAppVersion,
                2182,
                923,
                0L,
                mSession,
                video.getId());
        mRpcContext.versionInfo = versionInfo;
        mRpcContext.actualAppVersion = mAppVersion;
        mRpcContext.actualSubsiteId = versionInfo.subsite_id;
        mRpcContext.contentid = video.id;

        final IviJsonRpc jsonRpc = BaseIviJsonRpc.getInstance(IviJsonRpc.class);

        try {
            // Signed with the keys registered for the context's base app version, which init and
            // the retriever registered earlier.
            mSelectedContent = jsonRpc.contentDownload(mRpcContext,
                    mRpcContext.contentid,
                    AbTestsManager.getInstance().getUserAbBucket(),
                    RequestSignatureKeysHolder.getKeys(mRpcContext.baseAppVersion));

            // On success the callback gets the content key and the selected content's files mapped
            // to the SDK model, on the UI thread.
            ThreadUtils.runOnUiThread(() -> mDownloadCallback.onInitSuccess(OfflineFile.getKey(video), mMediaFileMapper.transform(mSelectedContent.files)));
        } catch (JSONException e) {
            callOnInitError(5);
        } catch (JSONRPCException e) {
            // JSON-RPC errors give code 1. JSON, I/O and any other exceptions, including runtime
            // ones, give code 5.
            callOnInitError(1);
        } catch (IOException e) {
            callOnInitError(5);
        } catch (Exception e) {
            callOnInitError(5);
        }
    }

    /**
     * The download manager gets the first try. When it cannot resume the key of the video chosen in
     * init, the selected content is rebuilt from the catalog entry and a fresh download starts at
     * the stored quality. That start proceeds only if the key is in the prepare set.
     */
    private void resumeDownload(OfflineFile offlineFile, String key) {
        Assert.assertNotNull(offlineFile);
        Assert.assertNotNull(key);

        final boolean isResumed = mDownloadManager.resume(key);

        // Before init has produced a video, and for keys of other videos, only the handler's
        // resume is tried.
        if (!isResumed && key.equals(getContentKey())) {
            mSelectedContent = new VideoFull(offlineFile);
            startDownload(offlineFile.quality);
        }
    }

    /**
     * Overload for internal types. Used by notifyStartLoad to reset the stored error to NONE, and
     * does nothing when the key has no entry.
     */
    private void setOfflineFileException(@Nullable String key, @Nullable DownloadErrorType type) {
        OfflineFile offlineFile = mOfflineCatalogManager.get(key);

        if (offlineFile != null) {
            offlineFile.lastExceptionType = type;
            offlineFile.isError = offlineFile.lastExceptionType != DownloadErrorType.NONE;
            mOfflineCatalogManager.putOrUpdate(offlineFile.getKey(), offlineFile, true);
        }
    }

    private void notifyPaused(@NonNull String key) {
        final Set<ContentDownloadEventListener> listeners = mDownloadListeners.get(key);

        if (listeners != null) {
            for (ContentDownloadEventListener listener : listeners) {
                // Only per-key listeners of the paused key are told, with no extra payload.
                listener.onPaused(key, null);
            }
        }
    }

    private void notifyStartLoad(@NonNull String key) {
        // Clearing the stored error here means every start or restart also resets the entry's
        // error flag.
        setOfflineFileException(key, DownloadErrorType.NONE);

        final Set<ContentDownloadEventListener> listeners = mDownloadListeners.get(key);

        if (listeners != null) {
            for (ContentDownloadEventListener listener : listeners) {
                listener.onStart(key, null);
            }
        }
    }

    private void notifyRemoved(@NonNull String key) {
        final Set<ContentDownloadEventListener> listeners = mDownloadListeners.get(key);
        if (listeners != null) {
            for (ContentDownloadEventListener listener : listeners) {
                listener.onCancelled(key, null);
            }
        }
    }

    private void notifyError(@NonNull String key, @NonNull Exception e) {
        // Only NoInternetConnectionException becomes NETWORK_ERROR. The EmptyVideoInfoException
        // and EmptyDownloadUrlException sent from startDownload are reported as UNKNOWN.
        final IviDownloadErrorType errorType = e instanceof NoInternetConnectionException
                ? IviDownloadErrorType.NETWORK_ERROR
                : IviDownloadErrorType.UNKNOWN;
        final Set<ContentDownloadEventListener> listeners = mDownloadListeners.get(key);
        if (listeners != null) {
            for (final ContentDownloadEventListener listener : listeners) {
                listener.onError(key, errorType, e);
            }
        }
    }

    private void callOnInitError(int result) {
        // The callback always runs on the UI thread, whichever thread hit the error.
        ThreadUtils.runOnUiThread(() -> mDownloadCallback.onInitError(result));
    }

    /**
     * Fetches the video named in init. Each attempt refreshes subscription options, re-registers
     * the signing keys and stores the version info, which initContents reads once the result
     * arrives.
     */
    private static final class VideoRequestRetriever extends RequestRetrier<Video> {

        private final int mAppVersion;
        private final String mSession;
        private final int mContentId;
        private final String signatureKey;
        private final String signatureKey1;
        private final String signatureKey2;
        /**
         * Written during doTrying and read by initContents through getVersionInfo. It keeps the
         * value from the last attempt.
         */
        private VersionInfo mVersionInfo;

        private VideoRequestRetriever(int appVersion,
                                      int contentId,
                                      @NonNull String session,
                                      @NonNull String signatureKey,
                                      @NonNull String signatureKey1,
                                      @NonNull String signatureKey2) {
            mAppVersion = appVersion;
            mSession = session;
            mContentId = contentId;
            this.signatureKey = signatureKey;
            this.signatureKey1 = signatureKey1;
            this.signatureKey2 = signatureKey2;
        }

        @Override
        @NonNull
        protected Video doTrying(@NonNull MapiErrorContainer errorContainer) throws Exception {
            // Subscription options are stored on the user controller. Errors are only logged, and
            // a session error does not drop the user.
            UserControllerImpl.getInstance().setSubscriptionOptions(Requester.getSubscriptionOptions(mAppVersion, new ErrorListener() {
                @Override
                public void onError(MapiError mapiError, ErrorObject errorObject) {
                    L.e(mapiError, errorObject);
                }

                @Override
                public boolean needDropUserOnSessionError() {
                    return false;
                }
            }));
            RequestSignatureKeysHolder.registerKeys(mAppVersion,
                    this.signatureKey,
                    this.signatureKey1,
                    this.signatureKey2);
            mVersionInfo = IviPlayerRequester.getIviVersionInfo(mAppVersion,
                    DeviceUtils.getDeviceModel(),
                    PreferencesManager.getUid());

            // When the content is a video it is wrapped directly. Otherwise the first video of the
            // compilation is used, and an empty compilation returns null, which initContents
            // reports as error 5.
            final IContent iContent = Requester.getContentInfo(mAppVersion,
                    mContentId,
                    true,
                    false,
                    FilmSerialCardContent.class);
            if (iContent.isVideo()) {
                return new Video(iContent);
            } else {
                final Video[] videos = Requester.videosFromCompilation(mAppVersion,
                        mContentId,
                        -1,
                        0,
                        0,
                        false);
                if (!ArrayUtils.isEmpty(videos)) {
                    return videos[0];
                }
            }

            return null;
        }

        private VersionInfo getVersionInfo() {
            return mVersionInfo;
        }
    }
}
