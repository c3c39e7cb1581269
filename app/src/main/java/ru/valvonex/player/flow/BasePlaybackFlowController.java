/*
 * Coordinates playback for one player screen. Content comes in through initContent, stream data is
 * requested over the EventBus (or built locally for a downloaded file), and each accepted answer
 * becomes a PlaybackSessionController whose callbacks, errors and statistics are passed on to
 * listeners set by the host. Control runs initialize → initializeVideo → handleMessage (only
 * answers carrying the latest sender id) → initializeData → fireOnInitialized or
 * startPlaybackAfterInitialized → startPlayback, which rebuilds the media adapter, timed-text
 * controller, watcher and session. Shared state such as mRpcContext, mVideoFull, mInitializedData
 * and the start-position fields is cleared by reset(). mIsResumed, switched by the suspend/resume
 * pair, decides whether an existing session is started or rebuilt.
 */
package ru.valvonex.player.flow;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ru.valvonex.constants.AppConfiguration;
import ru.valvonex.constants.GrootConstants;
import ru.valvonex.framework.media.exoplayer.LimitedBandwidthMeter;
import ru.valvonex.logging.L;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.adv.Adv;
import ru.valvonex.models.adv.AdvBlockType;
import ru.valvonex.models.content.GrootContentContext;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.PixelAudit;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.content.Watermark;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.files.VideoUrl;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.format.DashAdaptive;
import ru.valvonex.models.format.DashWidevineAdaptive;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.player.settings.PlayerSettings;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.models.user.ICurrentUserProvider;
import ru.valvonex.player.adapter.ExoPlayerAdapter;
import ru.valvonex.player.adapter.MediaAdapterController;
import ru.valvonex.player.adapter.MediaAdapterRegistry;
import ru.valvonex.player.adapter.MediaPlayerProxy;
import ru.valvonex.player.adapter.RemotePlayerAdapterProvider;
import ru.valvonex.player.adapter.factory.PlayerCapabilitiesChecker;
import ru.valvonex.player.adv.AdvBlock;
import ru.valvonex.player.adv.MraidPlayer;
import ru.valvonex.player.adv.RpcAdvContextFactory;
import ru.valvonex.player.cast.RemoteDevice;
import ru.valvonex.player.cast.RemoteDeviceController;
import ru.valvonex.player.error.DrmError;
import ru.valvonex.player.error.LightServerError;
import ru.valvonex.player.error.PlayerError;
import ru.valvonex.player.event.LoadCastVideoEvent;
import ru.valvonex.player.event.statistics.EventWatch;
import ru.valvonex.player.model.AppData;
import ru.valvonex.player.model.HolderSettingsProvider;
import ru.valvonex.player.model.InitData;
import ru.valvonex.player.model.PlaybackProblems;
import ru.valvonex.player.model.PlaybackType;
import ru.valvonex.player.model.VideoInputData;
import ru.valvonex.player.model.VideoOutputData;
import ru.valvonex.player.session.PlaybackInfoProvider;
import ru.valvonex.player.session.PlaybackSessionController;
import ru.valvonex.player.session.PlaybackWatcher;
import ru.valvonex.player.settings.ContentSettingsController;
import ru.valvonex.player.statistics.DelayedFilterStatistics;
import ru.valvonex.player.statistics.VideoStatisticsBase;
import ru.valvonex.player.statistics.tns.TnsTimer;
import ru.valvonex.player.statistics.tns.TnsVideoStatisticsImpl;
import ru.valvonex.player.timedtext.TimedTextController;
import ru.valvonex.statistics.VideoStatistics;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.Ticker;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.DateUtils;
import ru.valvonex.utils.NetworkUtils;
import ru.valvonex.utils.ReflectUtils;
import ru.valvonex.utils.StringUtils;
import ru.valvonex.utils.ThreadUtils;

public abstract class BasePlaybackFlowController<O extends VideoOutputData> implements Handler.Callback, PlaybackSessionController.ControllerListener, PlaybackInfoProvider.OnPlaybackStateChangedListener, Ticker.OnTickListener, PlayerSplashController.OnSplashListener, PlaybackSessionController.OnAdvEndedListener, PlaybackSessionController.OnAdvStartListener, PlaybackFlowController<O>, PlaybackSessionController.ReloadErrorListener, MediaAdapterController.ReloadVideoHandler, PlaybackSessionController.MediaPlayerErrorListener, PlaybackSessionController.OfflineFileBadFormatErrorListener, PlaybackProblemsListener {
    /**
     * Bundle keys written by saveStartTimeAndContinueWatch and read back by
     * readStartTimeAndContinueWatch, which removes them after reading.
     */
    public static final String KEY_CONTINUE_WATCH = "continue_watch";
    public static final String KEY_START_TIME = "start_time";
    /**
     * Seek step in milliseconds (10 s) for rewind() and fastForward(). It is also the lower bound
     * for the percent-based variants.
     */
    private static final int REWIND_MIN_DURATION = 10 * 1000;
    private final Context mContext;
    private final LimitedBandwidthMeter mBandwidthMeter;
    protected final ContentSettingsController mContentSettingsController;
    private final ICurrentUserProvider mCurrentUserProvider;
    private MediaAdapterController mMediaAdapterController;
    /**
     * Replaced on every initMediaPlayer and set to null by destroy(); volatile so that a thread
     * reading the field sees the latest reference.
     */
    private volatile TimedTextController mTimedTextController;
    private PlaybackWatcher mPlaybackWatcher;
    private PlaybackSessionController mPlaybackSessionController;

    protected IContent mContent;
    protected Video mVideoForPlayer;
    protected VideoFull mVideoFull;
    protected RpcContext mRpcContext;
    private final RemotePlayerAdapterProvider mRemotePlayerAdapterProvider;
    private final RemoteDeviceController mRemoteDeviceController;
    /**
     * A int containing the current app's version base. It is strict version.
     */
    protected int mBaseAppVersion = -1;
    /**
     * A int containing the current app's version base. It is strict version sent to cast device
     */
    protected int mCastAppVersion = -1;
    /**
     * A int containing the subsite id sent to cast device
     */
    protected int mCastSubsiteId = -1;
    /**
     * Created lazily in initializeData and dropped by reset(), so each new initialization gets a
     * fresh statistics object chosen by the current PlayerSettings.
     */
    private VideoStatistics mStatistics;
    /**
     * The TNS statistics object and its timer are created together on the first
     * createTnsVideoStatistics call and then reused for later content; only the start position is
     * updated.
     */
    private TnsVideoStatisticsImpl mTnsStatistics;
    private TnsTimer mTnsTimer;
    /**
     * A int containing the current app's version base. It is update version.
     */
    protected int mActualAppVersion = -1;
    /**
     * When positive, this overrides subsite_id in the RPC context's versionInfo, both in
     * initializeData and when initializeVideo creates a new context; getSubsite and getAppVersion
     * fall back to the actual value before the base one.
     */
    protected int mActualSubsite = -1;

    protected VersionInfo mVersionInfo;
    protected PlayerSettings mPlayerSettings;

    /**
     * isOffline() is true only when this is non-null and its isDownloaded flag is set; playContent
     * copies it from the video being played.
     */
    private OfflineFile mOfflineFile;
    protected boolean mShowAdv;
    /**
     * A positive id marks trailer playback (isTrailer). initializeData asserts that the answer
     * carries the same id, and handleMessage drops answers whose TrailerId differs.
     */
    protected int mTrailerId;
    protected boolean mIsIntroduction;
    /**
     * Second at which credits begin, taken from the selected localization or else from the
     * VideoFull. The end_content pixel fires once playback reaches it; 0 means "use the duration
     * minus one second".
     */
    protected int mCreditsBeginTime;
    private boolean mIsCollection;
    private String mCollectionTitle;
    /**
     * initContent derives mIsCollection from whether this array is non-empty; getNextContent and
     * getPrevContent walk it for collections.
     */
    private Video[] mCollectionVideos = EMPTY_VIDEOS;
    private GrootContentContext mGrootContentContext;
    private int mRotatorId;
    /**
     * Format classes that content selection must skip. onVideoReloadFailed adds the failing format
     * (DRM) or both Dash classes (second adaptive failure), and reset() clears it to null.
     */
    protected Class<? extends MediaFormat>[] mExcludedMediaTypes;
    /**
     * Start second handed in with an accepted answer. startPlayback consumes it once and puts back
     * POSITION_UNDEFINED, after which the position comes from getStartTimeAndContinueWatch.
     */
    private int mStartPosition = POSITION_UNDEFINED;
    private boolean mShowSplash;
    /**
     * Explicit start time from InitData or a restored Bundle; -1 means none.
     * getStartTimeAndContinueWatch reads it together with mContinueWatch and then clears both.
     */
    private int mStartTime = -1;
    private boolean mContinueWatch;
    private MediaPlayerProxy.PlaybackListener mPlaybackListener;
    private PlaybackProblemsListener mPlaybackProblemsListener;
    private PlaybackSessionController.ControllerListener mControllerListener;
    private PlaybackSessionController.OnPlaybackStartedListener mOnPlaybackStartedListener;
    private PlaybackSessionController.OnPlayStateChangedListener mOnPlayStateChangedListener;
    private PlaybackSessionController.OnSingleEndBufferingListener mOnSingleEndBufferingListener;
    private MediaPlayerProxy.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private PlaybackFlowController.OnPlayListener<O> mOnPlayListener;
    private PlaybackFlowController.OnRefreshListener mOnRefreshListener;
    private PlaybackFlowController.OnErrorListener mOnErrorListener;
    private PlaybackFlowController.VideoPositionListener mPositionListener;
    private TimedTextController.OnTimedTextListener mOnTimedTextListener;
    private PlaybackWatcher.LoaderHandler mLoaderHandlerListener;
    private PlaybackFlowController.ContentSettingsListener mContentSettingsListener;
    private PlaybackFlowController.FlowEpisodesProviderFactory mEpisodesProviderFactory;
    private PlaybackFlowController.FlowWatchElseProviderFactory mWatchElseProviderFactory;
    private Video[] mWatchElseVideos;
    private PlayerSplashController mSplashController;
    private PlayerSplashController.OnSplashListener mOnSplashListener;
    /**
     * Set by resetNeedToReload (for example before opening an ad owner's link) so that the next
     * startPlayback while resumed starts the existing session instead of rebuilding it;
     * startPlayback clears it after using it while resumed.
     */
    private boolean mNotNeedToReload;
    private PlaybackSessionController.OnAdvStartListener mOnAdvStartListener;
    private PlaybackSessionController.OnAdvEndedListener mOnAdvEndedListener;
    protected PlaybackFlowController.ActionsStatisticsListener mActionsStatisticsListener;
    private MediaPlayerProxy.OnVideoSizeUpdateListener mOnVideoSizeUpdateListener;
    /**
     * Pixel-audit bookkeeping: the start pixel is sent once per content, the end_content pixel
     * once when credits are reached, and the minute pixel once per new minute. initContent and
     * playContent re-arm these.
     */
    private boolean mNeedSendStartPixel = true;
    private boolean mNeedSendPixel = true;
    private boolean mNeedSendCastSectionImpression = true;
    private int mLastMinuteContentMarkTime = -1;
    /**
     * Kept so that every session built later in startPlayback receives it, not only the session
     * current when setMraidPlayer was called.
     */
    private MraidPlayer mMraidPlayer;
    /**
     * A string containing name for "start_video_real" pixel type
     */
    private static final String START_VIDEO_PX_AUDIT_TITLE = "start_video_real";

    /**
     * A string containing name for "end_content" pixel type
     */
    private static final String END_CONTENT_PX_AUDIT_TITLE = "end_content";

    /**
     * A string containing name for "minute_content" pixel type
     */
    private static final String MINUTE_CONTENT_PX_AUDIT_TITLE = "minute_content";

    /**
     * A string containing secret key for minute_content pixel
     */
    private static final String PX_AUDIT_SECRET_KEY = "YOUR_PX_AUDIT_SECRET_KEY";

    /**
     * Key under which packExcludedMediaTypes stores format classes and unpackExcludedMediaTypes
     * reads them back.
     */
    private static final String KEY_EXCLUDED_MEDIA_TYPES = "excluded_media_types";

    private static final String METHOD_CLICK = "click";
    private static final String METHOD_DRAG = "drag";
    /**
     * Last VideoOutputData passed to initializeData. It is null before the first answer and after
     * resetInitialized, and serves as the "data is ready" check in resumeFromSuspend,
     * refreshVideo, initializeIfNeeded and setPlayAfterInitialized.
     */
    private VideoOutputData mInitializedData;
    private static final int POSITION_UNDEFINED = -1;

    private static final Video[] EMPTY_VIDEOS = new Video[0];
    /**
     * Ensures the watermark is passed on only on the first onLoad after a reset; reset() clears
     * it.
     */
    private boolean mIsWatermarkShowed = false;
    /**
     * Static counter shared by all instances. It is incremented before each model request, and
     * handleMessage ignores replies whose arg1 differs, so a newer request from any instance makes
     * earlier replies stale.
     */
    private static int sEventBusSenderId = 0;
    /**
     * Wall-clock millis of the latest online request, attached to every playback problem as the
     * watch id date.
     */
    private long mLightServerRequestTime;

    /**
     * Reads mPositionListener at call time, so a listener set after the session was built still
     * receives positions.
     */
    private final PlaybackSessionController.ContentPositionListener mContentPositionListener = new PlaybackSessionController.ContentPositionListener() {
        @Override
        public void onNewPositionSec(final int positionSec) {
            final PlaybackFlowController.VideoPositionListener listener = mPositionListener;
            if (null != listener) {
                listener.onNewPositionSec(positionSec);
            }
        }
    };
    private InstanceStateSaver mInstanceStateSaver;
    /**
     * True between resumeFromSuspend and suspend. compareAndSet in both makes repeated calls in
     * the same direction do nothing.
     */
    private final AtomicBoolean mIsResumed = new AtomicBoolean(false);
    /**
     * mIsOnInitializedFired makes onInitialize fire once per initialization, and
     * mInitializedStarted makes playback start once per initialization; resetInitialized clears
     * both.
     */
    private final AtomicBoolean mIsOnInitializedFired = new AtomicBoolean(false);
    private final AtomicBoolean mInitializedStarted = new AtomicBoolean(false);
    private boolean mNeedToStartPaused;
    /**
     * Computed in initializeData from offline state, trailer and purchase/free flags;
     * startPlaybackAfterInitialized starts playback only when it is true.
     */
    private boolean mInitializedCanStart;
    /**
     * Retry bookkeeping keyed by whether the failed stream format is adaptive: absent means no
     * retry yet, true means one retry with the same formats was made, false means Dash formats
     * were already excluded.
     */
    private final Map<Boolean, Boolean> mChances = new HashMap<>();
    /**
     * Set when a retry is issued; onPlay then reports that the stream was found and clears it, and
     * onPlaybackProblem reports it with every problem.
     */
    private boolean mIsSecondChance;
    private boolean mPlayAfterInitialized;
    /**
     * True from initializeVideo until destroy; onPutCastVideo restarts playback for a cast answer
     * only while this is set.
     */
    private volatile boolean mIsActive;

