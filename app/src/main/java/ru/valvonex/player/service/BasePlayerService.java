/*
 * Runs an Android bound service that owns one playback flow controller and relays its callbacks to
 * a set of attached UI delegates. onCreate sets up a wake lock, a volume observer, a handler
 * thread and the shared PlaybackData, then posts MSG_INITIALIZE so the controller is built and
 * wired on that thread. Delegates join through attach and leave through detach; the first arrival
 * resumes the controller, registers the phone listener and checks the network, and the last
 * departure suspends it again. Controller callbacks update PlaybackData and fan out to every
 * delegate, while UI commands are forwarded to the controller whenever it exists.
 */
package ru.valvonex.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ru.valvonex.constants.GrootConstants;
import ru.valvonex.logging.L;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.adv.Adv;
import ru.valvonex.models.content.ContentData;
import ru.valvonex.models.content.GrootContentContext;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.Watermark;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.player.IPlayerService;
import ru.valvonex.player.IviPlayerListenerService;
import ru.valvonex.player.adapter.MediaPlayerProxy;
import ru.valvonex.player.adv.MraidPlayer;
import ru.valvonex.player.cast.RemoteDeviceController;
import ru.valvonex.player.controller.IPlayerController;
import ru.valvonex.player.controller.PlayerControllerDelegate;
import ru.valvonex.player.error.DrmError;
import ru.valvonex.player.error.PlayerError;
import ru.valvonex.player.flow.InitializedContentData;
import ru.valvonex.player.flow.PhoneCallStateListener;
import ru.valvonex.player.flow.PlaybackFlowController;
import ru.valvonex.player.flow.PlaybackProblemsListener;
import ru.valvonex.player.flow.PlayerSplashController;
import ru.valvonex.player.model.HolderSettingsProvider;
import ru.valvonex.player.model.InitData;
import ru.valvonex.player.model.PlaybackType;
import ru.valvonex.player.model.VideoOutputData;
import ru.valvonex.player.session.PlaybackInfoProvider;
import ru.valvonex.player.session.PlaybackSessionController;
import ru.valvonex.player.session.PlaybackWatcher;
import ru.valvonex.player.settings.ContentSettingsController;
import ru.valvonex.player.settings.SettingsHandler;
import ru.valvonex.player.timedtext.TimedTextController;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.NamedThreadFactory;
import ru.valvonex.tools.SystemVolumeChangedObserver;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.DateUtils;
import ru.valvonex.utils.NetworkUtils;
import ru.valvonex.utils.TelephonyUtils;

/**
 * Subclasses supply the flow controller and its helper factories plus DRM error handling;
 * everything else is the shared lifecycle and relay logic. Because the controller is created
 * asynchronously, every forwarding method tolerates mPlaybackFlowController being null and then
 * does nothing.
 */
