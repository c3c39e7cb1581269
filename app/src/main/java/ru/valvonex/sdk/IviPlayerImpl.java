/*
 * Embeds a video player in a host layout and turns a playback flow controller's many callbacks
 * into a small state machine (STOPPED, PREPARING, PLAYING, PAUSED) that it reports to an
 * IviPlayerListener. Online start runs IpValidator and video-info requests in a RequestRetrier,
 * then hands InitData to the controller. Offline start checks a downloaded file against the
 * current user and initializes at once. mLock guards state changes and replacement of the
 * controller, and listener calls are made outside it. mIsRestarting keeps events flowing during a
 * track or quality switch. release must be the last call, since it drops every reference.
 */
package ru.valvonex.sdk;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import org.json.JSONObject;

import ru.valvonex.auth.UserControllerImpl;
import ru.valvonex.download.offlinecatalog.IOfflineCatalogManager;
import ru.valvonex.download.offlinecatalog.OfflineCatalogManager;
import ru.valvonex.download.utils.OfflineUtils;
import ru.valvonex.logging.L;
import ru.valvonex.mapi.IpValidator;
import ru.valvonex.mapi.RequestRetrier;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.WhoAmI;
import ru.valvonex.models.adv.Adv;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.Watermark;
import ru.valvonex.models.user.User;
import ru.valvonex.player.adapter.MediaPlayerProxy;
import ru.valvonex.player.adapter.RemotePlayerAdapterProvider;
import ru.valvonex.player.cast.RemoteDeviceController;
import ru.valvonex.player.error.PlayerError;
import ru.valvonex.player.flow.InitializedContentData;
import ru.valvonex.player.flow.PlaybackFlowController;
import ru.valvonex.player.flow.PlayerSplashController;
import ru.valvonex.player.flow.WatchElseProvider;
import ru.valvonex.player.model.HolderSettingsProvider;
import ru.valvonex.player.model.InitData;
import ru.valvonex.player.model.PlaybackType;
import ru.valvonex.player.model.VideoOutputData;
import ru.valvonex.player.session.PlaybackInfoProvider;
import ru.valvonex.player.session.PlaybackSessionController;
import ru.valvonex.player.session.PlaybackWatcher;
import ru.valvonex.player.settings.ContentSettingsController;
import ru.valvonex.player.timedtext.TimedTextController;
import ru.valvonex.player.view.SplashController;
import ru.valvonex.tools.PreferencesManager;
import ru.valvonex.tools.RequestSignatureKeysHolder;
import ru.valvonex.tools.retrier.Retrier;
import ru.valvonex.utils.DeviceUtils;
import ru.valvonex.utils.StorageUtils;
import ru.valvonex.utils.StringUtils;
import ru.valvonex.utils.ViewUtils;

/**
 * Registers itself as every listener the flow controller accepts, so all playback, splash, loader,
 * error and ad events land in this one object.
 */