    /**
     * Static so that hosts can write the start position into their own Bundle; a null Bundle is
     * ignored.
     */
    public static void saveStartTimeAndContinueWatch(final Bundle outState, final int startPositionSec, final boolean continueWatch) {
        L.l2(startPositionSec, continueWatch, outState);
        // Save the start position to resume playback after the state is restored.
        if (outState != null) {
            outState.putInt(KEY_START_TIME, startPositionSec);
            outState.putBoolean(KEY_CONTINUE_WATCH, continueWatch);
        }
    }

    /**
     * Reverse of packExcludedMediaTypes, reading the classes stored under
     * KEY_EXCLUDED_MEDIA_TYPES.
     */
    private static Class<? extends MediaFormat>[] unpackExcludedMediaTypes(final Bundle bundle) {
        return (Class[]) ReflectUtils.unpackClasses(bundle, KEY_EXCLUDED_MEDIA_TYPES);
    }

    @SafeVarargs
    public static Bundle packExcludedMediaTypes(final Class<? extends MediaFormat>... excludedMediaTypes) {
        return ReflectUtils.packClasses(KEY_EXCLUDED_MEDIA_TYPES, excludedMediaTypes);
    }

    /**
     * Remote playback needs both a device controller and a connected device; without a controller
     * this is always false.
     */
    protected boolean isRemote() {
        return mRemoteDeviceController != null && mRemoteDeviceController.hasConnectedDevice();
    }

    /**
     * The media adapter is created first because the timed-text controller and the watcher are
     * both built around the new adapter instance.
     */
    private void initMediaPlayer(@Nullable final Integer cacheSize) {
        initMediaAdapterController(cacheSize);
        initTimedTextController();
        initPlaybackWatcher();
    }

    /**
     * Replaces the adapter. The old adapter's surface is taken before the old adapter is destroyed
     * and handed to the new one, so a surface set earlier survives rebuilds. The buffering
     * callback swaps in the session's own stage and is dropped while no session exists.
     */
    private void initMediaAdapterController(@Nullable final Integer cacheSize) {
        SurfaceView surfaceView = null;
        if (null != mMediaAdapterController) {
            surfaceView = mMediaAdapterController.getSurface();
            mMediaAdapterController.destroy();
        }
        mMediaAdapterController = new MediaAdapterController(mContext, MediaAdapterRegistry.getInstance(), mBandwidthMeter, mRemotePlayerAdapterProvider, mRemoteDeviceController, cacheSize);
        if (null != surfaceView) {
            mMediaAdapterController.setSurface(surfaceView);
        }
        mMediaAdapterController.setReloadVideoHandler(this);
        mMediaAdapterController.setOnStateChangedListener(this);
        mMediaAdapterController.setOnBufferingUpdateListenerForActivity((playbackState, percent, playbackStage, isPlaying) -> {
            L.l8(percent, playbackStage, isPlaying);
            final PlaybackSessionController sessionController = mPlaybackSessionController;
            if (null != mOnBufferingUpdateListener && null != sessionController) {
                mOnBufferingUpdateListener.onBufferingUpdate(playbackState, percent, sessionController.getSessionStage(), isPlaying);
            }
        });
    }

    @Override
    public void onPlaybackProblem(final PlaybackProblems playbackProblems) {
        playbackProblems.setSecondChance(mIsSecondChance)
                .setWatchId(getWatchid())
                .setWatchIdDate(mLightServerRequestTime)
                .setOfflinePlayback(isOffline())
                .setExternalPlayback(isRemote())
                .setContentId(mContent != null ? mContent.getContentId() : 0);
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        if (sessionController != null) {
            final VideoUrl videoUrl = sessionController.getVideoUrl();
            if (videoUrl != null) {
                playbackProblems.setUrl(videoUrl.url)
                        .setContentFormat(videoUrl.contentFormat)
                        .setLangShortName(videoUrl.contentLanguage);
            }
            // Content time and elapsed time are added only when a session exists; the URL, format
            // and language only when that session also has a VideoUrl.
            playbackProblems.setContentTime(sessionController.getContentPosition());
            playbackProblems.setTimeFromStart(sessionController.getElapsedSeconds());
        }
        playbackProblems.setNetworkStatus(NetworkUtils.isNetworkConnected(mContext) ? PlaybackProblems.ErrorDetails.NetworkStatus.CONNECTED : PlaybackProblems.ErrorDetails.NetworkStatus.DISCONNECTED);
        if (mBandwidthMeter != null) {
            playbackProblems.setBandwidth(mBandwidthMeter.getBitrateEstimate());
        }
        if (mPlaybackProblemsListener != null) {
            mPlaybackProblemsListener.onPlaybackProblem(playbackProblems);
        }
    }

    /**
     * Destroys any previous controller first. Timed text is forwarded to the listener read at call
     * time, so setting it later still takes effect.
     */
    private void initTimedTextController() {
        if (null != mTimedTextController) {
            mTimedTextController.destroy();
        }
        mTimedTextController = new TimedTextController(mContext, mMediaAdapterController, (position, text) -> {
            L.l2(position, text);
            if (mOnTimedTextListener != null) {
                mOnTimedTextListener.onTimedText(position, text);
            }
        });
    }

    /**
     * Showing the loader is forwarded only for online playback, because local files are not
     * expected to buffer; hiding is always forwarded. Watcher ticks arrive in onTick(boolean,
     * ...), which refreshes the UI.
     */
    private void initPlaybackWatcher() {
        if (null != mPlaybackWatcher) {
            mPlaybackWatcher.destroy();
        }
        mPlaybackWatcher = new PlaybackWatcher(mMediaAdapterController, new PlaybackWatcher.LoaderHandler() {

            @Override
            public void showLoader() {
                final PlaybackWatcher.LoaderHandler loaderHandlerListener = mLoaderHandlerListener;
                L.l8(loaderHandlerListener);
                if (loaderHandlerListener != null && !isOffline()) {
                    loaderHandlerListener.showLoader();
                }
            }

            @Override
            public void hideLoader() {
                final PlaybackWatcher.LoaderHandler loaderHandlerListener = mLoaderHandlerListener;
                L.l8(loaderHandlerListener);
                if (loaderHandlerListener != null) {
                    loaderHandlerListener.hideLoader();
                }
            }
        });
        mPlaybackWatcher.addOnTickListener(this);
    }

    /**
     * Uses the adapter's default cache size.
     */
    public BasePlaybackFlowController(final Context context, @Nullable final RemotePlayerAdapterProvider remotePlayerAdapterProvider,
            @Nullable final RemoteDeviceController remoteDeviceController, @Nullable final ICurrentUserProvider currentUserProvider) {
        this(context, remotePlayerAdapterProvider, remoteDeviceController, currentUserProvider,
                ExoPlayerAdapter.USE_DEFAULT_CACHE_SIZE);
    }

    /**
     * The capability checker is created only on API 18 and later; older devices pass null to the
     * settings controller. mCacheSize is assigned before initMediaPlayer reads it, the media stack
     * is built at once so setSurfaceView works before any content, and the instance subscribes to
     * the EventBus until handleDestroy.
     */
    public BasePlaybackFlowController(final Context context, @Nullable final RemotePlayerAdapterProvider remotePlayerAdapterProvider,
            @Nullable final RemoteDeviceController remoteDeviceController, @Nullable final ICurrentUserProvider currentUserProvider, final int cacheSize) {
        L.l1("create", this);
        mContext = context;
        mRemotePlayerAdapterProvider = remotePlayerAdapterProvider;
        mRemoteDeviceController = remoteDeviceController;
        mCurrentUserProvider = currentUserProvider;
        final PlayerCapabilitiesChecker playerCapabilitiesChecker = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? new PlayerCapabilitiesChecker(context) : null;
        mContentSettingsController = new ContentSettingsController(MediaAdapterRegistry.getInstance(), playerCapabilitiesChecker, mRemotePlayerAdapterProvider, mRemoteDeviceController);
        mBandwidthMeter = new LimitedBandwidthMeter();
        mCacheSize = cacheSize;
        initMediaPlayer(mCacheSize);
        final EventBus eventBus = EventBus.getInst();
        if (null != eventBus) {
            eventBus.subscribe(this);
        }
    }

    @Override
    public void setActionsStatisticsListener(final PlaybackFlowController.ActionsStatisticsListener listener) {
        mActionsStatisticsListener = listener;
    }