public abstract class BasePlayerService<O extends VideoOutputData>
        extends Service
        implements IPlayerController,
        Handler.Callback,
        MediaPlayerProxy.OnBufferingUpdateListener,
        PlaybackFlowController.ContentSettingsListener,
        MediaPlayerProxy.PlaybackListener,
        PlaybackSessionController.ControllerListener,
        PlaybackSessionController.OnPlaybackStartedListener,
        PlaybackSessionController.OnPlayStateChangedListener,
        PlaybackSessionController.OnSingleEndBufferingListener,
        PlaybackFlowController.OnPlayListener<O>,
        PlaybackFlowController.OnRefreshListener,
        PlaybackFlowController.OnErrorListener,
        TimedTextController.OnTimedTextListener,
        PlaybackWatcher.LoaderHandler,
        PlayerSplashController.OnSplashListener,
        PlaybackSessionController.OnAdvEndedListener,
        PlaybackSessionController.OnAdvStartListener,
        PlayerSplashController,
        SettingsHandler,
        PhoneCallStateListener,
        PlaybackFlowController.VideoPositionListener,
        PlaybackProblemsListener {

    //Messages
    private static final int MSG_INITIALIZE = 1;

    /**
     * Tag given to the partial wake lock created in onCreate.
     */
    private static final String SESSION_NAME = "IviPlayerSession";

    /**
     * Set from the adv stage in onSessionStageChanged and cleared on every other stage change and
     * in finishPlayback; while it is non-null, rewind and fast-forward are ignored.
     */
    protected Adv mCurrentAdv;
    protected PlaybackFlowController<O> mPlaybackFlowController;
    /**
     * Quality to apply after a successful purchase; processPurchased consumes it once and
     * processPurchaseFailed drops it.
     */
    protected ContentQuality mWantedQuality;
    protected PlaybackData mPlaybackData;
    /**
     * Content position in whole seconds, updated only by content-stage ticks.
     */
    protected int mCurrentContentPosSec;

    /**
     * Bound to mHandlerThread's looper in onCreate and nulled in onDestroy, so binder initialize
     * calls are only valid in between.
     */
    private Handler mMessageHandler;

    /**
     * Becomes true on the first onLoad and is never reset here; delegates attaching later get
     * onLoad replayed only when it is set.
     */
    private volatile boolean mIsContentLoaded;
    /**
     * Offline playback skips the connection checks in onDelegatesNotEmpty and in non-content
     * ticks.
     */
    private volatile boolean mIsOffline;

    private PowerManager.WakeLock mWakeLock;
    /**
     * Ensures the delegate-driven acquire happens once per attached period; cleared when the last
     * delegate leaves.
     */
    private boolean mIsDelegatesWakeLockAcquired;
    private SystemVolumeChangedObserver mSystemVolumeChangedObserver;

    /**
     * Converts the observer's 0..1 volume into a rounded percent, for example 0.456 becomes 46.
     */
    private final SystemVolumeChangedObserver.OnSystemVolumeChangedListener mVolumeListener =
            new SystemVolumeChangedObserver.OnSystemVolumeChangedListener() {
                @Override
                public void onSystemVolumeChanged(final float volume) {
                    if (mPlaybackFlowController != null) {
                        mPlaybackFlowController.onVolumeChanged(Math.round(volume * 100));
                    }
                }
            };
    /**
     * True between the first detected outage and the next onNetworkConnected; compareAndSet on it
     * makes delegates hear onConnectionProblem once per outage instead of on every failing check.
     */
    private final AtomicBoolean mIsWaitingForConnection = new AtomicBoolean();
    private HandlerThread mHandlerThread;
    /**
     * Runs on the handler thread; builds the controller only if none exists, so a second
     * MSG_INITIALIZE from the binder does not replace it, and announces the service on the
     * EventBus on every initialize message. Returning false follows the Handler.Callback contract
     * that the message was not fully consumed.
     */
    private final Handler.Callback mMessageHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.what == MSG_INITIALIZE) {
                if (mPlaybackFlowController == null) {
                    initializeController();
                }

                final EventBus eventBus = EventBus.getInst();
                if (eventBus != null) {
                    eventBus.sendViewMessage(30015, BasePlayerService.this);
                }
            }
            return false;
        }
    };

    /**
     * Concurrent set so delegates can be added or removed while callbacks iterate it;
     * ConcurrentHashMap iterators do not throw on concurrent change.
     */
    protected final Set<PlayerControllerDelegate> mDelegates = Collections.newSetFromMap(new ConcurrentHashMap<PlayerControllerDelegate, Boolean>());
    /**
     * Defaults to true, so a purchase end or failure without a preceding processPurchaseBegin
     * still resumes playback.
     */
    private boolean mIsPlayingWhenLandingOpened = true;
    private volatile boolean mIsPhoneCallStarted;
    /**
     * Binder handed out by onBind; initialize ignores its arguments and only posts MSG_INITIALIZE,
     * and release does nothing.
     */
    private final IBinder mPlayerService = new IPlayerService.Stub() {

        @Override
        public void initialize(final IviPlayerListenerService listener, final String ip) throws RemoteException {
            mMessageHandler.sendMessage(mMessageHandler.obtainMessage(MSG_INITIALIZE));
        }

        @Override
        public void release() throws RemoteException {
        }
    };

    /**
     * Translates telephony call states into the PhoneCallStateListener callbacks below.
     */
    private final PhoneStateListener mPhoneCallStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // The flag is raised before the callback and cleared only after
                    // onPhoneCallFinished, because onPhoneCallFinished forwards only while it is
                    // true; an idle state with no call seen before therefore does not resume
                    // anything.
                    mIsPhoneCallStarted = true;
                    onPhoneCallStarted();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    onPhoneCallFinished();
                    mIsPhoneCallStarted = false;
                    break;
            }
        }
    };

    /**
     * Compilation of the last splash shown without a surface, or -1 when none; showSplash uses it
     * to tell consecutive episodes of one compilation apart.
     */
    private int mCurrentCompilationId = -1;

    private final RemoteDeviceController mRemoteDeviceController;

    /**
     * Casting state from this controller decides in onInitialize whether uninitialized content is
     * handed to the next item instead of showing a splash.
     */
    public BasePlayerService(RemoteDeviceController remoteDeviceController) {
        mRemoteDeviceController = remoteDeviceController;
    }

    /**
     * Requires onCreate to have run because mPlaybackData is dereferenced; adding a delegate that
     * is already present throws.
     */
    @Override
    public void attach(final PlayerControllerDelegate delegate) {
        L.l2(delegate, mDelegates.size());

        // Captured before adding so the empty-to-non-empty transition is detected exactly when
        // this is the first delegate.
        final boolean empty = mDelegates.isEmpty();
        if (!mDelegates.add(delegate)) {
            throw new IllegalStateException("only one call to attach() allowed");
        }
        onDelegateAttached(delegate);
        if (empty) {
            onDelegatesNotEmpty(delegate);
        }

        // Every delegate, not only the new one, is told about the current content data once a
        // delegate attaches.
        final InitializedContentData initializedContentData = mPlaybackData.getInitializedContentData();
        if (initializedContentData != null)
            for (final PlayerControllerDelegate existDelegate : mDelegates) {
                existDelegate.onDelegateAttachedContentData(initializedContentData);
            }
    }

    /**
     * Returns true whenever the network is unavailable and suspends the controller each time;
     * delegates are notified only on the false-to-true switch of mIsWaitingForConnection, so
     * repeated failures during one outage stay silent.
     */
    private boolean checkAndHandleConnectionProblem() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            final PlaybackFlowController<O> controller = this.mPlaybackFlowController;
            if (controller != null) {
                controller.setSuspendedState(true);
            }
            L.l3(mIsWaitingForConnection.get());
            if (mIsWaitingForConnection.compareAndSet(false, true) && !mDelegates.isEmpty()) {
                for (final PlayerControllerDelegate delegate : mDelegates) {
                    delegate.onConnectionProblem();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Acts only if an outage was recorded; the compareAndSet also stops recursion, because
     * onDelegatesNotEmpty calls back here when the network is connected but the flag is already
     * false by then.
     */
    private void onNetworkConnected() {
        L.l3(mIsWaitingForConnection.get());

        if (mIsWaitingForConnection.compareAndSet(true, false)) {
            if (!mDelegates.isEmpty()) {
                // After the loop this holds the last delegate iterated, which is passed on to
                // restart listeners, wake lock and controller.
                PlayerControllerDelegate firstDelegateImpl = null;
                for (final PlayerControllerDelegate delegate : mDelegates) {
                    firstDelegateImpl = delegate;
                    delegate.onNetworkConnected();
                }

                if (firstDelegateImpl != null) {
                    onDelegatesNotEmpty(firstDelegateImpl);
                }
            }
        }
    }

    /**
     * Gives the newcomer the shared PlaybackData and this controller, then replays onLoad if
     * content already loaded, so late attachers catch up without waiting for the next load.
     */
    private void onDelegateAttached(final PlayerControllerDelegate delegate) {
        delegate.onAttached(mPlaybackData, this);
        final InitializedContentData data = mPlaybackData.getInitializedContentData();
        PlaybackSessionController.SessionStage sessionStage = mPlaybackData.getSessionStage();
        if (mIsContentLoaded && data != null && sessionStage != null) {
            delegate.onLoad(sessionStage, data);
        }
    }

    private void onDelegateDetached(final PlayerControllerDelegate delegate) {}

    /**
     * Called when the first delegate attaches and after connectivity returns; both the volume
     * observer start and the phone listener registration run on every call.
     */
    private void onDelegatesNotEmpty(final PlayerControllerDelegate delegate) {
        L.l2(delegate, mDelegates.size());

        if (mSystemVolumeChangedObserver != null) {
            mSystemVolumeChangedObserver.start();
        }
        // The flag keeps the reconnect path from acquiring the wake lock again while delegates are
        // still attached.
        if (!mIsDelegatesWakeLockAcquired) {
            mIsDelegatesWakeLockAcquired = true;
            acquireWakeLock();
        }
        registerPhoneCallStateListener();
        // Uses isNetworkConnected here while checkAndHandleConnectionProblem uses
        // isNetworkAvailable; if that check still finds a network, it returns false and no problem
        // is reported.
        final boolean isNetworkConnected = NetworkUtils.isNetworkConnected(this);
        if (isNetworkConnected) {
            onNetworkConnected();
        } else if (!mIsOffline) {
            if (checkAndHandleConnectionProblem()) {
                // The passed delegate is told directly as well, so it hears the problem even when
                // the outage was already flagged before it attached.
                delegate.onConnectionProblem();
            }
        }
        // Offline content resumes without a network; otherwise the controller stays suspended
        // until onNetworkConnected comes back through here.
        if (isNetworkConnected || mIsOffline) {
            final PlaybackFlowController<O> controller = mPlaybackFlowController;
            if (controller != null) {
                controller.setSuspendedState(false);
                controller.initializeIfNeeded();
            }
        }
    }

    /**
     * Mirror of onDelegatesNotEmpty for the last departure: stops call tracking, suspends the
     * controller, gives up the wake lock and stops volume observation.
     */
    private void onDelegatesEmpty() {
        L.l2();

        unregisterPhoneCallStateListener();

        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.setSuspendedState(true);
        }

        mIsDelegatesWakeLockAcquired = false;
        releaseWakeLock();
        if (mSystemVolumeChangedObserver != null) {
            mSystemVolumeChangedObserver.stop();
        }
    }

    /**
     * Clears the previous content data first so callbacks arriving before onInitialize do not use
     * the old item; offline mode is decided by whether an offline file is present.
     */
    @Override
    public void initContent(final InitData initData) {
        mPlaybackData.setInitializedContentData(null);
        mIsOffline = initData.getOfflineFile() != null;

        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.initContent(initData);
        }
    }

    @Override
    public void onLoad(final PlaybackSessionController.SessionStage sessionStage) {
        mIsContentLoaded = true;
        final InitializedContentData data = mPlaybackData.getInitializedContentData();
        if (data != null) {
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.onLoad(sessionStage, data);
            }
        }
    }

    @Override
    public void onPlaybackStarted(final boolean playerPlaying) {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onPlaybackStarted(playerPlaying);
        }
    }

    @Override
    public void onPlayStateChangedListener(boolean playWhenReady) {
        onPlayStateChanged(playWhenReady);
    }

    @Override
    public void onSingleBufferingEnd() {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onSingleEndBuffering();
        }
    }

    /**
     * Worked case: first episode of compilation 42 without a surface gives false, since the stored
     * id is -1, then stores 42; the next episode of 42 gives true. Any call with a surface or a
     * video outside a compilation resets the id to -1.
     */
    @Override
    public void showSplash(final IContent content, final Video video, final boolean showSurface) {
        final boolean isCompilationEpisode =
                !showSurface && video.compilation > 0 && mCurrentCompilationId == video.compilation;
        final InitializedContentData initializedContentData = mPlaybackData.getInitializedContentData();
        if (initializedContentData != null) {
            final boolean isOffline = initializedContentData.isOffline();
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.showSplash(content, video, showSurface, isCompilationEpisode, isOffline);
            }
        }
        mCurrentCompilationId = !showSurface && video.compilation > 0 ? video.compilation : -1;
    }

    @Override
    public void hideSplash() {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.hideSplash();
        }
    }

    @Override
    public void restoreInstanceState(final Bundle savedInstanceState) {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.restoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.saveInstanceState(outState);
        }
    }

    @Override
    public void setSurfaceView(final SurfaceView surfaceView) {
        L.l2(surfaceView);
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.setSurfaceView(surfaceView);
        }
    }

    /**
     * After the controller adapts to the new configuration, title, image and any running adv are
     * pushed again so recreated views are filled in; nothing is done before the controller exists.
     */
    @Override
    public void onConfigurationChanged() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onConfigurationChanged();
            final InitializedContentData initializedContentData = mPlaybackData.getInitializedContentData();
            if (initializedContentData != null) {
                final IContent content = initializedContentData.getContent();
                final Video video = initializedContentData.getVideoForPlayer();
                if (content != null) {
                    onTitleRefresh(content, video);
                }
                onImageRefresh(video);
            }
            Adv adv = mCurrentAdv;
            if (adv != null) {
                onAdvStart(adv);
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mPlayerService;
    }

    /**
     * Order matters: the wake lock is taken before the handler thread starts, and the first
     * MSG_INITIALIZE is posted before mPlaybackData is created, which is only safe if the handler
     * does not read it during initialization.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        L.l2();

        final EventBus eventBus = EventBus.getInst();
        if (eventBus != null) {
            eventBus.subscribe(this);
        }

        final Context context = getApplicationContext();
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                SESSION_NAME);
        acquireWakeLock();

        mSystemVolumeChangedObserver = new SystemVolumeChangedObserver(context);
        mSystemVolumeChangedObserver.registerListener(mVolumeListener);

        mHandlerThread = new NamedThreadFactory("player service handler").newHandlerThread();
        mHandlerThread.start();

        mMessageHandler = new Handler(mHandlerThread.getLooper(), mMessageHandlerCallback);
        mMessageHandler.sendMessage(mMessageHandler.obtainMessage(MSG_INITIALIZE));

        mPlaybackData = new PlaybackData();
    }

    /**
     * Tears down in roughly reverse order; the handler thread is quit before the controller is
     * destroyed, so any pending initialize message is no longer processed.
     */
    @Override
    public void onDestroy() {
        L.l2();
        mSystemVolumeChangedObserver.unregisterListener(mVolumeListener);
        mSystemVolumeChangedObserver = null;

        releaseWakeLock();
        mWakeLock = null;
        mMessageHandler = null;
        HandlerThread handlerThread = mHandlerThread;
        if (handlerThread != null) {
            handlerThread.quit();
        }
        mHandlerThread = null;
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.handleDestroy();
            mPlaybackFlowController = null;
        }

        final EventBus eventBus = EventBus.getInst();
        if (eventBus != null) {
            eventBus.sendViewMessage(30016, this);
            eventBus.unsubscribe(this);
        }

        super.onDestroy();
    }

    /**
     * Removing an unknown delegate only logs; the empty hook runs when the set had at least one
     * entry before this call and has none after it, so a detach on an already empty set does
     * nothing.
     */
    @Override
    public void detach(final PlayerControllerDelegate delegate) {
        L.l2(delegate, mDelegates.size(), mDelegates.contains(delegate));
        final boolean wasEmpty = mDelegates.size() > 0;
        if (mDelegates.remove(delegate)) {
            onDelegateDetached(delegate);
        }

        if (wasEmpty && mDelegates.isEmpty()) {
            onDelegatesEmpty();
        }
    }

    /**
     * Saves offline progress and stops playback, arms the controller to start paused and not
     * auto-play, then clears per-item state; clearing the waiting flag lets the next outage notify
     * delegates again.
     */
    @Override
    public void finishPlayback() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.saveOfflineContentWatched();
            mPlaybackFlowController.stopPlayback();
            mPlaybackFlowController.setPlayAfterInitialized(false);
            mPlaybackFlowController.setNeedToStartPaused(true);
            mPlaybackFlowController.reset();
        }
        mCurrentAdv = null;
        mWantedQuality = null;
        mCurrentContentPosSec = 0;
        mIsWaitingForConnection.set(false);
        mCurrentCompilationId = -1;
    }

    @Override
    public boolean canFinishPlayback() {
        // With no controller there is nothing blocking, so finishing is allowed.
        return mPlaybackFlowController != null ? mPlaybackFlowController.canFinishPlayback() : true;
    }

    @Override
    public void setMraidPlayer(final MraidPlayer mraidPlayer) {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.setMraidPlayer(mraidPlayer);
        }
    }

    @Override
    public void stopNext() {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onStopNext();
        }
    }

    @Override
    public void playContent() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.playContent();
        }
    }

    @Override
    public void onWatchElseClick(final IContent content, final int num, final String source) {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onWatchElseClick(content, num, source);
        }
    }

    @Override
    public void onWatchElseClosed(final String source) {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onWatchElseClosed(source);
        }
    }

    @Override
    public void onWatchElseScrolled(final String source, final Pair<IContent, Integer>[] videos) {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onWatchElseScrolled(source, videos);
        }
    }

    @Override
    public void onQualitiesSoundsOpen() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onQualitiesSoundsOpen();
        }
    }

    @Override
    public void onIntroductionButtonClick(String source) {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onIntroductionButtonClick(source);
        }
    }

    @Override
    public void onIntroductionButtonVisible(String source) {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onIntroductionButtonVisible(source);
        }
    }

    /**
     * Builds one ContentData from the current content and player video and passes it to every
     * delegate; nothing happens before content is initialized.
     */
    @Override
    public void buyIviPlus(final int parentalControl,
                           final VersionInfo versionInfo,
                           final GrootConstants.From from) {

        final InitializedContentData initializedContentData = mPlaybackData.getInitializedContentData();

        if (initializedContentData != null) {
            final ContentData contentData =
                    new ContentData(initializedContentData.getContent(), initializedContentData.getVideoForPlayer());
            final GrootContentContext grootContentContext = initializedContentData.getGrootContentContext();
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.purchaseSubscription(parentalControl,
                        versionInfo,
                        null,
                        from,
                        contentData,
                        grootContentContext);
            }
        }
    }

    @Override
    public void notifyStartContent() {}

    /**
     * Leaves call tracking while the user toggles playback; onResume registers the listener again
     * when playback actually resumes.
     */
    @Override
    public void playOrPause() {
        unregisterPhoneCallStateListener();

        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.playOrPause();
        }
    }

    @Override
    public void resume() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.resume();
        }
    }

    @Override
    public void pause() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.pause();
        }
    }

    /**
     * Seeking by steps is refused while an adv is the current stage.
     */
    @Override
    public void rewind() {
        if (mPlaybackFlowController != null && mCurrentAdv == null) {
            mPlaybackFlowController.rewind();
        }
    }

    @Override
    public void fastForward() {
        if (mPlaybackFlowController != null && mCurrentAdv == null) {
            mPlaybackFlowController.fastForward();
        }
    }

    @Override
    public void rewind(final int forSec) {
        if (mPlaybackFlowController != null && mCurrentAdv == null) {
            mPlaybackFlowController.rewind(forSec);
        }
    }

    @Override
    public void fastForward(final int forSec) {
        if (mPlaybackFlowController != null && mCurrentAdv == null) {
            mPlaybackFlowController.fastForward(forSec);
        }
    }

    @Override
    public void seekTo(final float positionPercent) {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.seekTo(positionPercent);
        }
    }

    @Override
    public void onSeek(final int what, final int position, final boolean fromUser) {
        //do nothing
    }

    /**
     * Turns a seek percent into a time label: duration 125500 ms and 40 percent give 125 * 40 /
     * 100.0 = 50.0, shown as 50 seconds; the division by 1000 truncates before scaling.
     */
    @Override
    public void onSeekProgress(final int percent) {
        final int duration = mPlaybackData.getDuration();
        final int durationSec = (int) (duration / 1000 * (long) percent / 100.0);
        final String timeString = DateUtils.formatTime(durationSec);
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.showSeekView(timeString);
        }
    }

    /**
     * The wanted quality is taken and cleared first, then applied without notifications, playback
     * resumed and reinitialized from the current position; ads are cancelled only when the
     * purchase was for ad removal.
     */
    @Override
    public void processPurchased(boolean purchaseForAdv, final boolean needFullReinitialize) {
        if (mPlaybackFlowController != null) {
            final ContentQuality quality = mWantedQuality;
            mWantedQuality = null;
            if (quality != null) {
                mPlaybackFlowController.setQualitySilent(quality);
            }
            mPlaybackFlowController.resumeAndProceed();
            mPlaybackFlowController.reInitializeFromCurrentPosition();
            if (purchaseForAdv) {
                mPlaybackFlowController.cancelAdvs();
            }
        }
    }

    @Override
    public void processPurchaseFailed() {
        mWantedQuality = null;
        if (mPlaybackFlowController != null && mIsPlayingWhenLandingOpened) {
            mPlaybackFlowController.resume();
        }
    }

    /**
     * Remembers whether playback was running so processPurchaseEnd and processPurchaseFailed
     * resume only in that case.
     */
    @Override
    public void processPurchaseBegin() {
        mIsPlayingWhenLandingOpened = mPlaybackData.isPlaying();
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.pause();
        }
    }

    @Override
    public void processPurchaseEnd() {
        if (mPlaybackFlowController != null && mIsPlayingWhenLandingOpened) {
            mPlaybackFlowController.resume();
        }
    }

    @Override
    public void goToCurrentAdvOwner(final String videoUrl) {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.goToCurrentAdvOwner(videoUrl);
        }
    }

    @Override
    public void handleAdvClick() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.resetNeedToReload();
            mPlaybackFlowController.handleAdvClick();
        }
    }

    /**
     * Reacts only to a current adv that is clickable or MRAID and has some target, either the
     * passed url, the adv link or its phone; playback pauses for the adv dialog before delegates
     * are sent to the owner.
     */
    @Override
    public void onCurrentAdvClicked(String url) {
        if (mDelegates != null && mCurrentAdv != null &&
                (mCurrentAdv.isClickable || mCurrentAdv.getType() == Adv.AdvType.MRAID) &&
                (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(mCurrentAdv.link) || !TextUtils.isEmpty(mCurrentAdv.phone))) {
            if (mPlaybackFlowController != null) {
                mPlaybackFlowController.pauseToAdvDialog();
            }
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.goToCurrentAdvOwner(url, mCurrentAdv);
            }
        }
    }

    @Override
    public void showLoader() {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.showLoader();
        }
    }

    @Override
    public void hideLoader() {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.hideLoader();
        }
    }

    /**
     * The same splash video is passed in both splash positions of the controller call.
     */
    @Override
    public void playContent(final int contentId, final int compilationId, final int playPos, final Video filmSplash, final boolean fixCurrentQuality) {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.playContent(contentId, compilationId, playPos, filmSplash, filmSplash, fixCurrentQuality);
        }
    }

    @Override
    public void onTitleRefresh(final IContent content, final Video video) {
        final InitializedContentData initializedContentData = mPlaybackData.getInitializedContentData();
        if (initializedContentData != null) {
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.onTitleRefresh(getResources(), content, video, initializedContentData.getPlaybackType());
            }
        }
    }

    private void onImageRefresh(final Video video) {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onImageRefresh(video);
        }
    }

    @Override
    public void onAdvDialogCancel() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.resumeFromAdvDialog();
        }
    }

    @Override
    public void onLock() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onLock();
        }
    }

    @Override
    public void onUnlock() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onUnlock();
        }
    }

    /**
     * Adv progress is stored in the shared data but not relayed to delegates.
     */
    @Override
    public void onAdvRefresh(
            IContent content,
            PlaybackSessionController controller,
            int position, int percent, int duration) {
        mPlaybackData.setDuration(duration);
        mPlaybackData.setCurrentPosition(position);
        mPlaybackData.setProgress(percent);
    }

    @Override
    public void skipAdv() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.skipAdv();
        }
    }

    /**
     * Content data and offline mode are always stored; the splash decision, casting hand-off and
     * auto-play arming happen only while at least one delegate is attached.
     */
    @Override
    public void onInitialize(final InitializedContentData initializedContent) {
        mPlaybackData.setInitializedContentData(initializedContent);
        mIsOffline = initializedContent.isOffline();

        if (!mDelegates.isEmpty()) {
            boolean needShowSplash = false;
            // Content not yet started either moves to the next item when a remote device is
            // connected or asks delegates to show the splash.
            if (!initializedContent.isStarted()) {
                final boolean isVideoCasting = mRemoteDeviceController.hasConnectedDevice();
                if (isVideoCasting) {
                    playNextContent();
                } else {
                    needShowSplash = true;
                }
            }
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.onInitialize(initializedContent, needShowSplash);
            }
            if (mPlaybackFlowController != null) {
                mPlaybackFlowController.setPlayAfterInitialized(true);
            }
        }
    }

    @Override
    public void onSplashHid(final Watermark watermark) {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onSplashHid(watermark);
        }
    }

    /**
     * The current adv is cleared first so only an adv stage leaves it set; the content stage
     * reports episode and watch-else availability, the adv stage marks playback as running, and
     * any other stage is reported as none.
     */
    @Override
    public void onSessionStageChanged(final PlaybackSessionController.SessionStage sessionStage, final Adv adv) {
        mCurrentAdv = null;
        if (sessionStage.isContentStage()) {
            final InitializedContentData data = mPlaybackData.getInitializedContentData();
            if (data != null) {
                for (final PlayerControllerDelegate delegate : mDelegates) {
                    final boolean isEpisodes = data.getContent().isCompilation();
                    final boolean isWatchElse = !ArrayUtils.isEmpty(data.getWatchElseVideos());
                    delegate.handleContentStage(data.getPlaybackType(), mIsContentLoaded, isEpisodes, isWatchElse);

                    // Written inside the loop, so the flags are stored only when at least one
                    // delegate is attached.
                    mPlaybackData.setHasEpisodes(isEpisodes);
                    mPlaybackData.setHasWatchElse(isWatchElse);
                }
            }
        } else if (sessionStage.isAdvStage()) {
            mCurrentAdv = adv;
            mPlaybackData.setPlaying(true);
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.handleAdvStage(mCurrentAdv);
            }
        } else {
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.handleNoneStage();
            }
        }
    }

    @Override
    public void onVideoInitializingFailed(final JSONObject errorData, final String errorText) {
        if (!checkAndHandleConnectionProblem()) {
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.onVideoInitializingFailed(errorData, errorText);
            }
        }
    }

    /**
     * Connection problems take priority unless the error came from the TV side; a DRM error goes
     * to the subclass and is still reported to delegates as a play failure.
     */
    @Override
    public void onReloadVideoError(final int encoding, @Nullable final VersionInfo versionInfo, final IContent content, @NonNull final PlayerError e, final boolean tvErrorOccured) {
        if (!tvErrorOccured && checkAndHandleConnectionProblem()) {
            return;
        }
        if (e instanceof DrmError) {
            onDrmError(encoding, versionInfo, content, e);
        }
        final InitializedContentData initializedContentData = mPlaybackData.getInitializedContentData();
        if (initializedContentData != null) {
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.onPlayFailed(e);
            }
        }
    }

    protected abstract void onDrmError(final int encoding, final VersionInfo versionInfo, final IContent content, final PlayerError e);

    /**
     * Only used to detect lost connectivity; the error itself is not relayed.
     */
    @Override
    public void onMediaPlayerError(final IContent content, @NonNull final PlayerError e, final boolean tvErrorOccured) {
        if (!tvErrorOccured) {
            checkAndHandleConnectionProblem();
        }
    }

    @Override
    public void onOfflineFileBadFormatError(final OfflineFile file) {
        final InitializedContentData data = mPlaybackData.getInitializedContentData();
        if (data != null) {
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.onOfflineFileBadFormatError(file, data.getPlaybackType().isSerial());
            }
        }
    }

    @Override
    public void onTimedText(final long time, final CharSequence text) {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onTimedText(time, text);
        }
    }

    /**
     * Stores duration, position and progress for later readers and relays them with the
     * live-stream flag and the controller's paused state.
     */
    @Override
    public void onVideoRefresh(
            final IContent content, final PlaybackSessionController controller,
            final boolean isLiveStream, final int duration, final int pos, final int progress, final PlaybackInfoProvider.PlaybackState state) {
        mPlaybackData.setDuration(duration);
        mPlaybackData.setCurrentPosition(pos);
        mPlaybackData.setProgress(progress);

        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onVideoRefresh(state, isLiveStream, duration, progress, pos, controller.isPaused());
        }
    }

    /**
     * Content ticks convert milliseconds to seconds, for example 65400 ms becomes 65; other stages
     * double as a periodic connectivity probe unless the content is known to be offline. The stage
     * is stored last so delegates reading it see the latest one.
     */
    @Override
    public void onTick(final int pos, final int duration, final PlaybackSessionController.SessionStage sessionStage, final boolean needShowEndScreen) {
        if (sessionStage == PlaybackSessionController.SessionStage.CONTENT) {
            mCurrentContentPosSec = pos / 1000;
            mPlaybackData.setDuration(duration);
        } else {
            final InitializedContentData initializedContentData = mPlaybackData.getInitializedContentData();
            if (initializedContentData == null || !initializedContentData.isOffline()) {
                checkAndHandleConnectionProblem();
            }
        }
        if (needShowEndScreen) {
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.showEndScreen();
            }
        }
        mPlaybackData.setSessionStage(sessionStage);
    }

    /**
     * Single place that updates the shared playing flag and notifies delegates; player play,
     * pause, resume and stop all route here.
     */
    private void onPlayStateChanged(final boolean playing) {
        mPlaybackData.setPlaying(playing);

        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onPlayStateChanged(playing);
        }
    }

    @Override
    public void onBufferingUpdate(
            final int pos,
            final int percent,
            final PlaybackSessionController.SessionStage sessionStage,
            final boolean buffering) {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onBufferingUpdate(buffering, percent);
        }
    }

    @Override
    public void onPlay(@NonNull final MediaPlayerProxy proxy, final int pos, final int dur, final int userTime) {
        onPlayStateChanged(true);

        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onPlay();
        }
    }

    @Override
    public void onPause(@NonNull final MediaPlayerProxy proxy, final int pos, final int dur) {
        onPlayStateChanged(false);
    }

    /**
     * Call tracking comes back with playback, undoing the unregister done in playOrPause.
     */
    @Override
    public void onResume(@NonNull final MediaPlayerProxy proxy, final int pos, final int shownTime) {
        registerPhoneCallStateListener();
        onPlayStateChanged(true);
    }

    @Override
    public void onStop(@NonNull final MediaPlayerProxy proxy, final int pos, final int dur, final boolean finalStop) {
        onPlayStateChanged(false);
    }

    /**
     * Also replayed from onConfigurationChanged with mCurrentAdv, so delegates can rebuild the adv
     * overlay.
     */
    @Override
    public void onAdvStart(final Adv adv) {
        mPlaybackData.setAdv(adv);

        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onAdvStart(adv.adv_network_logo_url, adv.getAdvNetworkTitle());
        }
    }

    @Override
    public void onAdvEnded(final Adv adv) {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onAdvEnded();
        }
    }

    @Override
    public void onFinish() {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onVideoFinish();
        }
    }

    @Override
    public void onPlay(final IContent iContent, final Video video) {}

    @Override
    public void onPlayRemote() {}

    @Override
    public void onNewPositionSec(final int newPositionSec) {}

    @Override
    public void setQuality(final int encoding, @NonNull final VersionInfo versionInfo, final ContentQuality quality, final boolean fixCurrentQuality) {}

    @Override
    public void setLocalization(final int encoding, @NonNull final VersionInfo versionInfo, final Localization localization) {}

    @Override
    public void setSubtitles(final int encoding, @NonNull final VersionInfo versionInfo, final SubtitlesFile subtitlesFile) {}

    /**
     * Settings objects are kept in PlaybackData so delegates attaching later can read them, and
     * passed to current delegates with this service as the settings handler.
     */
    @Override
    public void onContentSettings(final ContentSettingsController contentSettingsController, final HolderSettingsProvider holderSettingsProvider) {
        mPlaybackData.setContentSettingsController(contentSettingsController);
        mPlaybackData.setHolderSettingsProvider(holderSettingsProvider);

        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onContentSettings(holderSettingsProvider, contentSettingsController, this);
        }
    }

    @Override
    public void onError(final boolean needFullReInitialize, final boolean tvErrorOccured) {
        if (!checkAndHandleConnectionProblem()) {
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.onError(needFullReInitialize, tvErrorOccured);
            }
        }
    }

    /**
     * Missing trailers are reported as a generic error that needs no full reinitialize and is not
     * a TV error, unless the network is down.
     */
    @Override
    public void onVideoTrailersUnavailable() {
        if (!checkAndHandleConnectionProblem()) {
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.onError(false, false);
            }
        }
    }

    @Override
    public void onVideoFilesForCastUnavailable() {
        if (!checkAndHandleConnectionProblem()) {
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.onFilesForCastUnavailable();
            }
        }
    }

    @Override
    public void onCheckContentForCastFailed() {
        if (!checkAndHandleConnectionProblem()) {
            for (final PlayerControllerDelegate delegate : mDelegates) {
                delegate.onCheckContentForCastFailed();
            }
        }
    }

    @Override
    public void onShowErrorLocation() {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onErrorLocation();
        }
    }

    @Override
    public void playNextContent() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.playNextContent();
        }
    }

    @Override
    public void playPrevContent() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.playPrevContent();
        }
    }

    /**
     * Falls back to plain VIDEO when no content has been initialized yet.
     */
    @Override
    public void beforePlayNext(final IContent nextContent) {
        final InitializedContentData initializedContentData = mPlaybackData.getInitializedContentData();
        final PlaybackType playbackType = initializedContentData != null ? initializedContentData.getPlaybackType() : PlaybackType.VIDEO;
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.beforePlayNext(playbackType);
        }
    }

    @Override
    public void onNothingToPlay() {
        for (final PlayerControllerDelegate delegate : mDelegates) {
            delegate.onNothingToPlay();
        }
    }

    //***************************************************************************
    //                                CONTROLLER
    //***************************************************************************
    private void initializeController() {
        // The old controller is suspended and unpublished before the new one is created, so
        // forwarders see null instead of a half-wired instance.
        L.l2();

        PlaybackFlowController<O> previousController = mPlaybackFlowController;
        mPlaybackFlowController = null;
        if (previousController != null) {
            previousController.setSuspendedState(true);
        }

        final PlaybackFlowController<O> controller = createPlaybackFlowController();

        // Starts neither auto-playing nor paused; onInitialize later arms auto-play once delegates
        // are present.
        controller.setPlayAfterInitialized(false);
        controller.setNeedToStartPaused(false);
        controller.setOnBufferingUpdateListener(this);
        controller.setContentSettingsListener(this);
        controller.setSplashController(this);
        controller.setPlaybackListener(this);
        controller.setControllerListener(this);
        controller.setOnPlaybackStartedListener(this);
        controller.setOnPlayStateChangedListener(this);
        controller.setOnPlayListener(this);
        controller.setOnRefreshListener(this);
        controller.setOnErrorListener(this);
        controller.setPositionListener(this);
        controller.setOnTimedTextListener(this);
        controller.setPlaybackProblemsListener(this);
        controller.setLoaderHandlerListener(this);
        controller.setEpisodesProviderFactory(createEpisodesProviderFactory());
        controller.setWatchElseProviderFactory(createWatchElseProviderFactory());
        controller.setOnSplashListener(this);
        controller.setOnAdvStartListener(this);
        controller.setOnAdvEndedListener(this);
        controller.setInstanceStateSaver(createInstanceStateSaver());
        controller.setActionsStatisticsListener(createActionsStatisticsListener());
        controller.setOnSingleEndBufferingListener(this);

        // Published only after all listeners and factories are set.
        mPlaybackFlowController = controller;
    }

    protected abstract PlaybackFlowController<O> createPlaybackFlowController();

    protected abstract PlaybackFlowController.InstanceStateSaver createInstanceStateSaver();

    protected abstract PlaybackFlowController.FlowWatchElseProviderFactory createWatchElseProviderFactory();

    protected abstract PlaybackFlowController.FlowEpisodesProviderFactory createEpisodesProviderFactory();

    protected abstract PlaybackFlowController.ActionsStatisticsListener createActionsStatisticsListener();

    /**
     * A missing lock or a failing acquire is reported through Assert instead of crashing the
     * service.
     */
    private void acquireWakeLock() {
        final PowerManager.WakeLock wakeLock = mWakeLock;
        Assert.assertNotNull(wakeLock);
        if (wakeLock != null) {
            try {
                wakeLock.acquire();
            } catch (final Throwable e) {
                Assert.fail(e);
            }
        }
    }

    /**
     * Checks isHeld first so releasing twice, from onDelegatesEmpty and onDestroy, does not throw.
     */
    private void releaseWakeLock() {
        L.l3();
        final PowerManager.WakeLock wakeLock = mWakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (final Throwable e) {
                Assert.fail(e);
            }
        }
    }

    /**
     * Service-level Handler.Callback, separate from mMessageHandlerCallback; connectivity messages
     * feed the reconnect path and the view message carries the SurfaceView in obj.
     */
    @Override
    public boolean handleMessage(final Message message) {
        switch (message.what) {
            // connectivity change
            case 1152: {
                onNetworkConnected();
                break;
            }
            // player view set
            case 15300:
                setSurfaceView((SurfaceView) message.obj);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPhoneCallStarted() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onPhoneCallStarted();
        }
    }

    @Override
    public void onPhoneCallFinished() {
        // Ignores an idle state that was not preceded by a ringing or off-hook state.
        if (mPlaybackFlowController != null && mIsPhoneCallStarted) {
            mPlaybackFlowController.onPhoneCallFinished();
        }
    }

    private void registerPhoneCallStateListener() {
        if (isPhoneStateListenerSupported()) {
            final Context context = getApplicationContext();
            if (context != null) {
                TelephonyUtils.registerPhoneCallStateListener(context, mPhoneCallStateListener);
            }
        }
    }

    private void unregisterPhoneCallStateListener() {
        if (isPhoneStateListenerSupported()) {
            final Context context = getApplicationContext();
            if (context != null) {
                TelephonyUtils.unregisterPhoneCallStateListener(context, mPhoneCallStateListener);
            }
        }
    }

    /**
     * Phone call tracking is used only on API 23 and newer; on older versions register and
     * unregister do nothing.
     */
    private static boolean isPhoneStateListenerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