public class IviPlayerImpl implements IviPlayer, PlaybackWatcher.LoaderHandler, TimedTextController.OnTimedTextListener,
        PlaybackSessionController.OnPlaybackStartedListener, PlaybackSessionController.ControllerListener,
        MediaPlayerProxy.PlaybackListener, MediaPlayerProxy.OnBufferingUpdateListener,
        MediaPlayerProxy.OnVideoSizeUpdateListener, PlaybackFlowController.OnRefreshListener,
        PlaybackFlowController.OnPlayListener<VideoOutputData>, PlaybackFlowController.OnErrorListener,
        PlayerSplashController.OnSplashListener, PlaybackFlowController.ContentSettingsListener,
        PlaybackSessionController.OnPlayStateChangedListener, PlaybackSessionController.OnAdvEndedListener,
        PlaybackSessionController.OnAdvErrorListener, PlaybackSessionController.OnAdvStartListener,
        PlaybackSessionController.OnSingleEndBufferingListener, PlayerSplashController {

    /**
     * Activity states are ordered so that a comparison with ACTIVITY_STATE_STARTED can tell the
     * resumed state apart from started or stopped.
     */
    private static final int ACTIVITY_STATE_STOPPED = 0;
    private static final int ACTIVITY_STATE_STARTED = 1;
    private static final int ACTIVITY_STATE_RESUMED = 2;
    /**
     * Passed for both timing arguments of each SplashController this class creates.
     */
    private static final long SPLASH_SHOWING_TIME = 2000;
    /**
     * Session passed to the flow controller for offline playback, where no user session is given.
     */
    private static final String EMPTY_SESSION_VALUE = "";

    /**
     * Guards mState, mIsRestarting and replacement of mPlaybackFlowController across the caller's
     * thread and the retrier's result callback.
     */
    private final Object mLock = new Object();

    private final RemotePlayerAdapterProvider mRemotePlayerAdapterProvider;
    private final RemoteDeviceController mRemoteDeviceController;
    private final IOfflineCatalogManager mOfflineCatalogManager;
    /**
     * Handed unchanged to every flow controller that getPlaybackFlowController builds.
     */
    private final int mCacheSize;

    /**
     * Written only by the onActivity* callbacks; start and startOffline read it to decide whether
     * to unsuspend a freshly built controller.
     */
    private int mActivityState = ACTIVITY_STATE_STOPPED;
    /**
     * Cached from onTick and onPlay, and set ahead of time by seekTo; release resets both to -1.
     */
    private int mPosition;
    private int mDuration;

    private Activity mActivity;
    private ViewGroup mPlayerLayout;
    private Integer mSplashBackgroundColor;
    private IviPlayerListener mPlayerListener;

    /**
     * Volatile because the callback methods read it without taking mLock; transitions that decide
     * whether to notify the listener are done under the lock.
     */
    private volatile State mState = State.STOPPED;
    /**
     * True while a localization, quality or timed-text switch restarts playback, so events are
     * still forwarded while the state reads STOPPED or PAUSED.
     */
    private volatile boolean mIsRestarting = false;

    /**
     * Set by onInitialize before the purchase check; read by isTrailer and onSessionStageChanged.
     */
    protected InitializedContentData mInitializedContentData;
    private IviPlayerVideoSize mIviPlayerVideoSize;
    /**
     * Volatile and replaced only under mLock; methods that do not lock copy it into a local first
     * so a concurrent stop cannot null it between the check and the call.
     */
    private volatile IviPlayerPlaybackFlowController mPlaybackFlowController = null;
    private SurfaceView mSurfaceView;
    private SplashController mSplashController;
    private ContentSettingsController mContentSettingsController;
    private HolderSettingsProvider mSettingsProvider;

    /**
     * Written inside the retrier's doTrying and read in onPostExecute under mLock; it stays at its
     * previous value, 0 at first, when version info is missing.
     */
    private int mActualSubsite;

    /**
     * The remote adapter provider and device controller may be null and are passed through to each
     * flow controller; the offline catalog is always the shared INSTANCE.
     */
    protected IviPlayerImpl(Activity activity, ViewGroup playerLayout, Integer splashBackgroundColor,
                            IviPlayerListener playerListener, @Nullable RemotePlayerAdapterProvider remotePlayerAdapterProvider,
                            @Nullable RemoteDeviceController remoteDeviceController, int cacheSize) {
        mActivity = activity;
        mPlayerLayout = playerLayout;
        mSplashBackgroundColor = splashBackgroundColor;
        mPlayerListener = playerListener;
        mRemotePlayerAdapterProvider = remotePlayerAdapterProvider;
        mRemoteDeviceController = remoteDeviceController;
        mOfflineCatalogManager = OfflineCatalogManager.INSTANCE;

        mCacheSize = cacheSize;
    }

    //-------------------------------------------------------------
    //  Public instance methods
    //-------------------------------------------------------------

    @Override
    public View getView() {
        // The layout gains the SurfaceView and a splash view only once start or startOffline has
        // run.
        return mPlayerLayout;
    }

    @Override
    public IviPlayer.State getState() {
        return mState;
    }

    // Activity state handling
    @Override
    public void onActivityStart() {
        // Moving back to started lifts the suspension that onActivityStop put on the current
        // controller.
        mActivityState = ACTIVITY_STATE_STARTED;
        final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
        if (controller != null) {
            controller.setSuspendedState(false);
        }
    }

    @Override
    public void onActivityResume() {
        // Only records the state; the controller is not touched on resume or pause.
        mActivityState = ACTIVITY_STATE_RESUMED;
    }

    @Override
    public void onActivityPause() {
        mActivityState = ACTIVITY_STATE_STARTED;
    }

    @Override
    public void onActivityStop() {
        // Suspends the live controller; a controller built later while stopped is not unsuspended
        // by start, since that check needs the resumed state.
        mActivityState = ACTIVITY_STATE_STOPPED;
        final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
        if (controller != null) {
            controller.setSuspendedState(true);
        }
    }

    @Override
    public void start(int appVersion, String rsaPrivateKeyId, String aesKeyId,
                      String signatureKeyId, String session, int contentId) {
        // Delegates with trailerId 0.
        start(appVersion, rsaPrivateKeyId, aesKeyId, signatureKeyId, session, contentId, 0);
    }

    @Override
    public void start(int appVersion, String rsaPrivateKeyId, String aesKeyId,
                      String signatureKeyId, String session, int contentId, int trailerId) {
        // Tears down any previous controller before building a new one, so only one controller at
        // a time receives callbacks from this object.
        synchronized (mLock) {
            // stop prev player if need
            IviPlayerPlaybackFlowController prevPlaybackFlowController = mPlaybackFlowController;
            // Clearing the field before stopping makes callbacks that check it, such as
            // onSplashShowed, see no controller while the old one winds down.
            mPlaybackFlowController = null;
            if (prevPlaybackFlowController != null) {
                prevPlaybackFlowController.stopPlayback();
                prevPlaybackFlowController.handleDestroy();
            }
            // PREPARING is the gate that initUser's result callback checks; a stop or error before
            // the request finishes changes the state and the content is never initialized.
            mState = State.PREPARING;
            mIsRestarting = false;

            // Adds a fresh splash view and makes sure the SurfaceView is attached before the
            // controller receives it.
            initViews();

            // Builds the ad-capable or plain flow controller through isNeedToShowAdv(false).
            mPlaybackFlowController = getPlaybackFlowController(session, false);
            // All listeners are registered before any content is initialized, so no early event
            // goes unheard.
            mPlaybackFlowController.setControllerListener(this);
            mPlaybackFlowController.setPlaybackListener(this);
            mPlaybackFlowController.setContentSettingsListener(this);
            mPlaybackFlowController.setLoaderHandlerListener(this);
            mPlaybackFlowController.setOnErrorListener(this);
            mPlaybackFlowController.setOnPlayListener(this);
            mPlaybackFlowController.setOnRefreshListener(this);
            mPlaybackFlowController.setOnSplashListener(this);
            mPlaybackFlowController.setOnAdvEndedListener(this);
            mPlaybackFlowController.setOnAdvErrorListener(this);
            mPlaybackFlowController.setOnAdvStartListener(this);
            mPlaybackFlowController.setOnBufferingUpdateListener(this);
            mPlaybackFlowController.setOnTimedTextListener(this);
            mPlaybackFlowController.setOnPlaybackStartedListener(this);
            mPlaybackFlowController.setOnPlayStateChangedListener(this);
            mPlaybackFlowController.setSplashController(this);
            mPlaybackFlowController.setOnVideoSizeUpdateListener(this);
            mPlaybackFlowController.setOnSingleEndBufferingListener(this);

            // The same SurfaceView is reused across starts, as initViews creates it only once.
            mPlaybackFlowController.setSurfaceView(mSurfaceView);
        }

        // apply suspended state if need
        if (mActivityState > ACTIVITY_STATE_STARTED) {
            final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
            if (controller != null) {
                controller.setSuspendedState(false);
            }
        }
        // init play with user session
        initUser(appVersion, session, rsaPrivateKeyId, aesKeyId, signatureKeyId, contentId, trailerId);
    }

    /**
     * Resolves the session and content on the retrier and then, only if the player is still
     * PREPARING, initializes the current controller with the fetched content; any failure moves to
     * STOPPED and reports through the listener.
     */
    protected void initUser(final int appVersion, @NonNull final String session, @NonNull final String rsaPrivateKeyId,
                            @NonNull final String aesKeyId, @NonNull final String signatureKeyId, final int contentId,
                            final int trailerId) {
        new RequestRetrier<IContent>() {
            @Override
            protected IContent doTrying(@NonNull RequestRetrier.MapiErrorContainer errorContainer) throws Exception {
                // A non-null first element is treated as success, and its WhoAmI
                // actual_app_version replaces the requested appVersion for key registration and
                // the video-info request.
                Pair result = IpValidator.validateSync(appVersion, IviSdk.getVendorId());
                if (result.first != null) {
                    // Session, app version and signature keys are registered before the requests
                    // below, which run after them.
                    IviSdk.setCurrentSession(session);
                    IviSdk.setAppVersion(((WhoAmI) result.first).actual_app_version);
                    RequestSignatureKeysHolder.registerKeys(((WhoAmI) result.first).actual_app_version, rsaPrivateKeyId,
                            aesKeyId, signatureKeyId);

                    // Version info is optional; when it is null the subsite keeps its earlier
                    // value.
                    final VersionInfo versionInfo = IviPlayerRequester.getIviVersionInfo(appVersion,
                            DeviceUtils.getDeviceModel(), PreferencesManager.getUid());
                    if (versionInfo != null) {
                        mActualSubsite = versionInfo.subsite_id;
                    }

                    // The raw video info is wrapped as a Video, and onPostExecute treats a
                    // non-null result as success.
                    return new Video(IviPlayerRequester.getVideoInfo(
                            ((WhoAmI) result.first).actual_app_version, session, contentId));
                } else {
                    // Records an unknown error with a fixed message and falls through to return
                    // null, which sends onPostExecute down the failure branch.
                    errorContainer
                            .setUnknownError("Не удалось выполнить запрос проверки страны. Проверьте, что выбранная версия существует.");
                }
                return null;
            }
        }.startAsync(new Retrier.OnPostExecuteResultListener<IContent, RequestRetrier.MapiErrorContainer>() {

            @Override
            public void onPostExecute(IContent result, RequestRetrier.MapiErrorContainer mapiErrorContainer) {
                // Checks the state under mLock so that a stop or error between request and result
                // does not start playback.
                if (result != null) {
                    synchronized (mLock) {
                        if (mState == State.PREPARING) {
                            final IviPlayerPlaybackFlowController playbackFlowController = mPlaybackFlowController;
                            final int actualSubsite = mActualSubsite;
                            if (playbackFlowController != null) {
                                // Passes the requested appVersion, the fixed Cast values, the
                                // actual app version from IviSdk, the resolved subsite, the
                                // content and a Video copy, the trailerId, and the splash and ad
                                // flags, with no offline file.
                                playbackFlowController.initContent(new InitData(appVersion, Cast.APP_VERSION,
                                        Cast.SUBSITE_ID, IviSdk.getAppVersion(), actualSubsite,
                                        result, new Video(result), 0, false, null, trailerId, null, null, null, isShowSplash(), isNeedToShowAdv(false), false));
                                // initialize follows initContent, so the controller has its
                                // content before it starts the flow.
                                playbackFlowController.initialize();
                            }
                        }
                    }
                } else {
                    // Failure resets the state and restarting flag under the lock, then reports
                    // the error outside it using the retrier's error container.
                    synchronized (mLock) {
                        mState = State.STOPPED;
                        mIsRestarting = false;
                    }
                    IviPlayerListener playerListener = mPlayerListener;
                    if (playerListener != null) {
                        playerListener.onError(IviPlayerImpl.this, IviPlayerErrorProvider.from(mapiErrorContainer));
                    }
                }
            }
        });
    }

    /**
     * Inflates a hidden splash view, optionally with the SDK splash image and the configured
     * background colour, then attaches the SurfaceView if it is not already a child. The splash is
     * added after the surface, so it sits above it in the layout.
     */
    protected void initViews() {
        final View splash = View.inflate(mActivity, R.layout.splash, null);
        if (IviSdk.getSplashResId() > 0) {
            final ImageView picture = (ImageView) splash.findViewById(R.id.splash_image);
            picture.setImageResource(IviSdk.getSplashResId());
        }
        Integer splashColor = mSplashBackgroundColor;
        if (splashColor != null) {
            splash.setBackgroundColor(splashColor);
        }
        ViewUtils.hideView(splash);

        if (mSurfaceView == null) {
            mSurfaceView = new SurfaceView(mPlayerLayout.getContext());
        }

        // The parent check stops the reused SurfaceView from being added to the layout twice.
        if (mPlayerLayout != mSurfaceView.getParent()) {
            mPlayerLayout.addView(mSurfaceView);
        }

        // A new SplashController is created for each start and replaces the previous one that
        // showSplash and hideSplash use.
        mSplashController = new SplashController(splash, SPLASH_SHOWING_TIME, SPLASH_SHOWING_TIME);
        mPlayerLayout.addView(splash);
    }

    /**
     * Playable only if a current user exists, is an ivi user, the uid is non-empty, OfflineUtils
     * reports the catalog entry available, and the file belongs to that user; short-circuiting
     * means the ownership field is read only after every other check passes.
     */
    private boolean isContentAllowedToPlay(@NonNull String uid) {
        boolean isEmptyUid = StringUtils.isEmpty(uid);
        OfflineFile offlineFile = mOfflineCatalogManager.get(uid);
        User currentUser = UserControllerImpl.getInstance().getCurrentUser();
        return currentUser != null && currentUser.isIviUser() && !isEmptyUid
                && OfflineUtils.isAvailable(offlineFile, true, currentUser.id, StorageUtils.isSDCardAvailable(mActivity))
                && offlineFile.userId == currentUser.id;
    }

    /**
     * Offline counterpart of start: it checks the downloaded file, builds views and a controller
     * inline, then initializes the content synchronously, since no network request is needed.
     */
    @Override
    public void startOffline(@NonNull String uid) {
        synchronized (mLock) {
            // if content is not playable
            if (!isContentAllowedToPlay(uid)) {
                // A file that cannot be played closes the host activity and leaves player state
                // untouched.
                mActivity.finish();
            } else {
                // stop prev player if need
                IviPlayerPlaybackFlowController prevPlaybackFlowController = mPlaybackFlowController;
                mPlaybackFlowController = null;
                if (prevPlaybackFlowController != null) {
                    prevPlaybackFlowController.stopPlayback();
                    prevPlaybackFlowController.handleDestroy();
                }
                mState = State.PREPARING;
                mIsRestarting = false;

                View splash = View.inflate(mActivity, R.layout.splash, null);
                if (IviSdk.getSplashResId() > 0) {
                    ImageView picture = (ImageView) splash.findViewById(R.id.splash_image);
                    picture.setImageResource(IviSdk.getSplashResId());
                }
                if (mSplashBackgroundColor != null) {
                    splash.setBackgroundColor(mSplashBackgroundColor);
                }

                // Same view setup as initViews, with the splash hidden through setVisibility
                // directly.
                splash.setVisibility(View.GONE);
                if (mSurfaceView == null) {
                    mSurfaceView = new SurfaceView(mPlayerLayout.getContext());
                }

                if (mPlayerLayout != mSurfaceView.getParent()) {
                    mPlayerLayout.addView(mSurfaceView);
                }

                mSplashController = new SplashController(splash, SPLASH_SHOWING_TIME, SPLASH_SHOWING_TIME);
                mPlayerLayout.addView(splash);
                // Always builds the flow controller with an empty session; isNeedToShowAdv(true)
                // decides the controller type.
                mPlaybackFlowController = getPlaybackFlowController(EMPTY_SESSION_VALUE, true);
                mPlaybackFlowController.setControllerListener(this);
                mPlaybackFlowController.setPlaybackListener(this);
                mPlaybackFlowController.setContentSettingsListener(this);
                mPlaybackFlowController.setLoaderHandlerListener(this);
                mPlaybackFlowController.setOnErrorListener(this);
                mPlaybackFlowController.setOnPlayListener(this);
                mPlaybackFlowController.setOnRefreshListener(this);
                mPlaybackFlowController.setOnSplashListener(this);
                mPlaybackFlowController.setOnAdvEndedListener(this);
                mPlaybackFlowController.setOnAdvStartListener(this);
                mPlaybackFlowController.setOnBufferingUpdateListener(this);
                mPlaybackFlowController.setOnTimedTextListener(this);
                mPlaybackFlowController.setOnPlaybackStartedListener(this);
                mPlaybackFlowController.setOnPlayStateChangedListener(this);
                mPlaybackFlowController.setSplashController(this);
                // Only the offline path installs a watch-else factory, whose offline provider
                // suggests nothing to watch next.
                mPlaybackFlowController.setWatchElseProviderFactory(new SdkFlowWatchElseProviderFactory());
                mPlaybackFlowController.setOnVideoSizeUpdateListener(this);
                mPlaybackFlowController.setOnSingleEndBufferingListener(this);

                mPlaybackFlowController.setSurfaceView(mSurfaceView);
            }
        }

        // apply suspended state if need
        if (mActivityState > ACTIVITY_STATE_STARTED) {
            final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
            if (controller != null) {
                controller.setSuspendedState(false);
            }
        }

        // Initialization happens in a second locked block; the PREPARING check skips it when the
        // file was rejected before any start, or when the player was stopped in between.
        synchronized (mLock) {
            if (mState == State.PREPARING) {
                final IviPlayerPlaybackFlowController playbackFlowController = mPlaybackFlowController;
                final OfflineFile offlineFile = mOfflineCatalogManager.get(uid);
                if (playbackFlowController != null) {
                    // The subsite comes from the offline file's local rpc context, and the file
                    // itself is passed so isOfflineFilePurchased can later check its expiry;
                    // appVersion and trailerId are 0.
                    playbackFlowController.initContent(new InitData(0, Cast.APP_VERSION,
                            Cast.SUBSITE_ID, IviSdk.getAppVersion(), offlineFile.localRpcContext.actualSubsiteId,
                            new Video(offlineFile), new Video(offlineFile), 0, false, null, 0, null, null, offlineFile, isShowSplash(), isNeedToShowAdv(true), false));
                    playbackFlowController.initialize();
                }
            }
        }
    }

    /**
     * With the default isNeedToShowAdv, online playback gets an AdvIviPlaybackFlowController and
     * offline playback the plain one; a subclass can change this by overriding that method.
     */
    private IviPlayerPlaybackFlowController getPlaybackFlowController(String session, boolean offline) {
        if (!isNeedToShowAdv(offline)) {
            return new IviPlayerPlaybackFlowController(session, mActivity, mRemotePlayerAdapterProvider, mRemoteDeviceController, mCacheSize);
        } else {
            return new AdvIviPlaybackFlowController(session, mActivity, mRemotePlayerAdapterProvider, mRemoteDeviceController, mCacheSize);
        }
    }

    /**
     * Forwards the duration value to onBuffering while the player is active or restarting;
     * position, stage and the ad flag are not passed on.
     */
    @Override
    public void onBufferingUpdate(int position, int duration, PlaybackSessionController.SessionStage sessionStage, boolean isAd) {
        if (mState != State.STOPPED || mIsRestarting) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onBuffering(this, duration);
            }
        }
    }

    /**
     * Empty hook reached from onPlaybackStarted, for ads as well as content.
     */
    public void onStartPlayback() {

    }

    /**
     * Keeps the latest settings controller and provider that the flow controller hands over.
     */
    @Override
    public void onContentSettings(ContentSettingsController contentSettingsController, HolderSettingsProvider holderSettingsProvider) {
        mContentSettingsController = contentSettingsController;
        mSettingsProvider = holderSettingsProvider;
    }

    /**
     * Routes play-state changes through the same internal onResume and onPause as media player
     * events, so both sources obey the same transition rules.
     */
    @Override
    public void onPlayStateChangedListener(boolean value) {
        if (value) {
            onResume();
        } else {
            onPause();
        }
    }

    /**
     * The content, video and trailer arguments are ignored; the splash is shown and the listener
     * told only when a SplashController exists.
     */
    @Override
    public void showSplash(IContent content, Video video, boolean isTrailer) {
        final SplashController splashController = mSplashController;
        if (splashController != null) {
            splashController.showSplash();
            onSplashShowed();
        }
    }

    @Override
    public void hideSplash() {
        final SplashController splashController = mSplashController;
        if (splashController != null) {
            splashController.hideSplash();
            onSplashHid();
        }
    }

    /**
     * Override point: the default requires ads for online playback and none for offline.
     */
    protected boolean isNeedToShowAdv(boolean offline) {
        return !offline;
    }

    /**
     * Override point passed into InitData as the show-splash flag on both start paths.
     */
    protected boolean isShowSplash() {
        return true;
    }

    /**
     * Only asks the controller to pause; mState changes later, when the media player's onPause
     * callback arrives.
     */
    @Override
    public void pause() {
        synchronized (mLock) {
            if (mState == State.PLAYING && mPlaybackFlowController != null) {
                mPlaybackFlowController.pause();
            }
        }
    }

    /**
     * Only acts from PAUSED; the PLAYING state is set by the resulting onResume callback.
     */
    @Override
    public void resume() {
        synchronized (mLock) {
            if (mState == State.PAUSED && mPlaybackFlowController != null) {
                mPlaybackFlowController.resume();
            }
        }
    }

    /**
     * Records the target at once, so getCurrentPosition returns it before the next tick. Example:
     * seekTo(30000) while paused makes getCurrentPosition return 30000 straight away.
     */
    @Override
    public void seekTo(int msec) {
        synchronized (mLock) {
            if ((mState == State.PLAYING || mState == State.PAUSED) && mPlaybackFlowController != null) {
                mPlaybackFlowController.seekToMs(msec);
                mPosition = msec;
            }
        }
    }

    @Override
    public void fastForward() {
        synchronized (mLock) {
            if ((mState == State.PLAYING || mState == State.PAUSED) && mPlaybackFlowController != null) {
                mPlaybackFlowController.fastForward();
            }
        }
    }

    @Override
    public void rewind() {
        synchronized (mLock) {
            if ((mState == State.PLAYING || mState == State.PAUSED) && mPlaybackFlowController != null) {
                mPlaybackFlowController.rewind();
            }
        }
    }

    @Override
    public void notifyStartContent() {

    }

    /**
     * stopInner returns false when the player is already stopped and not restarting, so a repeated
     * stop sends no second onStop.
     */
    @Override
    public void stop() {
        if (stopInner()) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onStop(this, false);
            }

        }
    }

    /**
     * Stops and destroys the controller, then drops every view, listener and cached value; with
     * the listener null, later callbacks notify no one.
     */
    @Override
    public void release() {
        final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
        if (controller != null) {
            controller.stopPlayback();
            controller.handleDestroy();
            mPlaybackFlowController = null;
        }

        mState = State.STOPPED;

        mActivity = null;
        mPlayerLayout = null;
        mSplashBackgroundColor = null;
        mPlayerListener = null;
        mInitializedContentData = null;
        // -1 marks duration and position as unknown after release.
        mDuration = -1;
        mPosition = -1;
        mPlaybackFlowController = null;
        mSurfaceView = null;
        mSplashController = null;
        mContentSettingsController = null;
        mSettingsProvider = null;
    }

    @Override
    public boolean isTrailer() {
        // False until onInitialize has stored content data.
        final InitializedContentData initializedContentData = mInitializedContentData;
        return initializedContentData != null && initializedContentData.getPlaybackType() == PlaybackType.TRAILER;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public int getCurrentPosition() {
        return mPosition;
    }

    @Override
    @NonNull
    public IviPlayerLocalization getCurrentLocalization() {
        // Returns null when no controller exists.
        final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
        return controller == null ? null : controller.getCurrentSdkLocalization();
    }

    /**
     * The controller's result becomes mIsRestarting: true means playback is restarting with the
     * new track. If the pipeline then reports a stop, the later onPlay still sees the flag and
     * returns to PLAYING with onStart. A false result clears any earlier restarting flag.
     */
    @Override
    public boolean setCurrentLocalization(IviPlayerLocalization localization) {
        synchronized (mLock) {
            final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
            return mIsRestarting = controller != null && controller.setCurrentSdkLocalization(localization);
        }
    }

    @Override
    public IviPlayerQuality getCurrentQuality() {
        final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
        return controller == null ? null : controller.getCurrentSdkQuality();
    }

    /**
     * Same restart rule as setCurrentLocalization, applied to quality.
     */
    @Override
    public boolean setCurrentQuality(IviPlayerQuality quality) {
        synchronized (mLock) {
            final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
            return mIsRestarting = controller != null && controller.setCurrentSdkQuality(quality);
        }
    }

    @Override
    public IviPlayerTimedText getCurrentTimedText() {
        final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
        return controller == null ? null : controller.getCurrentSdkTimedText();
    }

    /**
     * Same restart rule as setCurrentLocalization, applied to timed text.
     */
    @Override
    public boolean setCurrentTimedText(IviPlayerTimedText timedText) {
        synchronized (mLock) {
            final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
            return mIsRestarting = controller != null && controller.setCurrentSdkTimedText(timedText);
        }
    }

    @Override
    @Nullable
    public IviPlayerLocalization[] getLocalizations() {
        final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
        return controller == null ? null : controller.getSdkLocalizations();
    }

    @Override
    @Nullable
    public IviPlayerTimedText[] getTimedTexts() {
        final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
        return controller == null ? null : controller.getSdkTimedTexts();
    }

    /**
     * Null until the first onVideoSizeUpdate.
     */
    @Override
    public IviPlayerVideoSize getVideoSize() {
        return mIviPlayerVideoSize;
    }

    /**
     * Stops only when active or restarting, and returns true if it changed anything; mIsRestarting
     * is cleared so no restart can bring playback back. Reentrant locking lets processError call
     * this while it already holds mLock.
     */
    private boolean stopInner() {
        synchronized (mLock) {
            if (mState != State.STOPPED || mIsRestarting) {
                mState = State.STOPPED;
                mIsRestarting = false;
                IviPlayerPlaybackFlowController prevPlaybackFlowController = mPlaybackFlowController;
                if (prevPlaybackFlowController != null) {
                    prevPlaybackFlowController.stopPlayback();
                    prevPlaybackFlowController.handleDestroy();
                    mPlaybackFlowController = null;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a stop with the completion flag set.
     */
    @Override
    public void onFinish() {
        mPlayerListener.onStop(this, true);
    }

    /**
     * Reads the app version and version info from the stored output data, maps a null ad to
     * AdvType.NONE and delegates to the hook below; nothing happens before onInitialize.
     */
    @Override
    public void onSessionStageChanged(PlaybackSessionController.SessionStage sessionStage, Adv adv) {
        InitializedContentData initializedContentData = mInitializedContentData;
        if (initializedContentData != null) {
            final VideoOutputData data = initializedContentData.getOutputData();
            final Adv.AdvType type = (adv == null ? Adv.AdvType.NONE : adv.getType());
            onSessionStageChanged(data.RpcContext.getAppVersion(), data.VersionInfo, sessionStage, type);
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onSessionStageChanged(int appVersion, VersionInfo versionInfo, PlaybackSessionController.SessionStage sessionStage, Adv.AdvType type) {

    }

    /**
     * Caches position and duration on every tick, including during ads, while the listener hears
     * about ticks only in PLAYING.
     */
    @Override
    public void onTick(int position, int duration, PlaybackSessionController.SessionStage sessionStage, boolean isAd) {
        mPosition = position;
        mDuration = duration;
        onTick(position, sessionStage);
    }

    public void onTick(int position, PlaybackSessionController.SessionStage sessionStage) {
        if (mState == State.PLAYING) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onTick(this, position);
            }
        }
    }

    /**
     * Passes the duration argument, not the position, to the listener's onSeek.
     */
    @Override
    public void onSeek(int position, int duration, boolean isAd) {
        if (mState != State.STOPPED) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onSeek(this, duration);
            }
        }
    }

    /**
     * Loader show and hide map to the listener's start and end buffering, sent while active or
     * restarting.
     */
    @Override
    public void showLoader() {
        if (mState != State.STOPPED || mIsRestarting) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onStartBuffering(this);
            }
        }
    }

    @Override
    public void hideLoader() {
        if (mState != State.STOPPED || mIsRestarting) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onEndBuffering(this);
            }
        }
    }

    /**
     * Stops playback if needed, then always reports the error outside the lock, even when the
     * player was already stopped.
     */
    private void processError(IviPlayerError iviPlayerError) {
        synchronized (mLock) {
            if (mState != State.STOPPED || mIsRestarting) {
                stopInner();
            }
        }
        IviPlayerListener playerListener = mPlayerListener;
        if (playerListener != null) {
            playerListener.onError(this, iviPlayerError);
        }
    }

    /**
     * Every generic playback error maps to UNKNOWN_ERROR; the offline and ad flags are ignored.
     */
    @Override
    public void onError(boolean isOffline, boolean isAd) {
        processError(IviPlayerError.UNKNOWN_ERROR);
    }

    @Override
    public void onVideoInitializingFailed(JSONObject response, String error) {
        processError(IviPlayerErrorProvider.from(response, error));
    }

    @Override
    public void onVideoTrailersUnavailable() {
        processError(IviPlayerError.TRAILERS_FOR_CONTENT_IS_UNAVAILABLE);
    }

    @Override
    public void onVideoFilesForCastUnavailable() {
        processError(IviPlayerError.CONTENT_FOR_CAST_IS_UNAVAILABLE);
    }

    @Override
    public void onCheckContentForCastFailed() {
        processError(IviPlayerError.CONTENT_FOR_CAST_CHECKING_FAILED);
    }

    @Override
    public void beforePlayNext(IContent nextContent) {

    }

    @Override
    public void onShowErrorLocation() {
        processError(IviPlayerError.INVALID_LOCATION);
    }

    /**
     * Drops ignoreError and delegates to the overridable overload below; onMediaPlayerError
     * follows the same pattern.
     */
    @Override
    public void onReloadVideoError(int position, @Nullable VersionInfo versionInfo,
                                   IContent video, @NonNull PlayerError playerError, boolean ignoreError) {
        onReloadVideoError(position, versionInfo, video, playerError);
    }

    @Override
    public void onMediaPlayerError(IContent video, @NonNull PlayerError playerError, boolean ignoreError) {
        onMediaPlayerError(video, playerError);
    }

    /**
     * Default reports VIDEO_RELOADING_FAILED whatever the error details.
     */
    public void onReloadVideoError(int position, VersionInfo versionInfo, IContent video,
                                   @NonNull PlayerError playerError) {
        processError(IviPlayerError.VIDEO_RELOADING_FAILED);
    }

    public void onMediaPlayerError(IContent video, @NonNull PlayerError playerError) {
        processError(IviPlayerErrorProvider.from(playerError));
    }

    /**
     * Lets playback start for a trailer, purchased or free content, or an offline file whose
     * purchase has not expired; anything else stops with PURCHASE_NEEDED. It returns false when
     * there is no controller or no stored content data.
     */
    public boolean onInitialize(VideoOutputData data) {
        final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
        final InitializedContentData initializedContentData = mInitializedContentData;
        if (controller != null && initializedContentData != null) {
            boolean isPurchased = data.Content.isPurchased();
            boolean hasFree = data.Content.hasFree();
            boolean isTrailer = initializedContentData.getPlaybackType() == PlaybackType.TRAILER;
            L.l2(String.format("onInitialize. Is trailer: %b, isPurchased: %b , hasFree: %b",
                    isTrailer, isPurchased, hasFree));
            if (isTrailer || isPurchased || hasFree || isOfflineFilePurchased(data)) {
                // Tells the controller to play as soon as initialization is done; without this the
                // content would only be prepared.
                controller.setPlayAfterInitialized(true);
                return true;
            } else {
                processError(IviPlayerError.PURCHASE_NEEDED);
                return false;
            }
        }
        return false;
    }

    @Override
    public void onInitialize(InitializedContentData data) {
        // Stored before the check so that isTrailer inside the overload sees the new data.
        mInitializedContentData = data;
        onInitialize(data.getOutputData());
    }

    /**
     * Drops the playback state and delegates to the empty overridable overload.
     */
    @Override
    public void onVideoRefresh(IContent content, PlaybackSessionController playbackSessionController,
                               boolean isAdvertisement, int current, int duration, int quality, PlaybackInfoProvider.PlaybackState playbackState) {
        onVideoRefresh(content, playbackSessionController, isAdvertisement, current, duration, quality);
    }

    @Override
    public void onAdvRefresh(IContent content, PlaybackSessionController playbackSessionController, int current, int duration, int quality) {

    }

    public void onVideoRefresh(IContent content, PlaybackSessionController playbackSessionController,
                               boolean isAdvertisement, int current, int duration, int quality) {

    }

    @Override
    public void onTitleRefresh(IContent title, Video currentVideoParent) {

    }

    @Override
    public void onPlaybackStarted(boolean isAdvertisement) {
        onStartPlayback();
    }

    /**
     * The time is narrowed to int, which holds up to 2147483647 ms, about 24.8 days.
     */
    @Override
    public void onTimedText(long timeMs, CharSequence text) {
        if (mState != State.STOPPED) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onTimedText(this, (int) timeMs, text);
            }
        }
    }

    @Override
    public void onOfflineFileBadFormatError(OfflineFile offlineFile) {

    }

    /**
     * Moves to PLAYING from PREPARING, or from STOPPED or PAUSED only while restarting, and sends
     * onStart only on that move. Example: a second onPlay while already PLAYING stores the
     * duration but sends nothing.
     */
    @Override
    public void onPlay(@NonNull MediaPlayerProxy mediaPlayerAdapter, int contentId, int fileId, int duration) {
        mDuration = duration;
        boolean isPlayingState = false;
        synchronized (mLock) {
            if (mState == State.PREPARING || ((mState == State.STOPPED || mState == State.PAUSED) && mIsRestarting)) {
                mState = State.PLAYING;
                mIsRestarting = false;
                isPlayingState = true;
            }
        }

        if (isPlayingState) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onStart(this);
            }
        }
    }

    @Override
    public void onPause(@NonNull MediaPlayerProxy mediaPlayerAdapter, int contentId, int fileId) {
        onPause();
    }

    /**
     * Any state other than PAUSED, including PREPARING or STOPPED, becomes PAUSED; the listener is
     * told only on a change.
     */
    private void onPause() {
        boolean wasPlayingOrStopped = false;
        synchronized (mLock) {
            if (mState != State.PAUSED) {
                mState = State.PAUSED;
                wasPlayingOrStopped = true;
            }
        }

        if (wasPlayingOrStopped) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onPause(this);
            }
        }
    }

    @Override
    public void onResume(@NonNull MediaPlayerProxy mediaPlayerAdapter, int contentId, int fileId) {
        onResume();
    }

    /**
     * Only PAUSED moves to PLAYING, so a resume event during PREPARING is ignored.
     */
    private void onResume() {
        boolean wasPaused = false;
        synchronized (mLock) {
            if (mState == State.PAUSED) {
                mState = State.PLAYING;
                wasPaused = true;
            }
        }

        if (wasPaused) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onResume(this);
            }
        }
    }

    /**
     * Leaves mIsRestarting set, so a stop caused by a track switch can still be followed by onPlay
     * back to PLAYING.
     */
    @Override
    public void onStop(@NonNull MediaPlayerProxy mediaPlayerAdapter, int contentId, int fileId, boolean onCompleteReached) {
        boolean wasPlayingOrPaused = false;
        synchronized (mLock) {
            if (mState != State.STOPPED) {
                mState = State.STOPPED;
                wasPlayingOrPaused = true;
            }
        }

        if (wasPlayingOrPaused) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onStop(this, onCompleteReached);
            }
        }
    }

    /**
     * Splash events reach the listener only while a controller exists, so none arrive after stop
     * or release.
     */
    public void onSplashShowed() {
        final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
        if (controller != null) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onSplashShowed(this);
            }
        }
    }

    public void onSplashHid() {
        final IviPlayerPlaybackFlowController controller = mPlaybackFlowController;
        if (controller != null) {
            IviPlayerListener playerListener = mPlayerListener;
            if (playerListener != null) {
                playerListener.onSplashHid(this);
            }
        }
    }

    @Override
    public void onLoad(PlaybackSessionController.SessionStage sessionStage) {

    }

    @Override
    public void onAdvStart(Adv adv) {

    }

    @Override
    public void onAdvEnded(Adv adv) {
    }

    @Override
    public void onAdvError(String error) {
    }

    /**
     * A new immutable size object replaces the old one on each update.
     */
    @Override
    public void onVideoSizeUpdate(int width, int height) {
        mIviPlayerVideoSize = new IviPlayerVideoSize(width, height);
    }

    @Override
    public void onSeekCompleted() {

    }

    @Override
    public void onSplashHid(Watermark watermark) {

    }

    @Override
    public void onPlay(IContent content, Video currentVideoParent) {

    }

    /**
     * A null offline file, which is the online case, counts as not purchased; otherwise expiry is
     * checked against the current wall-clock time.
     */
    private boolean isOfflineFilePurchased(VideoOutputData data) {
        final OfflineFile offlineFile = data.OfflineFile;
        return offlineFile != null && !offlineFile.isPurchaseExpired(System.currentTimeMillis());
    }

    @Override
    public void onNothingToPlay() {

    }

    /**
     * Forwarded without any state check.
     */
    @Override
    public void onSingleBufferingEnd() {
        final IviPlayerListener playerListener = mPlayerListener;
        if (playerListener != null) {
            playerListener.onSingleEndBuffering(this);
        }
    }

    @Override
    public void onPlayRemote() {

    }

    /**
     * Fixed values passed as InitData's second and third arguments on both start paths.
     */
    private static class Cast {
        public static final int APP_VERSION = 2182;
        public static final int SUBSITE_ID = 923;
    }

    /**
     * Supplies no suggestions and no next item, so offline playback never moves on to other
     * content.
     */
    private static class SdkOfflineWatchElseProvider implements WatchElseProvider {
        @Override
        public Video[] getWatchElse() {
            return new Video[0];
        }

        @Override
        public Video getNext() {
            return null;
        }

        @Override
        public void loadWatchElse() {

        }

    }

    /**
     * Installed only by startOffline; online requests get null from getWatchElseProvider.
     */
    private static class SdkFlowWatchElseProviderFactory implements PlaybackFlowController.FlowWatchElseProviderFactory {

        @Override
        public WatchElseProvider getOfflineWatchElseProvider(IContent content) {
            return new SdkOfflineWatchElseProvider();
        }

        @Override
        public WatchElseProvider getWatchElseProvider(IContent content, int playbackType) {
            return null;
        }
    }
}