    /**
     * Like the other statistics forwarders that pass endscreen_variant, this reads mVersionInfo,
     * which is set by initializeData, so these events are expected only after data has arrived.
     */
    @Override
    public void onWatchElseClick(final IContent content, final int position, final String rotator) {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.similarPosterClick(mContent, mVideoForPlayer, mTrailerId, getWatchid(), mVersionInfo.endscreen_variant,
                    getQualitySuffix(), content, position, rotator, mIsIntroduction);
        }
    }

    @Override
    public void onWatchElseClosed(final String rotator) {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.cancelSimilarBlock(mContent, mVideoForPlayer, mTrailerId,
                    getWatchid(), mVersionInfo.endscreen_variant, getQualitySuffix(), rotator, mIsIntroduction);
        }
    }

    @Override
    public void onWatchElseScrolled(String rotator, Pair<IContent, Integer>[] visibleItems) {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.similarBlockSectionImpression(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                    mVersionInfo.endscreen_variant, getQualitySuffix(), rotator, visibleItems, mIsIntroduction);
        }
    }

    /**
     * Forwarders for UI actions without a watch id; each is sent only when an actions-statistics
     * listener is set.
     */
    @Override
    public void onQualitiesSoundsOpen() {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.onQualitiesSoundsOpen(mContent, mVideoForPlayer, mTrailerId, mIsIntroduction);
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.onVolumeChanged(mContent, mVideoForPlayer, mTrailerId, volume, mIsIntroduction);
        }
    }

    @Override
    public void onLock() {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.onLockClick(mContent, mVideoForPlayer, mTrailerId,
                    getWatchid(), mVersionInfo.endscreen_variant, getQualitySuffix(), mIsIntroduction);
        }
    }

    @Override
    public void onUnlock() {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.onUnlockClick(mContent, mVideoForPlayer, mTrailerId,
                    getWatchid(), mVersionInfo.endscreen_variant, getQualitySuffix(), mIsIntroduction);
        }
    }

    /**
     * Introduction button events carry the button id, not the watch id or quality.
     */
    @Override
    public void onIntroductionButtonClick(String id) {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.onIntroductionButtonClick(mContent, mVideoForPlayer, mTrailerId, id);
        }
    }

    @Override
    public void onIntroductionButtonVisible(String id) {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.onIntroductionButtonVisible(mContent, mVideoForPlayer, mTrailerId, id);
        }
    }

    /**
     * Stores the player for sessions built later and pushes it to the current session if one
     * exists.
     */
    @Override
    public void setMraidPlayer(final MraidPlayer mraidPlayer) {
        mMraidPlayer = mraidPlayer;
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l1(mraidPlayer, sessionController);
        if (null != sessionController) {
            sessionController.setMraidPlayer(mMraidPlayer);
        }
    }

    /**
     * Listener setters only store the reference. Listeners used by this class are read when an
     * event happens, so replacing them takes effect at once.
     */
    @Override
    public void setOnBufferingUpdateListener(final MediaPlayerProxy.OnBufferingUpdateListener listener) {
        L.l1(listener);
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setContentSettingsListener(final PlaybackFlowController.ContentSettingsListener listener) {
        L.l1(listener);
        mContentSettingsListener = listener;
    }

    @Override
    public void setPlaybackListener(final MediaPlayerProxy.PlaybackListener listener) {
        L.l1(listener);
        mPlaybackListener = listener;
    }

    @Override
    public void setPlaybackProblemsListener(PlaybackProblemsListener listener) {
        L.l1(listener);
        mPlaybackProblemsListener = listener;
    }

    @Override
    public void setControllerListener(final PlaybackSessionController.ControllerListener listener) {
        L.l1(listener);
        mControllerListener = listener;
    }

    /**
     * This listener, like the play-state, playback, video-size and single-end-buffering listeners,
     * is copied into each new session in startPlayback, so a change reaches only sessions built
     * afterwards.
     */
    @Override
    public void setOnPlaybackStartedListener(final PlaybackSessionController.OnPlaybackStartedListener listener) {
        L.l1(listener);
        mOnPlaybackStartedListener = listener;
    }

    @Override
    public void setOnPlayStateChangedListener(final PlaybackSessionController.OnPlayStateChangedListener listener) {
        L.l1(listener);
        mOnPlayStateChangedListener = listener;
    }

    @Override
    public void setOnSingleEndBufferingListener(final PlaybackSessionController.OnSingleEndBufferingListener listener) {
        L.l1(listener);
        mOnSingleEndBufferingListener = listener;
    }

    @Override
    public void setOnPlayListener(final PlaybackFlowController.OnPlayListener<O> listener) {
        L.l1(listener);
        mOnPlayListener = listener;
    }

    @Override
    public void setOnRefreshListener(final PlaybackFlowController.OnRefreshListener listener) {
        L.l1(listener);
        mOnRefreshListener = listener;
    }

    @Override
    public void setOnErrorListener(final PlaybackFlowController.OnErrorListener listener) {
        L.l1(listener);
        mOnErrorListener = listener;
    }

    @Override
    public void setPositionListener(final PlaybackFlowController.VideoPositionListener listener) {
        L.l1(listener);
        mPositionListener = listener;
    }

    @Override
    public void setOnTimedTextListener(final TimedTextController.OnTimedTextListener listener) {
        L.l1(listener);
        mOnTimedTextListener = listener;
    }

    @Override
    public void setLoaderHandlerListener(final PlaybackWatcher.LoaderHandler listener) {
        L.l1(listener);
        mLoaderHandlerListener = listener;
    }


    @Override
    public void setEpisodesProviderFactory(final PlaybackFlowController.FlowEpisodesProviderFactory episodesProviderFactory) {
        L.l1(episodesProviderFactory);
        mEpisodesProviderFactory = episodesProviderFactory;
    }

    @Override
    public void setWatchElseProviderFactory(final PlaybackFlowController.FlowWatchElseProviderFactory watchElseProviderFactory) {
        L.l1(watchElseProviderFactory);
        mWatchElseProviderFactory = watchElseProviderFactory;
    }

    @Override
    public void setOnSplashListener(final PlayerSplashController.OnSplashListener listener) {
        L.l1(listener);
        mOnSplashListener = listener;
    }

    @Override
    public void setOnAdvStartListener(final PlaybackSessionController.OnAdvStartListener listener) {
        L.l1(listener);
        mOnAdvStartListener = listener;
    }

    @Override
    public void setOnAdvEndedListener(final PlaybackSessionController.OnAdvEndedListener listener) {
        L.l1(listener);
        mOnAdvEndedListener = listener;
    }

    @Override
    public void setOnVideoSizeUpdateListener(final MediaPlayerProxy.OnVideoSizeUpdateListener listener) {
        L.l1(listener);
        mOnVideoSizeUpdateListener = listener;
    }

    /**
     * Passed to startPlayback by startPlaybackAfterInitialized. There, true forces the branch that
     * tears down and rebuilds the session instead of starting an existing one.
     */
    @Override
    public void setNeedToStartPaused(final boolean needToStartPaused) {
        L.l1(needToStartPaused);
        mNeedToStartPaused = needToStartPaused;
    }

    /**
     * Needs a session that is in an ad block with a current ad. Click statistics go out when the
     * ad has a statistics object, and an ad marked closeAct is skipped after the click.
     */
    @Override
    public void handleAdvClick() {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l1(sessionController);
        if (null != sessionController) {
            final AdvBlock advBlock = sessionController.getAdvBlock();
            if (null != advBlock) {
                final Adv adv = sessionController.getCurrentAdv();
                if (null != adv) {
                    if (adv.advStatistics != null) adv.advStatistics.sendAdvClicked(mVideoForPlayer.getId(), advBlock.getAdvList().blockType, adv);
                    if (adv.closeAct) {
                        sessionController.skipCurrentAdv();
                    }
                }
            }
        }
    }

    /**
     * The given uri wins; an empty one falls back to the current ad's link, and the view message
     * is posted only when the result is non-empty. With a session present, the reload flag is
     * reset and the click is recorded even when no ad is current.
     */
    @Override
    public void goToCurrentAdvOwner(final String uri) {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l1(sessionController);
        String uriToOpen = null;
        if (sessionController != null) {
            final Adv currentAdv = sessionController.getCurrentAdv();
            if (currentAdv != null) {
                if (TextUtils.isEmpty(uri)) {
                    uriToOpen = currentAdv.link;
                } else {
                    uriToOpen = uri;
                }
                if (!TextUtils.isEmpty(uriToOpen)) {
                    final EventBus eventBus = EventBus.getInst();
                    if (null != eventBus) {
                        eventBus.sendViewMessage(142608, uriToOpen);
                    }
                }
            }
            resetNeedToReload();
            handleAdvClick();
        }
    }

    /**
     * Stops and tears down playback before unsubscribing, so no EventBus reply can reach a
     * half-destroyed controller after this returns.
     */
    @Override
    public void handleDestroy() {
        L.l1("destroy flow");
        stopPlayback();
        destroy();
        mIsActive = false;
        final EventBus eventBus = EventBus.getInst();
        if (null != eventBus) {
            eventBus.unsubscribe(this);
        }
    }

    /**
     * The statistics call is chosen by comparing the ad's type, ignoring case, with the preroll,
     * midroll and postroll tokens; other types and null ads are only forwarded to the listener.
     */
    @Override
    public void onAdvStart(final Adv adv) {
        final PlaybackSessionController.OnAdvStartListener listener = mOnAdvStartListener;
        L.l1(adv, listener);
        if (null != mActionsStatisticsListener && null != adv && null != adv.type) {
            if (adv.type.equalsIgnoreCase(AdvBlockType.PREROLL.getToken())) {
                mActionsStatisticsListener.prerollStarted(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                        mVersionInfo.endscreen_variant, getQualitySuffix(), mIsIntroduction);
            } else if (adv.type.equalsIgnoreCase(AdvBlockType.MIDROLL.getToken())) {
                mActionsStatisticsListener.midrollStarted(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                        mVersionInfo.endscreen_variant, getQualitySuffix(), getCurrentContentPosSec(), mIsIntroduction);
            } else if (adv.type.equalsIgnoreCase(AdvBlockType.POSTROLL.getToken())) {
                mActionsStatisticsListener.postrollStarted(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                        mVersionInfo.endscreen_variant, getQualitySuffix(), getCurrentContentPosSec(), mIsIntroduction);
            }
        }
        if (null != listener) {
            listener.onAdvStart(adv);
        }
    }

    @Override
    public void onAdvEnded(final Adv adv) {
        final PlaybackSessionController.OnAdvEndedListener listener = mOnAdvEndedListener;
        L.l1(adv, listener);
        if (null != listener) {
            listener.onAdvEnded(adv);
        }
    }

    /**
     * Makes the next startPlayback while resumed start the existing session instead of rebuilding
     * it.
     */
    @Override
    public void resetNeedToReload() {
        L.l1("reset reload");
        mNotNeedToReload = true;
    }

    /**
     * An explicit start time (≥ 0) wins, together with its continue-watch flag. Otherwise the
     * current session position is used with continue-watch off, or 0 without a session. Both
     * fields are cleared, so an explicit value applies once. If the result is at or past the
     * VideoFull duration, playback restarts at 0; for example 3600 with a duration of 3600 becomes
     * 0, false.
     */
    private Pair<Integer, Boolean> getStartTimeAndContinueWatch() {
        L.l2(mStartTime, mContinueWatch);
        int startSec;
        boolean continueWatch;
        if (mStartTime >= 0) {
            startSec = mStartTime;
            continueWatch = mContinueWatch;
        } else {
            // Watch from current position.
            final PlaybackSessionController sessionController = mPlaybackSessionController;
            startSec = sessionController != null ? sessionController.getContentPosition() : 0;
            continueWatch = false;
        }
        mStartTime = -1;
        mContinueWatch = false;

        // Start video from the beginning, cause current position is out of content range.
        if (mVideoFull != null && startSec >= mVideoFull.duration) {
            startSec = 0;
            continueWatch = false;
        }
        L.dTag("Back", "Start time: ", startSec, ", continue watch: ", continueWatch);
        L.l2(startSec, continueWatch);
        return new Pair<>(startSec, continueWatch);
    }

    /**
     * Only with a Bundle: the settings for the current VideoFull are published again, then the
     * saved start time is read so the next startPlayback resumes there.
     */
    @Override
    public void restoreInstanceState(final Bundle savedInstanceState) {
        L.l1(savedInstanceState, mVideoFull);
        if (savedInstanceState != null) {
            processVideoFull(mVideoFull);
            readStartTimeAndContinueWatch(savedInstanceState);
        }
    }

    /**
     * Starts from reset(), so nothing from the previous content survives, then copies the InitData
     * and records the page impression. No request is made here; initialize() or initializeIfNeeded
     * does that.
     */
    @Override
    public void initContent(final InitData initData) {
        L.l1(initData);

        reset();
        mNeedSendPixel = true;
        mNeedSendStartPixel = true;

        mContent = initData.getContent();
        mVideoForPlayer = initData.getVideoForPlay();
        mStartTime = initData.getStartTime();
        mContinueWatch = initData.isContinueWatch();
        mBaseAppVersion = initData.getBaseAppVersion();
        mCastAppVersion = initData.getCastAppVersion();
        mCastSubsiteId = initData.getCastSubsiteId();
        mActualAppVersion = initData.getActualAppVersion();
        mActualSubsite = initData.getActualSubsite();
        mIsIntroduction = initData.isIntroduction();
        mTrailerId = initData.getTrailerId();
        mCollectionVideos = initData.getCollectionVideos();
        mCollectionTitle = initData.getCollectionTitle();
        mIsCollection = !ArrayUtils.isEmpty(mCollectionVideos);

        mGrootContentContext = initData.getGrootContentContext();
        // Rotator id 0 when there is no content context; getGrootContentContext uses it when it
        // builds a fallback context.
        mRotatorId = mGrootContentContext == null ? 0 : mGrootContentContext.rotatorId;

        mOfflineFile = initData.getOfflineFile();
        // Offline playback is built around mVideoForPlayer, so a downloaded file without it is
        // rejected here.
        if (mOfflineFile != null) {
            Assert.assertNotNull(mVideoForPlayer);
        }

        mShowSplash = initData.isShowSplash();
        mShowAdv = initData.isShowAdv();

        sendPlayerViewEvent();

        L.l2(mStartTime, mContinueWatch, mTrailerId, mOfflineFile, mContent, mBaseAppVersion);
    }

    /**
     * Called by initializeVideo when an existing RpcContext is reused, so subclasses can refresh
     * user data in it.
     */
    protected abstract void updateUser(RpcContext rpcContext);

    /**
     * Hook run whenever the VideoFull changes (including to null in reset); the base version only
     * publishes the content settings.
     */
    protected void processVideoFull(final VideoFull videoFull) {
        L.l2(videoFull);
        fireOnContentSettings(videoFull);
    }

    /**
     * A missing key gives -1, which means "no explicit start". The keys are removed so that
     * restoring the same Bundle again does not reapply the position.
     */
    private void readStartTimeAndContinueWatch(final Bundle savedInstanceState) {
        mStartTime = savedInstanceState.getInt(KEY_START_TIME, -1);
        mContinueWatch = savedInstanceState.getBoolean(KEY_CONTINUE_WATCH);
        L.l2(mStartTime, mContinueWatch, savedInstanceState);
        savedInstanceState.remove(KEY_START_TIME);
        savedInstanceState.remove(KEY_CONTINUE_WATCH);
    }

    /**
     * Writes only while a session exists. The position is saved only when it is past 0, always
     * with continue-watch off. Content, video and offline file go through mInstanceStateSaver,
     * which must have been set with setInstanceStateSaver first.
     */
    @Override
    public void saveInstanceState(final Bundle outState) {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l1(outState, sessionController);
        if (null != outState) {
            if (null != sessionController) {
                final int contentPositionSec = sessionController.getContentPosition();
                L.l2(contentPositionSec);
                if (contentPositionSec > 0) {
                    saveStartTimeAndContinueWatch(outState, contentPositionSec, false);
                }
                mInstanceStateSaver.saveContent(outState, mContent);
                mInstanceStateSaver.saveVideoForPlayer(outState, mVideoForPlayer);
                mInstanceStateSaver.saveOfflineFile(outState, mOfflineFile);
            }
        }
    }

    @Override
    public void setSuspendedState(final boolean suspended) {
        L.l1(suspended);
        if (suspended) {
            suspend();
        } else {
            resumeFromSuspend();
        }
    }

    /**
     * Acts only on the false→true switch. Without a session but with initialized data and a
     * VideoFull it builds one through startPlayback(false); with a session it lifts suspension and
     * hides the loader if playback is paused, since no buffering will follow.
     */
    private void resumeFromSuspend() {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l2("resume", mIsResumed.get(), sessionController, mInitializedData, mVideoFull);
        if (mIsResumed.compareAndSet(false, true)) {
            if (null == sessionController) {
                if (mInitializedData != null && null != mVideoFull) {
                    startPlayback(false);
                }
            } else {
                sessionController.setSuspended(false);
                if (sessionController.isPaused()) {
                    final PlaybackWatcher.LoaderHandler loaderHandlerListener = mLoaderHandlerListener;
                    if (loaderHandlerListener != null) {
                        loaderHandlerListener.hideLoader();
                    }
                }
            }
        }
    }

    /**
     * Acts only on the true→false switch. mIsResumed changes even when there is no session, which
     * later makes startPlayback rebuild instead of start.
     */
    private void suspend() {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l2("suspend", mIsResumed.get(), sessionController);
        if (mIsResumed.compareAndSet(true, false) && null != sessionController) {
            sessionController.setSuspended(true);
        }
    }

    /**
     * Session first, then the adapter is destroyed and quit, the watcher is detached and
     * destroyed, the TNS timer is stopped and the timed-text controller is dropped. The session is
     * cleared before the watcher so that no tick reaches a destroyed session.
     */
    @Override
    public void destroy() {
        L.l1("destroy");
        if (mPlaybackSessionController != null) {
            mPlaybackSessionController.destroy();
            mPlaybackSessionController = null;
        }
        mIsActive = false;
        mMediaAdapterController.destroy();
        mMediaAdapterController.quit();
        mPlaybackWatcher.setSessionController(null);
        mPlaybackWatcher.destroy();
        if (null != mTnsTimer) {
            mTnsTimer.stop();
        }
        if (mTimedTextController != null) {
            mTimedTextController.destroy();
        }
        mTimedTextController = null;
    }

    @NonNull
    protected abstract IAdvDatabase.Factory getDatabaseFactory();

    protected abstract RpcContext createRpcContext(boolean isOffline);

    protected abstract RpcAdvContextFactory getRpcAdvContextFactory();

    /**
     * With the fake-buffering filter disabled by PlayerSettings, plain VideoStatisticsBase is
     * used; otherwise DelayedFilterStatistics, which also receives the remote device controller.
     */
    protected VideoStatistics createStatistics(boolean isOffline, boolean disableFakeBufsFilter) {
        L.l2(isOffline, disableFakeBufsFilter);
        final IAdvDatabase.Factory factory = getDatabaseFactory();
        if (disableFakeBufsFilter) {
            return new VideoStatisticsBase(factory);
        } else {
            return new DelayedFilterStatistics(factory, mRemoteDeviceController);
        }
    }

    /**
     * Applies an answer (online from handleMessage, offline from initializeOffline). It copies
     * content, files and exclusions, fixes up the RPC context, picks PlayerSettings, creates
     * statistics, sends impressions, decides whether playback may start, and then either starts or
     * only reports the data as initialized.
     */
    protected void initializeData(@NonNull final VideoOutputData data, int startPositionSec) {
        L.l1(data, startPositionSec);
        Assert.assertEquals(mTrailerId, data.TrailerId);

        // Bandwidth estimates from a previous stream are discarded so problem reports for the new
        // one start clean.
        mBandwidthMeter.clear();
        mContent = data.Content;
        mVideoForPlayer = data.VideoForPlayer;
        mOfflineFile = data.OfflineFile;
        mVideoFull = data.VideoFull;
        mWatchElseVideos = data.WatchElseVideos;
        mStartPosition = startPositionSec;
        mExcludedMediaTypes = data.ExcludedMediaTypes;
        mRpcContext = data.RpcContext;
        Assert.assertNotNull(mRpcContext);
        // Nothing below can run without an RpcContext, so the method returns before touching state
        // that depends on it.
        if (null == mRpcContext) {
            return;
        }
        if (null != mRpcContext.versionInfo) {
            if (mActualSubsite > 0) {
                mRpcContext.versionInfo.subsite_id = mActualSubsite;
            }
        }
        mVersionInfo = data.VersionInfo;

        // Offline playback ignores server settings: it gets PlayerSettings(true), which is also
        // attached to the VersionInfo so later readers see the same object.
        if (isOffline()) {
            mPlayerSettings = new PlayerSettings(true);
            mVersionInfo.PlayerSettings = mPlayerSettings;
        } else {
            Log.d(getClass().getName(), "initializeData: lightServerAnswerTime: " + mLightServerRequestTime);
            mPlayerSettings = data.VersionInfo.PlayerSettings;
        }

        // Statistics are created once per reset, with the fake-buffering choice from the settings
        // in force at that time.
        if (null == mStatistics) {
            mStatistics = createStatistics(isOffline(), mPlayerSettings.DisableFakeBufsFilter);
        }

        createTnsVideoStatistics();

        // The context now carries the answer's VersionInfo, which replaces the one whose subsite
        // was set above.
        mRpcContext.versionInfo = data.VersionInfo;

        sendPlayerSectionImpression();
        sendPlayerLaunchedEvent();

        L.l2(mContent);
        L.l2(mOfflineFile);
        L.l2(mVideoFull);
        L.l2(mStartPosition);
        L.l2(Arrays.toString(mExcludedMediaTypes));
        L.l2(mVersionInfo);
        L.l2(mPlayerSettings);

        Assert.assertNotNull("mVersionInfo == null : 4028818A54528A4B01545324B0940014", mVersionInfo);

        // Offline content may always start. Online content needs a VideoFull and one of: trailer,
        // purchased content, a free video or a purchased video. For example, an online,
        // non-trailer video with VideoFull but neither free nor purchased gives false, so
        // onInitialize fires but playback does not start.
        mInitializedCanStart = isOffline() ||
                null != data.VideoFull && (isTrailer() ||
                        data.Content.isPurchased() ||
                        data.VideoForPlayer.hasFree() ||
                        data.VideoForPlayer.isPurchased());
        mInitializedData = data;

        // The watch id is posted together with the current app version, and only when the answer
        // has a VideoFull.
        if (data.VideoFull != null) {
            final EventBus eventBus = EventBus.getInst();
            if (null != eventBus) {
                eventBus.sendModelMessage(6144,
                        new Pair(data.VideoFull.watchid, Integer.valueOf(getAppVersion())));
            }
        }
        processVideoFull(mVideoFull);

        L.l2(mPlayAfterInitialized, mInitializedCanStart);
        // If the host already asked to play, playback starts now; otherwise only onInitialize
        // fires, and setPlayAfterInitialized(true) can start it later from mInitializedData.
        if (mPlayAfterInitialized) {
            startPlaybackAfterInitialized(data);
        } else {
            fireOnInitialized(data);
        }

        // The content context is moved to the video actually being played.
        if (mGrootContentContext != null) {
            mGrootContentContext = mGrootContentContext.getWithNewContent(mVideoForPlayer);
        }
    }

    /**
     * The start position comes from mStartTime, with -1 meaning 0. The first call captures the
     * pixel audits of the current VideoFull; later calls only update the start position of the
     * existing object.
     */
    private void createTnsVideoStatistics() {
        int startVideoPosition = mStartTime == -1 ? 0 : mStartTime;
        final IAdvDatabase.Factory factory = getDatabaseFactory();
        if (mTnsStatistics == null) {
            final PixelAudit[] pixelAudits = mVideoFull != null ? mVideoFull.pixelAudits : null;
            mTnsStatistics = new TnsVideoStatisticsImpl(factory, pixelAudits, startVideoPosition);
            mTnsTimer = new TnsTimer(mTnsStatistics, ThreadUtils.MAIN_THREAD_HANDLER);
        } else {
            mTnsStatistics.setStartVideoPosition(startVideoPosition);
        }
    }

    /**
     * Fires at most once per initialization. The listener gets a snapshot of whether playback may
     * start, the playback type, episodes, watch-else list and next content; the title refresh
     * follows in the same guarded block.
     */
    private void fireOnInitialized(@NonNull final VideoOutputData initData) {
        L.l2(mIsOnInitializedFired.get(), mOnPlayListener);
        if (mIsOnInitializedFired.compareAndSet(false, true)) {
            if (null != mOnPlayListener) {
                L.l2("Is purchased after initDat: " + initData.Content.isPurchased());
                mOnPlayListener.onInitialize(new InitializedContentData(initData,
                        mInitializedCanStart,
                        getGrootPlayerSource(),
                        getWatchElseVideos(),
                        getGrootContentContext(),
                        isRemote(),
                        mCollectionTitle,
                        getPlaybackType(isOffline(), isTrailer(), isSerial(), isCollection()),
                        getEpisodesProvider(initData),
                        getNextContentForEndscreen(),
                        isOffline(),
                        mIsIntroduction
                ));
            }
            if (null != mOnRefreshListener) {
                mOnRefreshListener.onTitleRefresh(mContent, mVideoForPlayer);
            }
        }
    }

    /**
     * For the end screen, the next content is the same one playNextContent would choose.
     */
    @Nullable
    private Video getNextContentForEndscreen() {
        return getNextContent();
    }

    @Nullable
    private EpisodesBlockHolder getEpisodesProvider(@NonNull final VideoOutputData initData) {
        // App version for episodes comes from the answer's RPC context, respecting whether
        // playback is remote.
        return getEpisodesProvider(initData.Content, initData.VideoForPlayer, initData.RpcContext.getAppVersion(isRemote()));
    }

    /**
     * Null without a factory. Offline playback uses the offline provider, which takes only the
     * content; online uses the content, video and app version.
     */
    @Nullable
    protected EpisodesBlockHolder getEpisodesProvider(final IContent content, final Video video, final int appVersion) {
        return mEpisodesProviderFactory == null ? null :
                isOffline() ?
                        mEpisodesProviderFactory.getOfflineEpisodesProvider(content) :
                        mEpisodesProviderFactory.getEpisodesProvider(content, video, appVersion);
    }

    /**
     * If the data has already arrived, playback starts at once; otherwise initializeData starts it
     * once the answer arrives.
     */
    @Override
    public void setPlayAfterInitialized(final boolean playAfterInitialized) {
        final VideoOutputData data = mInitializedData;
        L.l1(playAfterInitialized, mPlayAfterInitialized, data);
        mPlayAfterInitialized = playAfterInitialized;
        if (playAfterInitialized && null != data) {
            startPlaybackAfterInitialized(data);
        }
    }

    /**
     * Marks the current offline content as watched.
     */
    @Override
    public void saveOfflineContentWatched() {
        // Does nothing without a session, so it must be called before the session is torn down.
        if (mPlaybackSessionController != null) {
            mPlaybackSessionController.saveOfflineContentWatched();
        }
    }

    /**
     * Runs at most once per initialization. onInitialize fires first (a no-op if already fired);
     * playback starts only when allowed and a VideoFull exists, and the watch event follows the
     * start so it can read the chosen stream's format.
     */
    private void startPlaybackAfterInitialized(VideoOutputData initData) {
        L.l2(mInitializedStarted.get(), mInitializedCanStart, mNeedToStartPaused, initData);
        Assert.assertNotNull(initData);
        if (null == initData) {
            return;
        }
        if (!mInitializedStarted.compareAndSet(false, true)) {
            return;
        }

        fireOnInitialized(initData);

        if (mInitializedCanStart && mVideoFull != null) {
            startPlayback(mNeedToStartPaused);
            sendWatchEvent(initData);
        }
    }

    /**
     * Decides what to do once a stream cannot be reloaded. Offline: fatal report. DRM errors:
     * retry without the failing format. Other errors: one retry per adaptive/non-adaptive kind,
     * and for adaptive a further retry without Dash formats. For example, an adaptive stream that
     * fails three times goes retry, then Dash excluded, then fatal; a non-adaptive one goes retry,
     * then fatal. Only the fatal paths reach the error listener.
     */
    @Override
    public <E extends MediaFormat> void onVideoReloadFailed(int retryCount, VersionInfo versionInfo, PlayerError playerError,
            @Nullable E mediaFormat, PlaybackProblems playbackProblems) {
        L.l1(playerError, mediaFormat);
        L.dTag("Error", "Video reload attempts limit exceeded");
        if (isOffline()) {
            playbackProblems.setSeverity(PlaybackProblems.ErrorCommon.Severity.FATAL_ERROR);
            onPlaybackProblem(playbackProblems);
            Assert.assertTrue("Could not play offline file: " + playerError.toString(), false);
        } else {
            if (playerError instanceof DrmError) {
                // sort out rights
                Class<?>[] formatsToExclude = mediaFormat == null ? null : new Class[]{mediaFormat.getClass()};
                final Set<Class<?>> excludeFormats;
                if (ArrayUtils.isEmpty(mExcludedMediaTypes) && ArrayUtils.isEmpty(formatsToExclude)) {
                    excludeFormats = null;
                } else {
                    excludeFormats = new HashSet<>();
                    if (!ArrayUtils.isEmpty(mExcludedMediaTypes)) {
                        Collections.addAll(excludeFormats, mExcludedMediaTypes);
                    }
                    if (!ArrayUtils.isEmpty(formatsToExclude)) {
                        Collections.addAll(excludeFormats, formatsToExclude);
                    }
                }
                onPlaybackProblem(playbackProblems);
                if (excludeFormats != null && !excludeFormats.isEmpty()) {
                    final int startPositionSec = getCurrentContentPosSec();
                    final Class[] classes = excludeFormats.toArray(new Class[excludeFormats.size()]);
                    // Restarts at the current content second; if that is not positive, the stored
                    // start position is used instead.
                    initializeVideo(startPositionSec <= 0 ? mStartPosition : startPositionSec, false, classes);
                    return;
                } else {
                    // With nothing to exclude, the same request is repeated. Passing no classes
                    // gives initializeVideo an empty array, which replaces the exclusions, and a
                    // start of POSITION_UNDEFINED makes startPlayback fall back to
                    // getStartTimeAndContinueWatch.
                    final int startPositionSec = mStartPosition;
                    initializeVideo(startPositionSec, false);
                    return;
                }
            } else if (null != mPlaybackSessionController) {
                final VideoUrl videoUrl = mPlaybackSessionController.getVideoUrl();
                final String contentFormat = videoUrl.contentFormat;
                final boolean isAdaptive = MediaFormat.isAdaptive(contentFormat);
                final Boolean chance = mChances.get(isAdaptive);
                // First failure for this kind: the error is reported, the slot is marked as used,
                // and the same exclusions are requested again as a second chance.
                if (null == chance) {
                    onPlaybackProblem(playbackProblems);
                    if (null != mRpcContext) {
                        mStatistics.sendError(mRpcContext, mVideoForPlayer, videoUrl.url,
                                PlayerError.TYPE_STREAM_NOT_FOUND.Text, 0, isRemote());
                    }
                    mChances.put(isAdaptive, true);
                    mIsSecondChance = true;
                    final int startPositionSec = mStartPosition;
                    final Class[] excludeFormats = mExcludedMediaTypes;
                    initializeVideo(startPositionSec, true, excludeFormats);
                    return;
                } else if (chance && isAdaptive) {
                    onPlaybackProblem(playbackProblems);
                    mIsSecondChance = false;
                    final Set<Class<?>> excludeFormats = new HashSet<>();
                    if (null != mExcludedMediaTypes) {
                        Collections.addAll(excludeFormats, mExcludedMediaTypes);
                    }
                    Collections.addAll(excludeFormats, DashWidevineAdaptive.class, DashAdaptive.class);
                    mExcludedMediaTypes = excludeFormats.toArray(new Class[excludeFormats.size()]);
                    mChances.put(isAdaptive, false);
                    final int startPositionSec = mStartPosition;
                    final Class[] excludeFormatsArray = mExcludedMediaTypes;
                    initializeVideo(startPositionSec, false, excludeFormatsArray);
                    return;
                }
            }
            // Reached offline never, and online only when no retry applied: the problem is
            // reported as fatal and the retry bookkeeping is cleared for the next content.
            playbackProblems.setSeverity(PlaybackProblems.ErrorCommon.Severity.FATAL_ERROR);
            onPlaybackProblem(playbackProblems);
            mIsSecondChance = false;
            mChances.clear();
        }
        if (null != mOnErrorListener) {
            mOnErrorListener.onReloadVideoError(retryCount, versionInfo, mContent, playerError, isOffline());
        }
    }

    /**
     * After a second-chance retry, the first play reports that the stream was found, once, and
     * only while a session exists.
     */
    @Override
    public void onPlay() {
        if (mIsSecondChance) {
            final PlaybackSessionController sessionController = mPlaybackSessionController;
            if (null != sessionController) {
                mIsSecondChance = false;
                if (null != mRpcContext) {
                    mStatistics.sendError(mRpcContext, mVideoForPlayer, sessionController.getVideoUrl().url,
                            PlayerError.TYPE_STREAM_FOUND.Text, 0, isRemote());
                }
            }
        }
    }

    /**
     * Passing no excluded types hands initializeVideo an empty array, which, when online, replaces
     * any exclusions collected so far.
     */
    @Override
    public void handleReloadVideo() {
        L.l1("reload");
        initializeVideo(POSITION_UNDEFINED, false);
    }

    @Override
    public void onMediaPlayerError(PlayerError error) {
        L.l1(error, mOnErrorListener);
        if (null != mOnErrorListener) {
            mOnErrorListener.onMediaPlayerError(mContent, error, isOffline());
        }
    }

    @Override
    public void onOfflineFileBadFormatError(PlayerError playerError) {
        L.l1(playerError, mOnErrorListener);
        if (null != mOnErrorListener) {
            mOnErrorListener.onOfflineFileBadFormatError(mOfflineFile);
        }
    }

    @Override
    public void setInstanceStateSaver(final InstanceStateSaver saver) {
        mInstanceStateSaver = saver;
    }

    /**
     * Serial means neither collection nor trailer, and the content is either not a plain video or
     * a video from a compilation. It needs mContent to be set.
     */
    protected boolean isSerial() {
        return !isCollection() && !isTrailer() && (!mContent.isVideo() || mContent.isVideoFromCompilation());
    }

    /**
     * The end-screen type follows isSerial, and quality is the format of the session's current URL
     * when a session exists.
     */
    private void sendWatchEvent(final VideoOutputData data) {
        L.l2("send watch");
        final EventWatch eventWatch = new EventWatch();
        eventWatch.rpcContext = mRpcContext;
        eventWatch.grootContext = getGrootContentContext();
        eventWatch.isTrailer = data.isTrailer();
        eventWatch.trailerId = data.TrailerId;
        eventWatch.isOnline = !isOffline();
        eventWatch.page = "player";
        eventWatch.endscreenVariant = mVersionInfo.endscreen_variant;
        eventWatch.seriesEndscreenVariant = mVersionInfo.series_endscreen_variant;
        eventWatch.endscreenType = isSerial() ? "next_series" : "next_single_content";

        if (mPlaybackSessionController != null) {
            final VideoUrl videoUrl = mPlaybackSessionController.getVideoUrl();
            if (videoUrl != null) {
                eventWatch.quality = videoUrl.contentFormat;
            }
        }

        final EventBus eventBus = EventBus.getInst();
        if (null != eventBus) {
            eventBus.sendModelMessage(18500, eventWatch);
        }
    }

    /**
     * Marks the controller active and clears the initialized flags so the coming answer triggers a
     * fresh onInitialize. An RPC context is created, or the existing one refreshed through
     * updateUser. Offline content is built locally; online content needs a network and is
     * requested with a new sender id.
     */
    @SafeVarargs
    private final void initializeVideo(int startPositionSec, boolean isSecondChance, Class<? extends MediaFormat>... excludedMediaTypes) {
        L.l2();
        mIsActive = true;

        resetInitialized();

        if (mRpcContext == null) {
            mRpcContext = createRpcContext(isOffline());
            // A new context gets the actual subsite applied here, the same override initializeData
            // applies to answers.
            if(null != mRpcContext.versionInfo) {
                if(mActualSubsite > 0) {
                    mRpcContext.versionInfo.subsite_id = mActualSubsite;
                }
            }
        } else {
            updateUser(mRpcContext);
        }

        if (isOffline()) {
            initializeOffline(startPositionSec);
        } else {
            if (NetworkUtils.isNetworkConnected(mContext)) {
                // Exclusions are replaced only on the online path with a network; offline keeps
                // the previous ones.
                mExcludedMediaTypes = excludedMediaTypes;

                mLightServerRequestTime = System.currentTimeMillis();
                final RpcContext rpcContext = mRpcContext;
                Assert.assertNotNull(rpcContext);
                if (null == rpcContext) {
                    return;
                }
                // The new id makes any reply to earlier requests stale; handleMessage reads an
                // answer's start position from arg2.
                sEventBusSenderId++;
                final EventBus eventBus = EventBus.getInst();
                if (null != eventBus) {
                    eventBus.sendModelMessage(3001, sEventBusSenderId, startPositionSec,
                            new VideoInputData(rpcContext, mContent, mVideoForPlayer, mOfflineFile, mTrailerId,
                                    isSerial() ? mEpisodesProviderFactory : null,
                                    mWatchElseProviderFactory,
                                    isCollection() ? getCollectionOtherVideos() : EMPTY_VIDEOS,
                                    excludedMediaTypes, isNeedLoadRecommendation(), isRemote(), isSecondChance));
                }
            } else if (null != mOnErrorListener) {
                // Without a network the host gets a failure with no JSON and a plain message; no
                // request is sent.
                mOnErrorListener.onVideoInitializingFailed(null, "network error");
            }
        }
    }

    /**
     * Builds the answer locally: the watch id and missing version data come from the file's stored
     * RPC context, the VideoFull is built from the file with every media file marked local, and
     * watch-else items come from the offline provider. Then initializeData runs directly, without
     * the EventBus.
     */
    private void initializeOffline(int startPositionSec) {
        L.l2(startPositionSec);

        final RpcContext rpcContext = this.mRpcContext;
        if (null == rpcContext) {
            return;
        }

        final RpcContext localRpcContext = mOfflineFile.localRpcContext;
        if (localRpcContext != null) {
            rpcContext.watchid = localRpcContext.watchid;
            if (rpcContext.versionInfo == null) {
                rpcContext.versionInfo = localRpcContext.versionInfo;
            }
            if (rpcContext.actualAppVersion <= 0) {
                rpcContext.actualAppVersion = localRpcContext.actualAppVersion;
            }
        }
        // The context must have a versionInfo here, either its own or the one copied from the
        // file.
        rpcContext.actualSubsiteId = rpcContext.versionInfo.subsite_id;
        mVideoFull = new VideoFull(mOfflineFile);

        // mark all media files as local
        for (int i = 0; i < mVideoFull.files.length; i++) {
            mVideoFull.files[i].isLocal = true;
        }

        Video[] offlineWatchElse = EMPTY_VIDEOS;

        if (mWatchElseProviderFactory != null) {
            final WatchElseProvider offlineWatchElseProvider = mWatchElseProviderFactory.getOfflineWatchElseProvider(mContent);
            offlineWatchElseProvider.loadWatchElse();
            offlineWatchElse = offlineWatchElseProvider.getWatchElse();
        }

        mVersionInfo = rpcContext.versionInfo;
        Assert.assertNotNull(mContent);
        final VideoOutputData initData = new VideoOutputData(rpcContext, mVersionInfo, mContent, mVideoForPlayer, mOfflineFile, mTrailerId, mVideoFull,
                offlineWatchElse, mExcludedMediaTypes, mOfflineFile.properties);
        initializeData(initData, startPositionSec);
    }

    /**
     * reset() sets mExcludedMediaTypes to null, so getExcludedMediaTypes() returns null and this
     * request carries no exclusions.
     */
    @Override
    public void initialize() {
        L.l1();
        reset();
        initializeVideo(POSITION_UNDEFINED, false, getExcludedMediaTypes());
    }

    /**
     * Requests data only when content exists and no answer has been applied since the last reset.
     */
    @Override
    public void initializeIfNeeded() {
        if (null == mInitializedData && null != mContent) {
            initialize();
        }
    }

    /**
     * Keeps the current exclusions and restarts from the session position, or from mStartPosition
     * when there is no session.
     */
    @Override
    public void reInitializeFromCurrentPosition() {
        initializeVideo(getCurrentContentPosSec(), false, getExcludedMediaTypes());
    }

    /**
     * The session field is cleared before stop and destroy, so any code reading it during teardown
     * finds no session. The RPC context and statistics are dropped so that the next
     * initializeVideo creates fresh ones, and the null VideoFull is published to the settings
     * listener.
     */
    @Override
    public void reset() {
        L.l1();
        resetInitialized();
        mExcludedMediaTypes = null;
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        mPlaybackSessionController = null;
        mPlaybackWatcher.setSessionController(null);
        if (null != sessionController) {
            sessionController.stop();
            sessionController.destroy();
        }
        mVideoFull = null;
        processVideoFull(null);
        mRpcContext = null;
        mStatistics = null;
        mChances.clear();
        mIsSecondChance = false;
        mIsWatermarkShowed = false;
    }

    private void resetInitialized() {
        mInitializedData = null;
        mInitializedStarted.set(false);
        mIsOnInitializedFired.set(false);
    }

    /**
     * The adapter keeps this surface, and initMediaAdapterController passes it on to the next
     * adapter.
     */
    @Override
    public void setSurfaceView(final SurfaceView surfaceView) {
        L.l1(surfaceView);
        mMediaAdapterController.setSurface(surfaceView);
    }

    /**
     * Starts the TNS timer when a "tns" pixel audit exists. An existing session is simply started
     * when not forced paused and either not yet resumed or reload was suppressed. Otherwise the
     * old session is torn down and a new one is built: start position, tail rule, AppData, a fresh
     * media stack, listener wiring and content selection.
     */
    private void startPlayback(final boolean needToStartPaused) {
        L.l2(needToStartPaused);
        if (isTnsPixelAuditExists(mVideoFull.pixelAudits)) {
            mTnsTimer.start();
        }
        PlaybackSessionController sessionController = mPlaybackSessionController;
        if (!needToStartPaused && (!mIsResumed.get() || mNotNeedToReload) && null != sessionController) {
            sessionController.start();
            if (mIsResumed.get()) {
                // The suppression applies to a single start while resumed.
                mNotNeedToReload = false;
            }
        } else {
            mPlaybackSessionController = null;
            if (null != sessionController) {
                sessionController.stop();
                sessionController.destroy();
            }

            // Hook that runs before the new session is built; empty in this class.
            onConfigurationChanged();

            final int startPositionSec;

            final boolean continueWatch;
            // A position delivered with the answer is used once and always with continue-watch on.
            if (mStartPosition >= 0) {
                startPositionSec = mStartPosition;
                mStartPosition = POSITION_UNDEFINED;
                continueWatch = true;
            } else {
                final Pair<Integer, Boolean> startTimeAndContinueWatch = getStartTimeAndContinueWatch();
                Assert.assertNotNull("startTimeAndContinueWatch == null : 4028818A54528A4B0154528B7B8B0002", startTimeAndContinueWatch);
                Assert.assertNotNull("startTimeAndContinueWatch.first == null : 4028818A54528A4B0154528BAF6B0003", startTimeAndContinueWatch.first);
                Assert.assertNotNull("startTimeAndContinueWatch.second == null : 4028818A54528A4B0154528BEA300004", startTimeAndContinueWatch.second);
                startPositionSec = startTimeAndContinueWatch.first;
                continueWatch = startTimeAndContinueWatch.second;
            }

            // Near the end, playback starts 30 s before the end instead; for example, duration
            // 3600 and start 3590 give 3570.
            final int playStartSec = isStartedFromTail(startPositionSec) ? Math.max(0, mVideoFull.duration - 30) : startPositionSec;

            Assert.assertNotNull("mContent.videoForPlayer must not be null, id = " + mContent.getId(), mVideoForPlayer);
            final AppData appData = new AppData();
            appData.appVersion = getAppVersion();
            final RpcContext rpcContext = mRpcContext;
            // By this point the old session is already gone, so without an RPC context no session
            // remains.
            if (null == rpcContext) {
                return;
            }
            appData.baseAppVersion = rpcContext.baseAppVersion;
            appData.deviceId = rpcContext.device;
            appData.versionInfo = rpcContext.versionInfo;
            appData.castSubsite = rpcContext.castSubsiteId;
            appData.castAppVersion = rpcContext.castAppVersion;
            Assert.assertNotNull(appData);
            Assert.assertNotNull(appData.versionInfo);
            Assert.assertNotNull(appData.versionInfo.PlayerSettings);


            // Each rebuild creates a new adapter, timed-text controller and watcher; the surface
            // is carried over.
            initMediaPlayer(mCacheSize);

            final RemoteDeviceController remoteDeviceController = mRemoteDeviceController;
            if (null != remoteDeviceController) {
                // Device events and cast-button clicks are bound here and released in
                // stopPlayback.
                remoteDeviceController.addOnDeviceEventsListener(this);
                remoteDeviceController.setOnCastButtonClickListener(x -> sendCastButtonClick());
            }

            sessionController = new PlaybackSessionController(
                    mContext,
                    appData,
                    mContentSettingsController,
                    mMediaAdapterController,
                    mTimedTextController,
                    mRemoteDeviceController,
                    mCurrentUserProvider,
                    mVideoFull,
                    mVideoForPlayer,
                    rpcContext,
                    mStatistics,
                    playStartSec,
                    continueWatch,
                    isNeedToShowAdvs(),
                    getRpcAdvContextFactory(),
                    getDatabaseFactory(),
                    mTrailerId,
                    mTnsStatistics);
            sessionController.setOnAdvEndedListener(this);
            sessionController.setOnAdvStartListener(this);
            sessionController.setMraidPlayer(mMraidPlayer);
            sessionController.setReloadErrorListener(this);
            sessionController.setMediaPlayerErrorListener(this);
            sessionController.setPlaybackProblemsListener(this);
            sessionController.setOfflineFileBadFormatListener(this);
            sessionController.setOnPlaybackStartedListener(mOnPlaybackStartedListener);
            sessionController.setContentPositionListener(mContentPositionListener);
            sessionController.setOnPlayStateChangedListener(mOnPlayStateChangedListener);
            sessionController.setPlaybackListener(mPlaybackListener);
            sessionController.setControllerListener(this);
            sessionController.setPlaybackWatcher(mPlaybackWatcher);
            sessionController.setOnVideoSizeUpdateListener(mOnVideoSizeUpdateListener);
            sessionController.setOnSingleEndBufferingListener(mOnSingleEndBufferingListener);
            // The watcher must know the new session before it starts so ticks and seeks reach it.
            mPlaybackWatcher.setSessionController(sessionController);

            final ContentSettingsController.ContentSource contentSource = mContentSettingsController.select(mPlayerSettings, mVideoFull.files, mVideoFull.localizations, mVideoFull.subtitles,
                    true, mExcludedMediaTypes);

            Assert.assertNotNull(contentSource);

            // When selection yields nothing, the new session is neither started nor stored, so
            // mPlaybackSessionController stays null.
            if (null != contentSource) {
                Assert.assertNotNull("contentSource.MediaFile == null : 4028818A54528A4B0154528C17310005", contentSource.MediaFile);
                final VideoUrl videoUrl = contentSource.MediaFile.makeVideoUrl(mContentSettingsController.getCurrentLocalizationLang());
                sessionController.start(contentSource.MediaFile, videoUrl, contentSource.SubtitlesFile, playStartSec);
                mPlaybackSessionController = sessionController;

                // Credits timing follows the selected localization when there is one, else the
                // VideoFull.
                mCreditsBeginTime = contentSource.Localization != null ? contentSource.Localization.credits_begin_time : mVideoFull.credits_begin_time;
                mPlaybackSessionController.setCreditsBeginTime(mCreditsBeginTime);
            }
        }
    }

    /**
     * Needs a known duration over 30 s and a start inside the last 30 s; for example, duration 20
     * never counts, duration 100 with start 75 does.
     */
    private boolean isStartedFromTail(final int startPositionSec) {
        return mVideoFull != null && mVideoFull.duration > 0 && mVideoFull.duration > 30
                && startPositionSec > mVideoFull.duration - 30;
    }

    /**
     * The field is cleared first so that callbacks during teardown see no session. The episodes
     * provider for the current content is fetched from the factory and disposed, device listeners
     * are removed, and the session is stopped and destroyed.
     */
    @Override
    public void stopPlayback() {
        final PlaybackSessionController controller = mPlaybackSessionController;
        mPlaybackSessionController = null;
        L.l1(controller);
        if (null != mContent) {
            final EpisodesBlockHolder episodesProvider = getEpisodesProvider(mContent, mVideoForPlayer, getAppVersion());
            if (null != episodesProvider) {
                episodesProvider.dispose();
            }
        }
        final RemoteDeviceController remoteDeviceController = mRemoteDeviceController;
        if (null != remoteDeviceController) {
            remoteDeviceController.removeOnDeviceEventsListener(this);
            remoteDeviceController.setOnCastButtonClickListener(null);
        }
        if (null != controller) {
            controller.stop();
            controller.destroy();
        }

        if(null != mTnsStatistics) {
            mTnsTimer.stop();
        }
    }

    /**
     * In milliseconds. When the adapter reports none, the VideoFull duration in seconds is scaled;
     * for example 5400 gives 5 400 000.
     */
    private int getDuration() {
        int duration = mMediaAdapterController.getDuration();
        if (duration <= 0 && null != mVideoFull) {
            duration = mVideoFull.duration * 1000;
        }
        return duration;
    }

    private int getCurrentPosition() {
        return mMediaAdapterController.getCurrentPosition();
    }

    /**
     * Without a session this returns mStartPosition, which can be POSITION_UNDEFINED.
     */
    private int getCurrentContentPosSec() {
        final PlaybackSessionController controller = mPlaybackSessionController;
        return null == controller ? mStartPosition : controller.getContentPosition();
    }

    /**
     * Ads only for online playback when both content and video have a free option.
     */
    protected boolean isNeedToShowAdvs() {
        return mContent.hasFree() && mVideoForPlayer.hasFree() && !isOffline();
    }

    /**
     * Answers to light-server requests are honored only when arg1 equals sEventBusSenderId. The
     * kbs and adaptive-error messages are taken regardless and return true, as does an answer
     * rejected for lacking a content source; the other handled cases return false.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        final int result = msg.what;
        switch (result) {
            case 3003:
                if (msg.arg1 == sEventBusSenderId) {
                    final Object obj = msg.obj;
                    if (null != mOnErrorListener) {
                        // The failure payload is passed as JSON or as text depending on its type;
                        // any other type arrives as two nulls.
                        mOnErrorListener.onVideoInitializingFailed(obj instanceof JSONObject ? (JSONObject) obj : null, obj instanceof String ? (String) obj : null);
                    }
                    PlaybackProblems playbackProblems = createLightServerProblem(LightServerError.TYPE_VIDEO_INITIALIZING_FAILED)
                            .setDetailsMessage(null != obj ? obj.toString() : null);
                    onPlaybackProblem(playbackProblems);
                }
                break;
            case 3002:
                if (msg.arg1 != sEventBusSenderId) {
                    break;
                }
                final VideoOutputData initData = (VideoOutputData) msg.obj;
                // Before accepting an answer, a content source is selected with the answer's own
                // settings and exclusions. If none fits, the host gets onError (whether paid
                // content exists and whether formats were excluded) and the answer is dropped.
                if (null != initData && null != initData.VersionInfo && null != initData.VideoFull) {
                    final ContentSettingsController.ContentSource contentSource = mContentSettingsController.select(initData.VersionInfo.PlayerSettings, initData.VideoFull.files,
                            initData.VideoFull.localizations, initData.VideoFull.subtitles, true,
                            initData.ExcludedMediaTypes);

                    if (null == contentSource) {
                        if (null != mOnErrorListener) {
                            mOnErrorListener.onError(initData.Content.hasPaid(), !ArrayUtils.isEmpty(initData.ExcludedMediaTypes));
                        }
                        PlaybackProblems playbackProblems = createLightServerProblem(LightServerError.TYPE_EMPTY_CONTENT_SOURCE);
                        onPlaybackProblem(playbackProblems);
                        return true;
                    } else {
                        Assert.assertNotNull("contentSource.MediaFile == null : 4028818A54528A4B0154528C50380006", contentSource.MediaFile);
                    }
                }

                L.l2(initData, mTrailerId);
                // Answers for a different trailer id are ignored; arg2 carries the start second
                // given with the request.
                if (null != initData && mTrailerId == initData.TrailerId) {
                    L.l2("Is purchased before initData: " + initData.Content.isPurchased());
                    initializeData(initData, msg.arg2);
                }
                break;
            case 3005:
                if (sEventBusSenderId == msg.arg1) {
                    if (null != mOnErrorListener) {
                        mOnErrorListener.onVideoFilesForCastUnavailable();
                    }
                    PlaybackProblems playbackProblems = createLightServerProblem(LightServerError.TYPE_FILES_FOR_CAST_UNAVAILABLE);
                    onPlaybackProblem(playbackProblems);
                }
                break;
            case 6356:
                if (sEventBusSenderId == msg.arg1) {
                    if (null != mOnErrorListener) {
                        mOnErrorListener.onCheckContentForCastFailed();
                    }
                    PlaybackProblems playbackProblems = createLightServerProblem(LightServerError.TYPE_CHECK_CONTENT_FOR_CAST_FAILED);
                    onPlaybackProblem(playbackProblems);
                }
                break;
            case 15101:
                if (msg.arg1 == sEventBusSenderId) {
                    onPutCastVideo((LoadCastVideoEvent) msg.obj);
                }
                break;
            case 1097:
                if (sEventBusSenderId == msg.arg1) {
                    if (null != mOnErrorListener) {
                        mOnErrorListener.onShowErrorLocation();
                    }
                    PlaybackProblems playbackProblems = createLightServerProblem(LightServerError.TYPE_LOCATION);
                    onPlaybackProblem(playbackProblems);
                }
                break;
            case 6146:
                // The payload is unboxed from an Integer and sent only while an RPC context
                // exists.
                final int kbs = (Integer) msg.obj;
                final RpcContext rpcContext = mRpcContext;
                if (null != rpcContext) {
                    mStatistics.sendKbs(rpcContext, kbs, isRemote());
                }
                return true;
            case 6145:
                // Adaptive errors go to statistics when there is an RPC context and are always
                // reported as non-critical native problems, with both segment URLs joined in one
                // string.
                final ExoPlayerAdapter.AdaptiveError adaptiveError = (ExoPlayerAdapter.AdaptiveError) msg.obj;
                if (null != mRpcContext) {
                    mStatistics.sendErrorAdaptive(mRpcContext, mVideoForPlayer, adaptiveError.Url, adaptiveError.Type,
                            adaptiveError.ErrorId, adaptiveError.CurrentVideoBitrate, adaptiveError.CurrentAudioBitrate,
                            adaptiveError.VideoSegmentUrl, adaptiveError.AudioSegmentUrl,
                            adaptiveError.ErrorMessage, adaptiveError.ErrorTimeSec,
                            adaptiveError.ContentFormat, isRemote());
                }

                PlaybackProblems playbackProblems = PlaybackProblems.createPlaybackProblems()
                        .setCommonCode(String.valueOf(adaptiveError.ErrorId))
                        .setSeverity(PlaybackProblems.ErrorCommon.Severity.NON_CRITICAL_ERROR)
                        .setScope(PlaybackProblems.ErrorCommon.Scope.NATIVE)
                        .setCommonMessage(adaptiveError.ErrorMessage)
                        .setDomain(adaptiveError.Type)
                        .setUrlError(adaptiveError.VideoSegmentUrl + ", " + adaptiveError.AudioSegmentUrl)
                        .setDetailsMessage("Adaptive error");
                onPlaybackProblem(playbackProblems);
                return true;
            default:
                return false;
        }
        return false;
    }

    /**
     * Light-server problems are always fatal with the LIGHT scope; the error's id becomes the
     * common code and its type text the domain.
     */
    private static PlaybackProblems createLightServerProblem(LightServerError.LightServerErrorType type) {
        LightServerError error = new LightServerError(type);
        return PlaybackProblems.createPlaybackProblems()
                .setCommonCode(String.valueOf(error.Id))
                .setSeverity(PlaybackProblems.ErrorCommon.Severity.FATAL_ERROR)
                .setScope(PlaybackProblems.ErrorCommon.Scope.LIGHT)
                .setCommonMessage(error.getMessage())
                .setDomain(error.Type.Text);
    }

    /**
     * Adapter state changes are relayed to the current session; with no session they are dropped.
     */
    @Override
    public void onPlaybackStateChanged(final PlaybackInfoProvider.PlaybackState playbackState, final boolean fromUser) {
        L.l1(playbackState, fromUser);
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        if (null != sessionController) {
            sessionController.onPlaybackStateChanged(playbackState, fromUser);
        }
    }

    /**
     * Watcher ticks only trigger a UI refresh; the session-level onTick below handles pixels.
     */
    @Override
    public void onTick(final boolean isPlaying, final int videoPosition, final boolean isFinishing, final boolean isWatchStoppedByUser, final int contentPositionSec) {
        refreshVideo();
    }

    /**
     * Refreshes only with a listener and a session, while resumed and after data arrived. During
     * ads the percent is position over ad duration, for example 5000 of 20000 ms gives 25. For
     * content the percent is clamped to 0..100, so 90 000 of 60 000 ms reports 100.
     */
    private void refreshVideo() {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l8(sessionController, mIsResumed.get(), mOnRefreshListener);
        if (null != mOnRefreshListener && null != sessionController && mIsResumed.get() && mInitializedData != null && mVideoFull != null) {
            final AdvBlock advBlock = sessionController.getAdvBlock();
            if (null != advBlock) {
                final int position = sessionController.getCurrentPosition();
                final int duration = sessionController.getCurrentAdvDuration();
                final int percent = duration > 0 ? (int) ((float) position / duration * 100f) : 0;
                mOnRefreshListener.onAdvRefresh(mContent, sessionController, position, percent, duration);
            } else {
                int duration = getDuration();
                final int position = getCurrentPosition();
                int percent = 0;
                if (mVideoFull != null) {
                    if (duration == 0) {
                        duration = mVideoFull.duration * 1000;
                    }
                    percent = (int) ((float) position / duration * 100f);
                    percent = Math.min(Math.max(0, percent), 100);
                }
                mOnRefreshListener.onVideoRefresh(mContent, sessionController, mVideoFull == null, duration, position, percent,
                        mMediaAdapterController.getPlaybackState());
            }
        }
    }

    /**
     * Splash end is relayed to the session, which receives the watermark shown, if any.
     */
    @Override
    public void onSplashHid(final Watermark showedWatermark) {
        L.l1(showedWatermark);
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        if (null != sessionController) {
            sessionController.onSplashHid(showedWatermark);
        }
    }

    /**
     * Only the first watermark counts, and only when its first file is present.
     */
    @Nullable
    private Watermark getWatermark() {
        if (mVideoFull != null && !ArrayUtils.isEmpty(mVideoFull.watermark) &&
                !ArrayUtils.isEmpty(mVideoFull.watermark[0].files) && mVideoFull.watermark[0].files[0] != null) {
            return mVideoFull.watermark[0];
        }
        return null;
    }

    /**
     * User resume sends a play statistic; resumeFromAdvDialog does the same resume without one.
     */
    @Override
    public void resume() {
        resumeInner();
        sendPlayOrPauseEvent(true);
    }

    @Override
    public void resumeFromAdvDialog() {
        resumeInner();
    }

    /**
     * Resumes only a paused session, so calling it while playing does nothing.
     */
    private void resumeInner() {
        final PlaybackSessionController controller = mPlaybackSessionController;
        L.l1(controller);
        if (null != controller && controller.isPaused()) {
            controller.resume();
        }
    }

    /**
     * User pause sends a pause statistic; pauseToAdvDialog pauses without one.
     */
    @Override
    public void pause() {
        pauseInner();
        sendPlayOrPauseEvent(false);
    }

    @Override
    public void pauseToAdvDialog() {
        pauseInner();
    }

    private void pauseInner() {
        final PlaybackSessionController controller = mPlaybackSessionController;
        L.l1(controller);
        if (null != controller && !controller.isPaused()) {
            controller.pause();
        }
    }

    /**
     * Called by startPlayback before a session is rebuilt; empty here so subclasses can react.
     */
    @Override
    public void onConfigurationChanged() {
    }

    /**
     * Needs a session. The change is recorded and stored, the settings are republished, and a
     * source is selected with the current preferences. A different URL restarts the stream from
     * the stopped position; the same URL only swaps subtitles. Credits timing follows the new
     * localization, and no source clears subtitles.
     */
    @Override
    public void setLocalization(final Localization localization) {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l1(localization, sessionController);
        if (null != sessionController) {
            sendLocalizationEvent(mContentSettingsController.getCurrentLocalizationLang(), localization.lang_short_name);
            mContentSettingsController.setCurrentLocalization(localization, true);
            fireOnContentSettings(mVideoFull);
            final ContentSettingsController.ContentSource contentSource = mContentSettingsController.select(mPlayerSettings,
                    mVideoFull.files, mVideoFull.localizations, mVideoFull.subtitles, mContentSettingsController.getCurrentLocalizationLang(),
                    mContentSettingsController.getCurrentSubtitlesLang(), mContentSettingsController.getCurrentQuality(), true, mExcludedMediaTypes);
            if (null != contentSource) {
                Assert.assertNotNull(contentSource.MediaFile);
                final VideoUrl oldVideoUrl = sessionController.getVideoUrl();
                final VideoUrl videoUrl = contentSource.MediaFile.makeVideoUrl(mContentSettingsController.getCurrentLocalizationLang());
                if (!videoUrl.equals(oldVideoUrl)) {
                    sessionController.stop();
                    sessionController.startFromStoppedPosition(contentSource.MediaFile, videoUrl, contentSource.SubtitlesFile, true);
                } else {
                    sessionController.setSubtitlesFile(contentSource.SubtitlesFile);
                }
                mCreditsBeginTime = contentSource.Localization != null ? contentSource.Localization.credits_begin_time : mVideoFull.credits_begin_time;
                sessionController.setCreditsBeginTime(mCreditsBeginTime);
            } else {
                sessionController.setSubtitlesFile(null);
            }
        }
    }

    /**
     * Never restarts the stream: only the subtitles file of the newly selected source is applied,
     * or none when selection fails.
     */
    @Override
    public void setSubtitlesFile(final SubtitlesFile subtitlesFile) {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l1(subtitlesFile, sessionController);
        if (null != sessionController) {
            sendSubtitlesEvent(mContentSettingsController.getCurrentSubtitlesLang(), subtitlesFile.lang_short_name);
            mContentSettingsController.setCurrentSubtitlesFile(subtitlesFile, true);
            final ContentSettingsController.ContentSource contentSource = mContentSettingsController.select(mPlayerSettings,
                    mVideoFull.files, mVideoFull.localizations, mVideoFull.subtitles, mContentSettingsController.getCurrentLocalizationLang(),
                    mContentSettingsController.getCurrentSubtitlesLang(), mContentSettingsController.getCurrentQuality(), true, mExcludedMediaTypes);
            sessionController.setSubtitlesFile(null != contentSource ? contentSource.SubtitlesFile : null);
        }
    }

    /**
     * The statistic is sent with the quality suffix from before the change. The stream restarts
     * only when the newly selected URL differs; an identical URL leaves playback as it is.
     */
    @Override
    public void setQuality(final ContentQuality quality) {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l1(quality);
        if (null != sessionController) {
            sendQualityChangeEvent(getQualitySuffix(), quality == null ? null : quality.getSuffix());
            mContentSettingsController.setCurrentQuality(quality, true);
            final ContentSettingsController.ContentSource contentSource = mContentSettingsController.select(mPlayerSettings,
                    mVideoFull.files, mVideoFull.localizations, mVideoFull.subtitles, mContentSettingsController.getCurrentLocalizationLang(),
                    mContentSettingsController.getCurrentSubtitlesLang(), quality, true, mExcludedMediaTypes);
            if (null != contentSource) {
                Assert.assertNotNull(contentSource.MediaFile);
                final VideoUrl oldVideoUrl = sessionController.getVideoUrl();
                final VideoUrl videoUrl = contentSource.MediaFile.makeVideoUrl(mContentSettingsController.getCurrentLocalizationLang());
                if (!videoUrl.equals(oldVideoUrl)) {
                    sessionController.stop();
                    sessionController.startFromStoppedPosition(contentSource.MediaFile, videoUrl, contentSource.SubtitlesFile, true);
                }
            }
        }
    }

    /**
     * Stores the preference for later selections without statistics or a restart; null is ignored.
     */
    @Override
    public void setQualitySilent(final ContentQuality quality) {
        L.l1(quality);
        if (null == quality) {
            return;
        }
        mContentSettingsController.setCurrentQuality(quality, true);
    }

    private Class<? extends MediaFormat>[] getExcludedMediaTypes() {
        return mExcludedMediaTypes;
    }

    /* Lifecycle */

    @Override
    public void resumeAndProceed() {
        // Lifecycle entry points delegate to the compare-and-set guarded resume/suspend pair.
        L.l1();
        resumeFromSuspend();
    }

    @Override
    public void pauseAndSuspend() {
        L.l1();
        suspend();
    }

    /* Player control */

    @Override
    public void playOrPause() {
        // The statistic describes the action about to happen: a paused session reports a play
        // click.
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l1(sessionController);
        if (null != sessionController) {
            sendPlayOrPauseEvent(sessionController.isPaused());
            sessionController.playOrPause();
        }
    }

    /**
     * Pauses only a playing session; onPhoneCallFinished resumes any paused session.
     */
    @Override
    public void onPhoneCallStarted() {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        if (null != sessionController && !sessionController.isPaused()) {
            sessionController.pause();
        }
    }

    @Override
    public void onPhoneCallFinished() {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        if (null != sessionController && sessionController.isPaused()) {
            sessionController.playOrPause();
        }
    }

    /**
     * Works in adapter milliseconds. A target at or below 0, or at or past the duration, snaps to
     * the end when moving forward and to 0 when moving back; for example 55 000 + 10 000 with
     * duration 60 000 gives 60 000. The value from DateUtils.trimMillisToSeconds is what both the
     * adapter seek and the watcher receive. Without a known duration nothing happens.
     */
    private void fastForwardOrRewind(final boolean isForward, final int msec) {
        final int duration = mMediaAdapterController.getDuration();
        if (duration <= 0) {
            return;
        }
        final int pos = mMediaAdapterController.getCurrentPosition() + (isForward ? msec : -msec);
        final int newPos = pos <= 0 || pos >= duration ? (isForward ? duration : 0) : pos;
        final int posSec = DateUtils.trimMillisToSeconds(newPos);

        mMediaAdapterController.seekToMsec(posSec, true, false);
        mPlaybackWatcher.handleSeek(posSec);
    }

    @Override
    public void rewind() {
        L.l1();
        rewind(REWIND_MIN_DURATION);
    }

    @Override
    public void fastForward() {
        L.l1();
        fastForward(REWIND_MIN_DURATION);
    }

    @Override
    public void rewind(final int msec) {
        L.l1();
        fastForwardOrRewind(false, msec);
    }

    @Override
    public void fastForward(final int msec) {
        L.l1();
        fastForwardOrRewind(true, msec);
    }

    @Override
    public void rewindPercent(final int percent) {
        L.l1();
        // The step is percent of the duration, computed with integer arithmetic and never below 10
        // s; for example 5 % of 600 000 gives 30 000, while 1 % gives 6 000 and is raised to 10
        // 000.
        final int msec = Math.max(REWIND_MIN_DURATION, percent * mMediaAdapterController.getDuration() / 100);
        fastForwardOrRewind(false, msec);
    }

    @Override
    public void fastForwardPercent(final int percent) {
        L.l1();
        final int msec = Math.max(REWIND_MIN_DURATION, percent * mMediaAdapterController.getDuration() / 100);
        fastForwardOrRewind(true, msec);
    }

    /**
     * Keeps the session object: it is stopped and restarted with a freshly selected source. If
     * selection fails, the previous stream restarts from the stopped position.
     */
    @Override
    public void restartPlayback(final boolean keepPosition) {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l1(sessionController);
        if (null != sessionController) {
            sessionController.stop();
            final ContentSettingsController.ContentSource contentSource = mContentSettingsController.select(mPlayerSettings,
                    mVideoFull.files, mVideoFull.localizations, mVideoFull.subtitles, true, mExcludedMediaTypes);

            if (null != contentSource) {
                Assert.assertNotNull(contentSource.MediaFile);
                final VideoUrl videoUrl = contentSource.MediaFile.makeVideoUrl(mContentSettingsController.getCurrentLocalizationLang());
                sessionController.startFromStoppedPosition(contentSource.MediaFile, videoUrl, contentSource.SubtitlesFile, keepPosition);
            } else {
                sessionController.startFromStoppedPosition();
            }
        }
    }

    /* Listener */
    private void fireOnContentSettings(final VideoFull videoFull) {
        // A new settings snapshot is built on each call; a null VideoFull yields null
        // localization, subtitle and quality arrays. The version info comes from the RPC context
        // when there is one.
        final PlaybackFlowController.ContentSettingsListener listener = mContentSettingsListener;
        L.l2(videoFull, listener);
        if (null != listener) {
            final RpcContext rpcContext = mRpcContext;
            final HolderSettingsProvider settingsProvider = new HolderSettingsProvider(
                    getAppVersion(),
                    rpcContext != null ? rpcContext.versionInfo : mVersionInfo,
                    getLocalizations(videoFull),
                    getSubtitlesFiles(videoFull),
                    getQualities(videoFull),
                    getPaidQualities(videoFull),
                    mContent,
                    getGrootContentContext());
            listener.onContentSettings(mContentSettingsController, settingsProvider);
        }
    }

    /**
     * Remote-aware app version for the current connection state.
     */
    protected int getAppVersion() {
        return getAppVersion(isRemote());
    }

    /**
     * With an RPC context its version is used; otherwise the actual version if positive, else the
     * base one. For example actual -1 and base 5 give 5.
     */
    protected int getAppVersion(boolean remote) {
        final RpcContext rpcContext = mRpcContext;
        return null != rpcContext ? rpcContext.getAppVersion(remote) : (mActualAppVersion > 0 ? mActualAppVersion : mBaseAppVersion);
    }

    /**
     * Free qualities come from the regular files and paid ones from formats that need a
     * subscription; both honor the exclusions.
     */
    @Nullable
    private ContentQuality[] getQualities(final VideoFull videoFull) {
        return null == videoFull ? null : mContentSettingsController.getQualities(mPlayerSettings, videoFull.files, videoFull.localizations, mExcludedMediaTypes);
    }

    @Nullable
    private ContentQuality[] getPaidQualities(final VideoFull videoFull) {
        return null == videoFull ? null : mContentSettingsController.getQualities(mPlayerSettings, videoFull.content_formats_require_subscription, mExcludedMediaTypes);
    }

    /* Seekbar */

    @Override
    public void seekTo(final float position) {
        L.l1(position);
        mMediaAdapterController.seekTo(position, true);
    }

    @Override
    public void seekToMs(int position) {
        mMediaAdapterController.seekToMsec(position, true, false);
    }

    /* Playlist */
    @Override
    public void playContent() {
        // Replays the current content with the stored app versions and cast subsite.
        L.l1();
        playContent(mBaseAppVersion, mCastAppVersion, mCastSubsiteId, mContent, mVideoForPlayer);
    }

    @Override
    public void playContent(final int baseAppVersion, final int castAppVersion, final int castSubsiteId, final IContent content, final Video videoForPlayer) {
        L.l1();
        playContent(baseAppVersion, castAppVersion, castSubsiteId, content, videoForPlayer, false);
    }

    /**
     * Offline content is marked watched before it is left. The old session is then stopped, state
     * reset and pixel flags re-armed, the new content adopted (with its offline file when a video
     * is given), the host notified, and a request started.
     */
    @Override
    public void playContent(final int baseAppVersion, final int castAppVersion,
            final int castSubsiteId, final IContent content,
            final Video videoForPlayer, boolean keepStart) {
        final IContent mainContent = mContent;
        if (mainContent != null && isOffline()) {
            beforePlayNext();
        }
        L.l1(content);
        stopPlayback();
        reset();

        mNeedSendStartPixel = true;
        mNeedSendPixel = true;
        mLastMinuteContentMarkTime = -1;

        mBaseAppVersion = baseAppVersion;
        mCastAppVersion = castAppVersion;
        mCastSubsiteId = castSubsiteId;
        mContent = content;
        mVideoForPlayer = videoForPlayer;
        if (videoForPlayer != null) {
            mOfflineFile = videoForPlayer.mOfflineFile;
        }

        if (null != mOnPlayListener) {
            mOnPlayListener.onPlay(mContent, videoForPlayer);
        }

        // Passing no excluded types sends an empty array, so earlier exclusions are replaced when
        // online.
        initializeVideo(mStartPosition, false);
    }

    /**
     * Sends three kinds of pixels: start_video_real once, end_content once when credits are
     * reached, and a signed minute_content pixel each time the content minute changes. Empty links
     * are skipped, and nothing is posted when no link matches.
     */
    private void sendPixelAuditsIfNeeded(final int contentPositionSec) {
        if (mNeedSendStartPixel) {
            final Collection<String> urls = new ArrayList<String>();
            for (PixelAudit audit : mVideoFull.pixelAudits) {
                if (START_VIDEO_PX_AUDIT_TITLE.equals(audit.title) && !TextUtils.isEmpty(audit.link)) {
                    urls.add(audit.link);
                }
            }

            if (!urls.isEmpty()) {
                final EventBus eventBus = EventBus.getInst();
                if (null != eventBus) {
                    eventBus.sendModelMessage(6129, new Pair(START_VIDEO_PX_AUDIT_TITLE, urls.toArray(new String[urls.size()])));
                }
            }

            mNeedSendStartPixel = false;
        }

        if (mNeedSendPixel) {
            // Credits time 0 falls back to the duration in seconds minus one; for example 3 600
            // 000 ms gives 3599.
            int creditsBeginTime = mCreditsBeginTime == 0 ? (mMediaAdapterController.getDuration() / 1000) - 1 : mCreditsBeginTime;
            if (creditsBeginTime > 0 && contentPositionSec >= creditsBeginTime) {
                final Collection<String> urls = new ArrayList<String>();
                for (PixelAudit audit : mVideoFull.pixelAudits) {
                    if (END_CONTENT_PX_AUDIT_TITLE.equals(audit.title) && !TextUtils.isEmpty(audit.link)) {
                        urls.add(audit.link);
                    }
                }

                if (!urls.isEmpty()) {
                    final EventBus eventBus = EventBus.getInst();
                    if (null != eventBus) {
                        eventBus.sendModelMessage(6129, new Pair(END_CONTENT_PX_AUDIT_TITLE, urls.toArray(new String[urls.size()])));
                    }
                }

                mNeedSendPixel = false;
            }
        }

        // Minute mark is the whole minute of the position, for example 125 s gives 2; the -1
        // initial value makes minute 0 fire on the first tick.
        final int currentMinuteContentMark = contentPositionSec / 60;
        if (mLastMinuteContentMarkTime != currentMinuteContentMark) {
            final Collection<String> urls = new ArrayList<String>();
            for (PixelAudit audit : mVideoFull.pixelAudits) {
                if (MINUTE_CONTENT_PX_AUDIT_TITLE.equals(audit.title) && !TextUtils.isEmpty(audit.link)) {
                    final StringBuilder url = new StringBuilder(audit.link);

                    // The minute and watch id are appended with '&', so each link is expected to
                    // have a query part already.
                    url.append("&m=");
                    url.append(currentMinuteContentMark);
                    url.append("&s=");
                    url.append(getWatchid());

                    // Signature: sorted query parameters followed by the secret key.
                    final String query = url.substring(url.indexOf("?") + 1);
                    final String[] params = query.split("&");
                    Arrays.sort(params);

                    final StringBuilder signature = new StringBuilder();
                    for (int i = 0; i < params.length; i++) {
                        if (i > 0) {
                            signature.append("&");
                        }
                        signature.append(params[i]);
                    }
                    signature.append(PX_AUDIT_SECRET_KEY);
                    urls.add(url.append("&sig=").append(StringUtils.getMd5Hash(signature.toString())).toString());
                }
            }

            if (!urls.isEmpty()) {
                final EventBus eventBus = EventBus.getInst();
                if (null != eventBus) {
                    eventBus.sendModelMessage(6129, new Pair(MINUTE_CONTENT_PX_AUDIT_TITLE, urls.toArray(new String[urls.size()])));
                }
            }

            mLastMinuteContentMarkTime = currentMinuteContentMark;
        }
    }

    /**
     * Forwards to the session; without one nothing happens.
     */
    @Override
    public void cancelAdvs() {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l1(sessionController);
        if (null != sessionController) {
            sessionController.cancelAdvs();
        }
    }

    /**
     * Skips only when the session reports a skip status other than NONE. The skip URL of whatever
     * ad is current after skipping is then posted with the same model message used for pixel
     * audits.
     */
    @Override
    public void skipAdv() {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l1(sessionController);
        if (null != sessionController && sessionController.getAdvSkipStatus() != Adv.AdvSkipStatus.NONE) {
            sessionController.skipCurrentAdv();
            final Adv adv = sessionController.getCurrentAdv();
            if (null != adv) {
                final EventBus eventBus = EventBus.getInst();
                if (null != eventBus) {
                    eventBus.sendModelMessage(6129,
                            new Pair("skipAd", new String[]{adv.skipAdv}));
                }
            }
        }
    }

    /**
     * Without a session there is nothing to keep, so finishing is allowed.
     */
    @Override
    public boolean canFinishPlayback() {
        final PlaybackSessionController controller = mPlaybackSessionController;
        if (null != controller) {
            return controller.canFinishPlayback();
        } else {
            return true;
        }
    }

    protected boolean isCollection() {
        return mIsCollection;
    }

    private Video[] getCollectionVideos() {
        return mCollectionVideos;
    }

    /**
     * Empty or null arrays are returned as they are; otherwise the current content id is filtered
     * out.
     */
    private Video[] getCollectionOtherVideos() {
        Video[] collectionVideos = getCollectionVideos();
        return ArrayUtils.isEmpty(collectionVideos) ? collectionVideos : excludeVideo(collectionVideos, mContent.getId());
    }

    protected boolean isTrailer() {
        return mTrailerId > 0;
    }

    protected boolean isOffline() {
        return mOfflineFile != null && mOfflineFile.isDownloaded;
    }

    /**
     * Prefers the stored context when it carries content. Otherwise a "player" context is built
     * from the video and rotator id, or null when content or video is missing.
     */
    private GrootContentContext getGrootContentContext() {
        if (mGrootContentContext != null && mGrootContentContext.content != null) {
            return mGrootContentContext;
        } else if (mContent != null && mVideoForPlayer != null) {
            return new GrootContentContext(mVideoForPlayer, mRotatorId, 0, 0, "player", 0);
        } else {
            return null;
        }
    }

    private GrootConstants.From getGrootPlayerSource() {
        return isTrailer() ? GrootConstants.From.TRAILER : GrootConstants.From.PLAYER;
    }

    private Video[] getWatchElseVideos() {
        return mWatchElseVideos;
    }

    /**
     * Offline uses the offline episodes and watch-else providers; online collections take the
     * entry after the current id. Online content outside a collection has no next item here.
     */
    protected Video getNextContent() {
        if (isOffline()) {
            Video content = getNextOffline();
            if (content != null) {
                return content;
            }
        } else if (isCollection()) {
            final Video[] videos = getCollectionVideos();
            if (null != videos) {
                final int indexVideo = findNextVideo(videos, mContent.getId());
                if (indexVideo >= 0) {
                    return videos[indexVideo];
                }
            }
        }
        return null;
    }

    /**
     * Collections look up the previous entry, counting only free videos while remote; outside
     * collections only offline playback has a previous item.
     */
    protected Video getPrevContent(boolean isRemote) {
        if (isCollection()) {
            final Video[] videos = getCollectionVideos();
            if (null != videos) {
                final int indexVideo = findPrevVideo(videos, mContent.getId(), isRemote);
                if (indexVideo >= 0) {
                    return videos[indexVideo];
                }
            }
        } else {
            if (isOffline()) {
                Video content = getPrevOffline();
                if (content != null) {
                    return content;
                }
            }
        }
        return null;
    }

    /**
     * Serials try the next episode first and fall back to the offline watch-else provider's next
     * video; both factories must be set.
     */
    @Nullable
    private Video getNextOffline() {
        if (isSerial()) {
            Video video = getEpisodesProvider(mContent, mVideoForPlayer, getAppVersion(false)).getNextVideo();
            if (video != null) {
                return video;
            }
        }
        return mWatchElseProviderFactory.getOfflineWatchElseProvider(mContent).getNext();
    }

    /**
     * Serials take the previous episode; other offline content takes the first watch-else video.
     */
    @Nullable
    private Video getPrevOffline() {
        if (isSerial()) {
            Video video = getEpisodesProvider(mContent, mVideoForPlayer, getAppVersion(false)).getPrevVideo();
            if (video != null) {
                return video;
            }
        } else {
            final Video[] watchElse = mWatchElseProviderFactory.getOfflineWatchElseProvider(mContent).getWatchElse();
            if (!ArrayUtils.isEmpty(watchElse)) {
                return watchElse[0];
            }
        }
        return null;
    }

    /**
     * Only offline content is marked watched, and only while content is set.
     */
    private void beforePlayNext() {
        if (null != mContent && isOffline()) {
            saveOfflineContentWatched();
        }
    }

    /**
     * The chosen Video is passed as both content and video for player. Offline content is marked
     * watched and the host notified before the state is reset; with nothing next, onNothingToPlay
     * fires.
     */
    @Override
    public void playNextContent() {
        final Video content = getNextContent();
        L.l1(content);
        if (null != content) {
            beforePlayNext();
            if (null != mOnPlayListener) {
                mOnPlayListener.beforePlayNext(mContent);
            }
            reset();
            playContent(mBaseAppVersion, mCastAppVersion, mCastSubsiteId, content, content);
        } else if (null != mOnPlayListener) {
            mOnPlayListener.onNothingToPlay();
        }
    }

    /**
     * Same sequence as playNextContent, with the previous item chosen by getPrevContent for the
     * current remote state.
     */
    @Override
    public void playPrevContent() {
        final Video content = getPrevContent(isRemote());
        L.l1(content);
        if (null != content) {
            beforePlayNext();
            if (null != mOnPlayListener) {
                mOnPlayListener.beforePlayNext(mContent);
            }
            reset();
            playContent(mBaseAppVersion, mCastAppVersion, mCastSubsiteId, content, content);
        } else if (null != mOnPlayListener) {
            mOnPlayListener.onNothingToPlay();
        }
    }

    /**
     * On load the host is told, the splash is hidden and the watermark is passed on. It is passed
     * only on the first load after a reset, and the flag is set only when a session received it.
     */
    @Override
    public void onLoad(final PlaybackSessionController.SessionStage sessionStage) {
        L.l1(sessionStage);
        if (null != mControllerListener) {
            mControllerListener.onLoad(sessionStage);
        }
        final PlayerSplashController splashController = mSplashController;
        if (null != splashController) {
            splashController.hideSplash();
        }
        Watermark showedWatermark = mIsWatermarkShowed ? null : getWatermark();
        if (null != mOnSplashListener) {
            mOnSplashListener.onSplashHid(showedWatermark);
        }
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        if (null != sessionController) {
            sessionController.onSplashHid(showedWatermark);
            mIsWatermarkShowed = true;
        }
    }

    /**
     * Stage changes are relayed to the host only.
     */
    @Override
    public void onSessionStageChanged(final PlaybackSessionController.SessionStage sessionStage, final Adv adv) {
        L.l1(sessionStage, adv);
        if (null != mControllerListener) {
            mControllerListener.onSessionStageChanged(sessionStage, adv);
        }
    }

    /**
     * The splash is shown only with a splash controller and when InitData asked for it; the
     * content-started statistic is always sent.
     */
    @Override
    public void notifyStartContent() {
        L.l1();
        final PlayerSplashController splashController = mSplashController;
        if (null != splashController && mShowSplash) {
            sendSplashScreenStartedEvent();
            splashController.showSplash(mContent, mVideoForPlayer, isTrailer());
        }

        sendPlayerContentStartedEvent();
    }

    /**
     * The watcher is updated and the UI refreshed before the host and statistics hear of the seek.
     */
    @Override
    public void onSeek(int prevPositionMs, int newPositionMs, boolean isAutoSeek) {
        L.l1(prevPositionMs, newPositionMs);
        mPlaybackWatcher.handleSeek(newPositionMs);
        refreshVideo();
        if (null != mControllerListener) {
            mControllerListener.onSeek(prevPositionMs, newPositionMs, isAutoSeek);
        }
        sendTimelineChangeEvent(prevPositionMs, newPositionMs, isAutoSeek);
    }

    @Override
    public void onSeekCompleted() {

    }

    /**
     * Pixels are sent only during the content stage while the adapter is playing and audits exist;
     * the position is converted from ms to whole seconds.
     */
    @Override
    public void onTick(final int contentPositionMs, final int contentDurationMs, final PlaybackSessionController.SessionStage sessionStage, final boolean isPlaying) {
        L.l8(contentPositionMs, contentDurationMs, sessionStage, isPlaying);
        if (mVideoFull != null && !ArrayUtils.isEmpty(mVideoFull.pixelAudits) && sessionStage.isContentStage() && mMediaAdapterController.isPlaying()) {
            sendPixelAuditsIfNeeded(contentPositionMs / 1000);
        }
        if (null != mControllerListener) {
            mControllerListener.onTick(contentPositionMs, contentDurationMs, sessionStage, isPlaying);
        }
    }

    @Override
    public void onFinish() {
        L.l1();
        if (null != mControllerListener) {
            mControllerListener.onFinish();
        }
    }

    /**
     * Collections bring their own list, so recommendations are requested only outside collections.
     */
    private boolean isNeedLoadRecommendation() {
        return !isCollection();
    }

    /**
     * Needs a connected device, a session and a VideoFull in the answer. The VideoFull is replaced
     * and republished, and playback restarts from the start (position not kept) only while the
     * controller is active.
     */
    private void onPutCastVideo(final LoadCastVideoEvent data) {
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        final boolean hasConnectedDevice = mRemoteDeviceController.hasConnectedDevice();
        final VideoFull videoFull = data.videoFull;
        if (!hasConnectedDevice || null == sessionController || null == videoFull) {
            return;
        }
        mVideoFull = videoFull;

        processVideoFull(mVideoFull);

        if (mIsActive) {
            restartPlayback(false);
            if (null != mOnPlayListener) {
                mOnPlayListener.onPlayRemote();
            }
        }
    }

    /**
     * The cast-button impression is sent while no device is connected; connecting turns it off and
     * disconnecting turns it back on.
     */
    @Override
    public void onDeviceAvailable() {
        if (mNeedSendCastSectionImpression) {
            sendCastButtonSectionImpression();
        }
    }

    @Override
    public void onDeviceUnavailable() {
    }

    /**
     * With a session and a VideoFull, trailers are requested again at the current position. Other
     * content asks for cast data under a new sender id, and handleMessage passes a
     * LoadCastVideoEvent with a matching arg1 to onPutCastVideo. The connect statistic follows
     * either way.
     */
    @Override
    public void onDeviceConnected(final RemoteDevice remoteDevice) {
        mNeedSendCastSectionImpression = false;
        final PlaybackSessionController sessionController = mPlaybackSessionController;
        L.l1(sessionController);
        if (null != sessionController && null != mVideoFull) {
            if (isTrailer()) {
                initializeVideo(getCurrentContentPosSec(), false, mExcludedMediaTypes);
                if (null != mOnPlayListener) {
                    mOnPlayListener.onPlayRemote();
                }
            } else {
                final LoadCastVideoEvent data = new LoadCastVideoEvent();
                data.id = mVideoForPlayer.id;
                data.rpcContext = mRpcContext;
                data.database = getDatabaseFactory().create();
                sEventBusSenderId++;
                final EventBus eventBus = EventBus.getInst();
                if (null != eventBus) {
                    eventBus.sendModelMessage(15100, sEventBusSenderId, 0, data);
                }
            }

            sendCastConnected();
        }
    }

    @Override
    public void onDeviceConnectedError() {
    }

    /**
     * Restarts locally keeping the position, only when a session exists.
     */
    @Override
    public void onDeviceDisconnected() {
        mNeedSendCastSectionImpression = true;
        if (mPlaybackSessionController != null) {
            restartPlayback(true);
        }
    }

    @Override
    public void setSplashController(final PlayerSplashController splashController) {
        L.l1(splashController);
        mSplashController = splashController;
    }

    /**
     * The VersionInfo's subsite wins; otherwise the actual subsite if positive, else the app
     * configuration's value.
     */
    private int getSubsite() {
        return mVersionInfo == null ? ( mActualSubsite > 0 ? mActualSubsite : AppConfiguration.getActualOrBaseSubsite() )
                : mVersionInfo.subsite_id;
    }

    /**
     * Includes the video's stored watch time, or 0 without a video.
     */
    private void sendPlayerSectionImpression() {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.sectionImpression(mContent, mVideoForPlayer, mTrailerId, getWatchid(), mVersionInfo.endscreen_variant,
                    getQualitySuffix(), mVideoForPlayer != null ? mVideoForPlayer.watch_time : 0, mIsIntroduction);
        }
    }

    private void sendCastButtonSectionImpression() {
        if (mRemoteDeviceController != null && mActionsStatisticsListener != null) {
            mActionsStatisticsListener.castButtonSectionImpression(mContent, mVideoForPlayer, mTrailerId, getWatchid(), mVersionInfo.endscreen_variant,
                    getQualitySuffix(), mRemoteDeviceController.hasConnectedDevice());
        }
    }

    private void sendCastButtonClick() {
        if (mRemoteDeviceController != null && mActionsStatisticsListener != null) {
            mActionsStatisticsListener.castButtonClick(mContent, mVideoForPlayer, mTrailerId, getWatchid(), mVersionInfo.endscreen_variant,
                    getQualitySuffix(), mRemoteDeviceController.hasConnectedDevice());
        }
    }

    private void sendCastConnected() {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.castConnected(mContent, mVideoForPlayer, mTrailerId, getWatchid(), mVersionInfo.endscreen_variant, getQualitySuffix());
        }
    }

    private void sendCastDisconnected() {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.castDisconnected(mContent, mVideoForPlayer, mTrailerId, getWatchid(), mVersionInfo.endscreen_variant, getQualitySuffix());
        }
    }

    private void sendPlayerViewEvent() {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.pageImpression(mContent, mVideoForPlayer, mTrailerId, mIsIntroduction);
        }
    }

    private void sendPlayerLaunchedEvent() {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.playerLaunched(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                    mVersionInfo.endscreen_variant, getQualitySuffix(), getQualities(mVideoFull), mIsIntroduction);
        }

    }

    /**
     * An empty suffix stands for "no quality selected" in statistics.
     */
    private String getQualitySuffix() {
        final ContentQuality quality = mContentSettingsController.getCurrentQuality();
        return null == quality ? "" : quality.getSuffix();
    }

    private void sendSplashScreenStartedEvent() {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.playerSplashShow(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                    mVersionInfo.endscreen_variant, getQualitySuffix(), mIsIntroduction);
        }

    }

    private void sendPlayerContentStartedEvent() {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.playerContentStarted(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                    mVersionInfo.endscreen_variant, getQualitySuffix(), getCurrentContentPosSec(), mIsIntroduction);
        }
    }

    /**
     * The flag is the state being entered: false sends a pause click, true a play click.
     */
    private void sendPlayOrPauseEvent(boolean isPlaying) {
        if (mActionsStatisticsListener != null) {
            if (!isPlaying) {
                mActionsStatisticsListener.playerPauseClick(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                        mVersionInfo.endscreen_variant, getQualitySuffix(), getCurrentContentPosSec(), mIsIntroduction);
            } else {
                mActionsStatisticsListener.playerPlayClick(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                        mVersionInfo.endscreen_variant, getQualitySuffix(), getCurrentContentPosSec(), mIsIntroduction);
            }
        }
    }

    /**
     * Positions are converted from ms to whole seconds using long division.
     */
    private void sendTimelineChangeEvent(int prevPositionMs, int newPositionMs, boolean fromUser) {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.playerTimelineChange(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                    mVersionInfo.endscreen_variant, getQualitySuffix(), (long) prevPositionMs / 1000L, (long) newPositionMs / 1000L, fromUser, mIsIntroduction);
        }
    }

    /**
     * The literal "empty" is reported as the watch id until an RPC context exists.
     */
    private String getWatchid() {
        return mRpcContext == null ? "empty" : mRpcContext.watchid;
    }

    private void sendQualityChangeEvent(String current, String next) {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.changeQuality(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                    mVersionInfo.endscreen_variant, getQualitySuffix(), getQualities(mVideoFull), current, next, mIsIntroduction);
        }
    }

    /**
     * Compares short names ignoring case; it needs mVideoFull and its localizations to be present.
     */
    private boolean hasLocalization(String shortName) {
        Localization[] locals = getLocalizations(mVideoFull);
        for (int i = 0; i < locals.length; i++) {
            if (locals[i].lang_short_name.equalsIgnoreCase(shortName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or unknown language maps to the VideoFull's own language, so statistics always name
     * an existing localization.
     */
    private String getLocalization(String lang) {
        if (lang == null) {
            return mVideoFull.lang_short_name;
        }
        if (hasLocalization(lang)) {
            return lang;
        }
        return mVideoFull.lang_short_name;
    }

    private void sendLocalizationEvent(String currentLang, String nextLang) {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.changeLocalization(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                    mVersionInfo.endscreen_variant, getQualitySuffix(), mVideoFull.lang_short_name, getLocalizations(mVideoFull), getLocalization(currentLang),
                    getLocalization(nextLang), mIsIntroduction);
        }
    }

    private void sendSubtitlesEvent(String currentLang, String nextLang) {
        if (mActionsStatisticsListener != null) {
            mActionsStatisticsListener.changeSubtitles(mContent, mVideoForPlayer, mTrailerId, getWatchid(),
                    mVersionInfo.endscreen_variant, getQualitySuffix(), getSubtitlesFiles(mVideoFull), currentLang, nextLang, mIsIntroduction);
        }
    }

    /**
     * Video dimensions are 0 without an adapter.
     */
    public int getVideoHeight() {
        return null != mMediaAdapterController ? mMediaAdapterController.getVideoHeight() : 0;
    }

    public int getVideoWidth() {
        return null != mMediaAdapterController ? mMediaAdapterController.getVideoWidth() : 0;
    }

    /**
     * Assigned in the constructor before initMediaPlayer reads it, and reused for every media
     * stack rebuild.
     */
    private final int mCacheSize;

    /**
     * Precedence is offline (split by serial), then trailer, serial, collection and finally video;
     * for example an offline trailer is OFFLINE.
     */
    @NonNull
    private static PlaybackType getPlaybackType(final boolean isOffline, final boolean isTrailer, final boolean isSerial, final boolean isCollection) {
        return isOffline ?
                (isSerial ? PlaybackType.OFFLINE_SERIAL : PlaybackType.OFFLINE) :
                isTrailer ?
                        PlaybackType.TRAILER :
                        isSerial ?
                                PlaybackType.SERIAL :
                                isCollection ?
                                        PlaybackType.COLLECTION :
                                        PlaybackType.VIDEO;
    }

    private static Localization[] getLocalizations(final VideoFull videoFull) {
        return null != videoFull ? videoFull.localizations : null;
    }

    private static SubtitlesFile[] getSubtitlesFiles(final VideoFull videoFull) {
        return null != videoFull ? videoFull.subtitles : null;
    }

    /**
     * Walks the free videos until one has the given id and returns the index after it, or -1 when
     * it is last or not found. For example free ids [7, 8, 9] with id 8 give 2, and id 9 gives -1.
     */
    private static int findNextVideo(final Video[] videos, final int id) {
        Assert.assertNotNull(videos);
        int result = 0;
        for (int i = 0; i < videos.length; ++i) {
            if (videos[i].isFree()) {
                result = videos[i].id;
                if (result == id) {
                    if (i < videos.length - 1) {
                        result = i + 1;
                    } else {
                        result = -1;
                    }
                    return result;
                }
            }
        }
        return -1;
    }

    /**
     * Locally every video counts; while remote only free ones do. Returns the index before the
     * match, or -1 when it is first or not found.
     */
    private static int findPrevVideo(final Video[] videos, final int id, boolean isRemote) {
        Assert.assertNotNull(videos);
        int result = 0;
        for (int i = 0; i < videos.length; ++i) {
            if (!isRemote || videos[i].isFree()) {
                result = videos[i].id;
                if (result == id) {
                    if (i > 0) {
                        result = i - 1;
                    } else {
                        result = -1;
                    }
                    return result;
                }
            }
        }
        return -1;
    }

    /**
     * Keeps order and drops every entry with the given id.
     */
    private static Video[] excludeVideo(final Video[] videos, final int id) {
        final List<Video> filteredList = new ArrayList<>(videos.length);
        for (final Video video : videos) {
            if (id != video.id) {
                filteredList.add(video);
            }
        }
        return filteredList.toArray(new Video[filteredList.size()]);
    }

    /**
     * True when any audit is titled "tns"; a null array gives false.
     */
    private static boolean isTnsPixelAuditExists(final PixelAudit[] pixelAudits) {
        boolean result = false;
        if(null != pixelAudits) {
            for(final PixelAudit pixelAudit : pixelAudits) {
                if(pixelAudit.title.equals("tns")) {
                    result = true;
                }
            }
        }
        return result;
    }
}
