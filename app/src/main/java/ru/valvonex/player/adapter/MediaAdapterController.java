/*
 * Drives one media adapter at a time through a playback state machine and relays its events to
 * client listeners on a dedicated handler thread. play() stores the content description and calls
 * initialize(), which stops the old adapter, builds a new one through the provider's factory,
 * wires wrapper listeners into it and checks the video URL before init. Adapter callbacks, pause()
 * and resume() are posted through enque(). Each wrapper compares itself with the matching field,
 * so events from an adapter that has been replaced or destroyed are dropped. mIsPreparing marks
 * the span between initialize() and onPrepared; while it is set, pause and resume only change the
 * state that onPrepared will act on. A video wait timer turns a preparation that outlasts the
 * timeout into a TIMEOUT error.
 */
package ru.valvonex.player.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import ru.valvonex.framework.media.exoplayer.LimitedBandwidthMeter;
import ru.valvonex.logging.DeviceParametersLogger;
import ru.valvonex.logging.L;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.files.VideoUrl;
import ru.valvonex.player.adapter.MediaPlayerProxy.BufferingListener;
import ru.valvonex.player.adapter.MediaPlayerProxy.OnBufferingUpdateListener;
import ru.valvonex.player.adapter.MediaPlayerProxy.OnCompletionListener;
import ru.valvonex.player.adapter.MediaPlayerProxy.OnErrorListener;
import ru.valvonex.player.adapter.MediaPlayerProxy.OnEventErrorListener;
import ru.valvonex.player.adapter.MediaPlayerProxy.OnPreparedListener;
import ru.valvonex.player.adapter.MediaPlayerProxy.OnStartPreparingListener;
import ru.valvonex.player.adapter.MediaPlayerProxy.OnVideoSizeUpdateListener;
import ru.valvonex.player.adapter.MediaPlayerProxy.PlaybackListener;
import ru.valvonex.player.adapter.MediaPlayerProxy.SeekListener;
import ru.valvonex.player.adapter.adaptermodel.PlayerContentData;
import ru.valvonex.player.adapter.drm.DrmInitializerFactory;
import ru.valvonex.player.cast.RemoteDeviceController;
import ru.valvonex.player.error.PlayerError;
import ru.valvonex.player.model.AppData;
import ru.valvonex.player.model.PlaybackProblems;
import ru.valvonex.player.session.PlaybackInfoProvider;
import ru.valvonex.player.session.PlaybackSessionController;
import ru.valvonex.player.session.VideoWaitTimer;
import ru.valvonex.player.session.VideoWaitTimer.OnVideoWaitListener;
import ru.valvonex.tools.NamedThreadFactory;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.DateUtils;
import ru.valvonex.utils.NetworkUtils;

public class MediaAdapterController implements PlaybackInfoProvider {

    /**
     * Called when the URL check started in initializeInner reports that the video URL has expired,
     * and only if both this handler and the adapter are still the current ones.
     */
    public static interface ReloadVideoHandler{
        public void handleReloadVideo();
    }

    /**
     * onLoadStarted fires each time the current adapter starts preparing. onLoad fires at most
     * once per play(), because the reference is taken with getAndSet(null). It carries true when
     * preparation ends in PAUSED, and false when an error ends it.
     */
    public static interface OnLoadListener {
        public void onLoadStarted();

        public void onLoad(boolean paused);
    }

    /**
     * Receives whether the controller was still preparing when the pause command was handled, so
     * the listener can tell a pause that only changed the pending state from a real pause.
     */
    public static interface OnPauseCommandListener {
        public void onPauseCommand(boolean isPreparing);
    }

    public static interface OnResumeCommandListener {
        public void onResumeCommand(boolean isPreparing);
    }

    /**
     * seekToMsec passes isForwardSeek as the third argument, whatever the parameter is named here;
     * fromPosition comes from getCurrentPosition() taken before the seek.
     */
    public static interface OnStartSeekingListener {
        public void onStartSeeking(int fromPosition, int newPosition, boolean completed);
    }

    /**
     * таймаут ожидания видео в секундах
     */
    private static final int TIMEOUT_MOBILE = 30;
    /**
     * Both constants are 30, so getDefaultTimeout() returns 30 seconds on either kind of
     * connection.
     */
    private static final int TIMEOUT_WIDEBAND = 30;

    /**
     * Reads the network type on each call, so the default can change between calls if the values
     * above differ; the onVideoWait handler uses it whenever mTimeout is 0.
     */
    private int getDefaultTimeout() {
        final boolean isWidebandConnected = NetworkUtils.isWidebandConnected(mContext);
        return isWidebandConnected ? TIMEOUT_WIDEBAND : TIMEOUT_MOBILE;
    }

    private final Context mContext;

    /**
     * Holds the load listener from the latest play(); onPrepared and onErrorInner take it with
     * getAndSet(null) so only one of them reports onLoad.
     */
    private final AtomicReference<OnLoadListener> mOnLoadListenerRef = new AtomicReference<>(null);
    /**
     * True from the end of initialize() until onPrepared, an error or a reset clears it; pause()
     * and resume() check it to decide whether a player exists yet to command.
     */
    private final AtomicBoolean mIsPreparing = new AtomicBoolean(false);
    /**
     * The thread is started in the constructor and stopped only by quit(), so every instance owns
     * a running looper until quit() is called.
     */
    private final HandlerThread mHandlerThread = new NamedThreadFactory("MediaController").newHandlerThread();

    /**
     * Volatile because quit() nulls it from any thread; enque() reads it once and compares it
     * again when the runnable runs.
     */
    private volatile Handler mControllerHandler;
    private Looper mLooper;

    /**
     * Kept so that each adapter created later by createMediaAdapter receives the surface set
     * before it existed.
     */
    private SurfaceView mSurface = null;

    private volatile MediaAdapterProvider mMediaAdapterProvider;

    @Nullable
    private final RemotePlayerAdapterProvider mAdapterProvider;

    /**
     * Written on the controller thread by callbacks and read from other threads by isPlaying() and
     * getPlaybackState(), hence volatile.
     */
    private volatile PlaybackState mPlaybackState = PlaybackState.IDLE;
    /**
     * -1 - нет позиции для перемотки
     */
    private int mPositionToSeekAfterPrepare = -1;
    /**
     * Last non-negative position read from the adapter; getCurrentPosition() returns it when the
     * state does not allow a fresh read.
     */
    private int mCurrentPosition = 0;
    /**
     * Position in milliseconds to resume from after a pause or seek; saveTimePaused() never stores
     * a negative value here.
     */
    private int mTimePaused = 0;
    private int mToken = 0;
    private String mSession = null;
    private int mContentId = 0;
    private String mTitle;
    private MediaFile mMediaFile = null;
    private VideoUrl mVideoUrl = null;
    private boolean mIsAdv = false;
    /**
     * Milliseconds: play() multiplies its seconds argument by 1000, while resume() passes this
     * stored value back to initialize unchanged.
     */
    private int mDuration = 0;
    private volatile MediaAdapter mMediaAdapter;

    @Nullable
    private final RemoteDeviceController mRemoteDeviceController;

    /**
     * Identity key for wait-timer callbacks; stopVideoWaitTimer() nulls it so a tick already
     * queued is ignored.
     */
    private VideoWaitTimer.OnVideoWaitListener mOnVideoWaitListener;
    /**
     * The mProxy fields below are the client listeners set through the public setters; callbacks
     * are forwarded to them after the controller updates its own state.
     */
    private volatile OnPlaybackStateChangedListener mOnPlaybackStateChangedListener = null;
    private volatile OnVideoWaitListener mProxyOnVideoWaitListener = null;
    private volatile OnPauseCommandListener mOnPauseCommandListener = null;
    private volatile OnResumeCommandListener mOnResumeCommandListener = null;
    private volatile OnStartSeekingListener mOnStartSeekingListener = null;
    private volatile ReloadVideoHandler mReloadVideoHandler = null;
    private volatile OnStartPreparingListener mProxyOnStartPreparingListener = null;
    private volatile OnPreparedListener mProxyOnPreparedListener = null;
    private volatile OnBufferingUpdateListener mProxyOnBufferingUpdateListener = null;
    private volatile OnBufferingUpdateListener mOnBufferingUpdateListenerForActivity = null;
    private volatile OnCompletionListener mProxyOnCompletionListener = null;
    private volatile OnErrorListener mProxyOnErrorListener = null;
    private volatile BufferingListener mProxyBufferingListener = null;
    private volatile PlaybackListener mProxyPlaybackListener = null;
    private volatile SeekListener mProxySeekListener = null;

    /**
     * Wrappers currently installed on mMediaAdapter. Each wrapper runs its work only while it is
     * still equal to its field here. destroyMediaAdapter() nulls them all, which silences
     * callbacks still coming from an old adapter.
     */
    private volatile OnStartPreparingListener mOnStartPreparingListener;
    private volatile OnBufferingUpdateListener mOnBufferingUpdateListener;
    private volatile OnPreparedListener mOnPreparedListener;
    private volatile OnCompletionListener mOnCompletionListener;
    private volatile OnErrorListener mErrorListener;
    private volatile OnEventErrorListener mEventListener;
    private volatile BufferingListener mBufferingListener;
    private volatile PlaybackListener mPlaybackListener;
    private volatile SeekListener mSeekListener;
    /**
     * Passed straight to each newly created adapter; setting it does not update an adapter that
     * already exists.
     */
    private volatile OnVideoSizeUpdateListener mOnVideoSizeUpdateListener;

    /**
     * Seconds; 0 means fall back to getDefaultTimeout() when the wait timer reports a delay.
     */
    private int mTimeout = 0;
    private AppData mAppData;
    private String mPosterUrl;
    private String mThumbUrl;

    public static int countOfDecreases;
    private VideoWaitTimer mVideoWaitTimer;
    private final LimitedBandwidthMeter mBandwidthMeter;
    private final int mCacheSize;


    /**
     * Starts the handler thread and binds mControllerHandler to its looper before any call can
     * enqueue work.
     */
    public MediaAdapterController(Context applicationContext,
                                  MediaAdapterProvider mediaAdapterProvider,
                                  LimitedBandwidthMeter bandwidthMeter,
                                  @Nullable RemotePlayerAdapterProvider adapterProvider,
                                  @Nullable RemoteDeviceController remoteDeviceController,
                                  int cacheSize) {
        L.l3(mediaAdapterProvider, bandwidthMeter);
        mContext = applicationContext;
        mMediaAdapterProvider = mediaAdapterProvider;
        mAdapterProvider = adapterProvider;
        mRemoteDeviceController = remoteDeviceController;
        mHandlerThread.start();
        mLooper = mHandlerThread.getLooper();
        mControllerHandler = new Handler(mLooper);
        mBandwidthMeter = bandwidthMeter;
        mCacheSize = cacheSize;
    }

    /**
     * Nulling the handler first makes enque() stop posting and makes queued runnables skip
     * themselves, because they check that their handler is still the current one.
     */
    public void quit(){
        L.l3();
        mControllerHandler = null;
        final Looper looper = mLooper;
        mLooper = null;
        if (looper != null) {
            looper.quit();
        }
        mHandlerThread.quit();
    }

    /**
     * Posts r to the controller thread. If quit() ran between posting and execution, the captured
     * handler no longer equals mControllerHandler and r is skipped. When the handler is already
     * null, nothing is posted at all.
     */
    private void enque(Runnable r) {
        final Handler handler = mControllerHandler;
        if (handler != null) {
            handler.post(() -> {
                if (handler == mControllerHandler) {
                    r.run();
                }
            });
        }
    }

    /**
     * Runs on whichever thread calls it; the listener gets the new state and isPlaying(), which is
     * true only for STARTED.
     */
    private void setState(@NonNull final PlaybackState playbackState) {
        L.l3(mPlaybackState, playbackState);
        mPlaybackState = playbackState;
        final OnPlaybackStateChangedListener listener = this.mOnPlaybackStateChangedListener;
        if (listener != null) {
            listener.onPlaybackStateChanged(playbackState, isPlaying());
        }
    }

    public void setOnVideoWaitListener(OnVideoWaitListener onVideoWaitListener) {
        L.l3(onVideoWaitListener);
        mProxyOnVideoWaitListener = onVideoWaitListener;
    }

    public void setOnPauseCommandListener(OnPauseCommandListener onPauseCommandListener) {
        L.l3(onPauseCommandListener);
        mOnPauseCommandListener = onPauseCommandListener;
    }

    public void setOnResumeCommandListener(OnResumeCommandListener onResumeCommandListener) {
        L.l3(onResumeCommandListener);
        mOnResumeCommandListener = onResumeCommandListener;
    }

    public void setOnStartSeekingListener(OnStartSeekingListener onStartSeekingListener) {
        L.l3(onStartSeekingListener);
        mOnStartSeekingListener = onStartSeekingListener;
    }

    public void setOnStateChangedListener(OnPlaybackStateChangedListener playbackStateChangedListener) {
        L.l3(playbackStateChangedListener);
        mOnPlaybackStateChangedListener = playbackStateChangedListener;
    }

    public void setOnStartPreparingListener(OnStartPreparingListener onStartPreparingListener) {
        L.l3(onStartPreparingListener);
        mProxyOnStartPreparingListener = onStartPreparingListener;
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        L.l3(onPreparedListener);
        mProxyOnPreparedListener = onPreparedListener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        L.l3(onBufferingUpdateListener);
        mProxyOnBufferingUpdateListener = onBufferingUpdateListener;
    }

    public void setOnBufferingUpdateListenerForActivity(OnBufferingUpdateListener onBufferingUpdateListener) {
        L.l3(onBufferingUpdateListener);
        mOnBufferingUpdateListenerForActivity = onBufferingUpdateListener;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        L.l3(onCompletionListener);
        mProxyOnCompletionListener = onCompletionListener;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        L.l3(onErrorListener);
        mProxyOnErrorListener = onErrorListener;
    }

    public void setBufferingListener(BufferingListener bufferingListener) {
        L.l3(bufferingListener);
        mProxyBufferingListener = bufferingListener;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        L.l3(playbackListener);
        mProxyPlaybackListener = playbackListener;
    }

    public void setSeekListener(SeekListener seekListener) {
        L.l3(seekListener);
        mProxySeekListener = seekListener;
    }

    public void setOnVideoSizeUpdateListener(OnVideoSizeUpdateListener onVideoSizeUpdateListener) {
        L.l3(onVideoSizeUpdateListener);
        mOnVideoSizeUpdateListener = onVideoSizeUpdateListener;
    }

    /**
     * Uses the network-based default timeout and forwards everything else unchanged; the
     * assertions duplicate those of the full overload so a missing PlayerSettings fails before the
     * timeout is computed.
     */
    public void play(final int token,
                     @NonNull final AppData appData, final String sessionId,
                     final int contentId, @Nullable final MediaFile mediaFile,
                     @NonNull final VideoUrl videoUrl, @NonNull final String title,
                     String posterUrl,
                     String thumbUrl,
                     final boolean isAdv,
                     final int duration, final int seekTo, final OnLoadListener onLoadListener, boolean startPaused) {
        Assert.assertNotNull(appData);
        Assert.assertNotNull(appData.versionInfo);
        Assert.assertNotNull(appData.versionInfo.PlayerSettings);
        play(appData, token, sessionId, contentId, mediaFile, videoUrl, title, posterUrl, thumbUrl, isAdv, duration, seekTo, getDefaultTimeout(), onLoadListener, startPaused);
    }

    /**
     * Runs on the caller thread, not through enque(). duration is in seconds and is converted to
     * milliseconds for initialize, so 90 becomes 90000. seekTo is kept as the start position used
     * once the adapter is prepared.
     */
    public void play(@NonNull final AppData appData,
                     final int token, final String sessionId,
                     final int contentId, @Nullable final MediaFile mediaFile,
                     @NonNull final VideoUrl videoUrl, @NonNull final String title,
                     String posterUrl,
                     String thumbUrl,
                     final boolean isAdv,
                     final int duration, final int seekTo, final int timeout, final OnLoadListener onLoadListener, boolean startPaused) {
        L.l3(appData, sessionId, contentId, mediaFile,
                videoUrl, isAdv, duration, seekTo, timeout);
        Assert.assertFalse("seekTo must not be negative", seekTo < 0);
        Assert.assertNotNull(appData);
        Assert.assertNotNull(appData.versionInfo);
        Assert.assertNotNull(appData.versionInfo.PlayerSettings);
        L.d("Url: ", videoUrl.url);
        mOnLoadListenerRef.set(onLoadListener);
        L.dTag("Back", "seekTo: ", seekTo);
        mPositionToSeekAfterPrepare = seekTo;
        mTimeout = timeout;
        // The seek position and timeout must be stored before initialize, because initializeInner
        // captures mPositionToSeekAfterPrepare and the wait handler reads mTimeout.
        initialize(appData, token, sessionId, contentId, mediaFile, videoUrl, title, posterUrl , thumbUrl, isAdv, duration * 1000, startPaused);
    }

    /**
     * Starts a prepared or paused adapter from the pending seek position when it is non-negative,
     * otherwise from the adapter's own start. mIsPreparing must already be false, which is why
     * onPrepared clears it before calling here.
     */
    private void playAfterPrepared() {
        L.l3(mPlaybackState);
        Assert.assertFalse(mIsPreparing.get());
        switch (mPlaybackState) {
            case PREPARED:
            case PAUSED:
                final MediaAdapter mediaAdapter = mMediaAdapter;
                Assert.assertFalse("null adapter can't be in prepared,paused,completed state ", mediaAdapter == null);
                if (mediaAdapter != null) {
                    if (mPositionToSeekAfterPrepare >= 0) {
                        saveTimePaused(mPositionToSeekAfterPrepare);
                        mediaAdapter.start(mPositionToSeekAfterPrepare);
                    } else {
                        saveTimePaused(0);
                        mediaAdapter.start();
                    }
                    setState(PlaybackState.STARTED);
                }
                break;
        }
    }

    /**
     * Clamps negative input to 0, so a pending position of -1 (no seek) becomes a resume point of
     * 0.
     */
    private void saveTimePaused(int timePaused) {
        Assert.assertFalse("negative time paused " + timePaused, timePaused < 0);
        //если позиция была не валидной, становимся на начало
        timePaused = timePaused < 0 ? 0 : timePaused;
        mTimePaused = timePaused;
    }

    /**
     * Queued on the controller thread. While preparing there is nothing to pause yet, so only the
     * state becomes PAUSED. onPrepared later sees PAUSED and buffers without starting. The
     * listener is told in both branches.
     */
    public void pause() {
        L.l3(mPlaybackState);
        enque(() -> {
            if (mIsPreparing.get()) {
                Assert.assertFalse("enque pause after prepared for paused state", mPlaybackState == PlaybackState.PAUSED);
                setState(PlaybackState.PAUSED);
            } else {
                final MediaAdapter mediaAdapter = mMediaAdapter;
                // When not in STARTED the adapter is not paused again, but the position is still
                // saved so a later resume or re-init starts there.
                if (mediaAdapter != null) {
                    if (mPlaybackState == PlaybackState.STARTED) {
                        mediaAdapter.pause();
                        setState(PlaybackState.PAUSED);
                    }
                    // A negative reading becomes 0, so the saved resume point is the start rather
                    // than an invalid value.
                    int currentPosition = mediaAdapter.getCurrentPosition();
                    if (currentPosition < 0) {
                        L.l4("cant provide correct position", mPositionToSeekAfterPrepare, currentPosition);
                        currentPosition = 0;
                    }
                    saveTimePaused(currentPosition);
                    mPositionToSeekAfterPrepare = mTimePaused;
                    L.dTag("Back", "Time paused: ", mTimePaused);
                }
            }
            onPauseCommand();
        });
    }

    /**
     * Queued on the controller thread. While preparing, it only restores PREPARING so that
     * onPrepared will start playback. Otherwise PAUSED restarts the existing adapter at
     * mTimePaused, and the idle-like states rebuild the player from the stored content fields.
     */
    public void resume() {
        L.l3(mPlaybackState, mVideoUrl, mMediaAdapter);
        enque(() -> {
            if (mIsPreparing.get()) {
                Assert.assertFalse("enque resume after prepared for preparing state", mPlaybackState == PlaybackState.PREPARING);
                setState(PlaybackState.PREPARING);
                onResumeCommand();
            } else {
                final MediaAdapter mediaAdapter = mMediaAdapter;
                L.dTag("Back", "State: ", mPlaybackState, " Time paused: ", mTimePaused, " Video view: ", mediaAdapter);
                switch (mPlaybackState) {
                    case PREPARED:
                    case IDLE:
                    case PREPARING:
                    case STOPPED:
                        // deInit() clears mVideoUrl after completion, so in STOPPED state resume
                        // does nothing once playback has completed; the rebuilt player always
                        // starts unpaused.
                        final VideoUrl videoUrl = mVideoUrl;
                        if (videoUrl != null) {
                            initialize(mAppData, mToken, mSession, mContentId, mMediaFile, videoUrl, mTitle, mPosterUrl, mThumbUrl, mIsAdv, mDuration, false);
                        }
                        break;
                    case PAUSED:
                        Assert.assertFalse("null adapter can't be in paused state ", mediaAdapter == null);
                        if (mediaAdapter != null) {
                            mPositionToSeekAfterPrepare = mTimePaused;
                            Assert.assertFalse("negative time paused " + mTimePaused, mTimePaused < 0);
                            //если позиция была не валидной, становимся на начало
                            mediaAdapter.start(mTimePaused < 0 ? 0 : mTimePaused);
                            setState(PlaybackState.STARTED);
                            onResumeCommand();
                        }
                        break;
                }
            }
        });
    }

    private void onPauseCommand() {
        final OnPauseCommandListener listener = mOnPauseCommandListener;
        if (listener != null) {
            listener.onPauseCommand(mIsPreparing.get());
        }
    }

    private void onResumeCommand() {
        final OnResumeCommandListener listener = mOnResumeCommandListener;
        if (listener != null) {
            listener.onResumeCommand(mIsPreparing.get());
        }
    }

    /**
     * Runs on the caller thread and acts only in PREPARED, PAUSED or STARTED; in other states the
     * request is dropped. The target is also saved as the resume point, so a later pause, resume
     * or re-init starts from it.
     */
    public void seekToMsec(int seekTo, boolean notifyListener, boolean isForwardSeek) {
        L.l3(seekTo, notifyListener);

        switch (mPlaybackState) {
            case PREPARED:
            case PAUSED:
            case STARTED:
                final MediaAdapter mediaAdapter = mMediaAdapter;
                Assert.assertFalse("null media adapter can't be in prepared, started, paused, completed state", mediaAdapter == null);
                if (mediaAdapter != null) {
                    final OnStartSeekingListener listener = mOnStartSeekingListener;
                    if (listener != null && notifyListener) {
                        listener.onStartSeeking(getCurrentPosition(), seekTo, isForwardSeek);
                    }
                    saveTimePaused(seekTo);
                    mPositionToSeekAfterPrepare = mTimePaused;
                    mediaAdapter.seekTo(seekTo);
                }
                break;
        }
    }

    /**
     * Takes a fraction of the duration. With mDuration 120000 and seekTo 0.25, (int)(120000 *
     * 0.25) is 30000 ms, which then passes through DateUtils.trimMillisToSeconds before seeking;
     * the listener is always told the seek is forward.
     */
    public void seekTo(float seekTo, boolean notifyListener) {
        L.l3(seekTo, notifyListener);
        switch (mPlaybackState) {
            case PREPARED:
            case PAUSED:
            case STARTED:
                final int selectedPosMsec = DateUtils.trimMillisToSeconds((int) (mDuration * seekTo));
                seekToMsec(selectedPosMsec, notifyListener, true);
                break;
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlaybackState == PlaybackState.STARTED;
    }

    /**
     * Queries the adapter only in PAUSED, STARTED or STOPPED and caches non-negative results; any
     * other state returns the cached value. A negative cache is reported as 0, and an exception
     * from the adapter is logged and leaves the cache unchanged.
     */
    @Override
    public int getCurrentPosition() {
        switch (mPlaybackState) {
            case PREPARED:
            case IDLE:
            case PREPARING:
            case ERROR:
                L.l4("cant provide correct position", mCurrentPosition, mPlaybackState);
                break;
            case PAUSED:
            case STARTED:
            case STOPPED:
                try {
                    final MediaAdapter mediaAdapter = mMediaAdapter;
                    if (mediaAdapter != null) {
                        int position = mediaAdapter.getCurrentPosition();
                        if (position >= 0) {
                            mCurrentPosition = position;
                        } else {
                            L.l4("player position", mCurrentPosition);
                        }
                    }
                } catch(Exception e){
                    L.e(e);
                }
                break;
        }
        final int currentPosition = mCurrentPosition;
        return currentPosition < 0 ? 0 : currentPosition;
    }

    /**
     * Milliseconds, and 0 outside PAUSED, STARTED and STOPPED, so callers do not see a duration
     * while preparing or after an error.
     */
    @Override
    public int getDuration() {
        switch (mPlaybackState) {
            case PAUSED:
            case STARTED:
            case STOPPED:
                return mDuration;
            default:
                return 0;
        }
    }

    /**
     * Stores every argument first so resume() can rebuild the same content later. It then stops
     * the current adapter, creates a new one and, if the URL is not empty, starts the URL check
     * that leads to init. Any exception is logged and swallowed, leaving whatever state was
     * reached.
     */
    private void initialize(@NonNull final AppData appData,
                            final int token, final String sessionId,
                            final int contentId, @Nullable final MediaFile mediaFile,
                            @NonNull final VideoUrl videoUrl, @NonNull final String title,
                            String posterUrl,
                            String thumbUrl,
                            final boolean isAdv, final int duration,
                            boolean startPaused) {
        L.l3();
        Assert.assertNotNull(appData);
        Assert.assertNotNull(appData.versionInfo);
        Assert.assertNotNull(appData.versionInfo.PlayerSettings);
        try {
            mAppData = appData;
            mToken = token;
            mSession = sessionId;
            mContentId = contentId;
            mMediaFile = mediaFile;
            mVideoUrl = videoUrl;
            mTitle = title;
            mPosterUrl = posterUrl;
            mThumbUrl = thumbUrl;
            mIsAdv = isAdv;
            mDuration = duration;

            L.dTag("Back", "creating player");

            resetMediaAdapter();
            createMediaAdapter(token, contentId, videoUrl, appData);

            // With an empty URL no init is requested, yet the state below still marks preparation
            // as started.
            if (!TextUtils.isEmpty(videoUrl.url)) {
                initializeInner(videoUrl, token, contentId, mediaFile, title, posterUrl, thumbUrl, !startPaused);
            }

            // Set after createMediaAdapter, which itself clears the flag and sets IDLE; the final
            // state is PAUSED when starting paused so onPrepared buffers instead of playing.
            mIsPreparing.set(true);
            setState(startPaused ? PlaybackState.PAUSED : PlaybackState.PREPARING);
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * The adapter, reload handler and seek position are captured now. Each URL-check callback then
     * acts only if they are still current, so a result for an older play() cannot touch a newer
     * adapter. Nothing happens unless both the adapter and a reload handler exist.
     */
    private void initializeInner(@NonNull final VideoUrl videoUrl,
                                 final int token, final int contentId,
                                 @Nullable final MediaFile mediaFile, @NonNull final String title,
                                 String posterUrl,
                                 String thumbUrl, final boolean startPlaying) {
        L.l3(videoUrl, mediaFile);
        final MediaAdapter mediaAdapter = mMediaAdapter;
        final ReloadVideoHandler reloadVideoHandler = mReloadVideoHandler;
        final int seekPosition = mPositionToSeekAfterPrepare;
        if (mediaAdapter != null && reloadVideoHandler != null) {
            videoUrl.checkIsUrlExpired(mTimeout, new VideoUrl.VideoUrlExpiredCheckListener() {
                @Override
                public void onVideoUrlExpired() {
                    if (reloadVideoHandler == mReloadVideoHandler && mediaAdapter == mMediaAdapter) {
                        reloadVideoHandler.handleReloadVideo();
                    }
                }

                @Override
                public void onHttpErrorCode(int httpErrorCode) {
                    if (mediaAdapter == mMediaAdapter) {
                        // An HTTP error from the URL check goes through the same error path as
                        // player errors, with extra 0 and no playback problems.
                        onErrorInner(mediaAdapter, 0, PlayerError.getHttpResponsePlayerError(httpErrorCode), null);
                    }
                }

                @Override
                public void onVideoUrlValid(String url) {
                    L.dTag("Back", "Setting video url");
                    if (mediaAdapter == mMediaAdapter) {
                        final PlayerContentData playerContentData = new PlayerContentData(mediaFile, videoUrl, token, contentId,
                            title, posterUrl, thumbUrl);
                        mediaAdapter.init(playerContentData, seekPosition);
                    }
                }
            });
        }
    }

    @Override
    public PlaybackState getPlaybackState() {
        return mPlaybackState;
    }

    /**
     * Stops the timer and the adapter but keeps the adapter object; a failure while stopping is
     * logged, and the controller still ends in IDLE with preparation cleared.
     */
    public void resetMediaAdapter() {
        L.l3();
        stopVideoWaitTimer();
        final MediaAdapter mediaAdapter = mMediaAdapter;
        if (mediaAdapter != null) {
            try {
                mediaAdapter.stop();
            } catch (Exception e) {
                L.e("Error while player reseting", e);
            }
        }
        mIsPreparing.set(false);
        setState(PlaybackState.IDLE);
    }

    /**
     * Clears the client listeners before setState(IDLE), so the final IDLE is not reported.
     * Nulling the provider afterwards makes any later createMediaAdapter produce no adapter.
     */
    public void destroy() {
        L.l3();
        mReloadVideoHandler = null;
        mProxyBufferingListener = null;
        mProxyPlaybackListener = null;
        mProxyOnCompletionListener = null;
        mProxySeekListener = null;
        mProxyOnErrorListener = null;
        mOnLoadListenerRef.set(null);
        mOnPauseCommandListener = null;
        mOnResumeCommandListener = null;
        mProxyOnStartPreparingListener = null;
        mProxyOnBufferingUpdateListener = null;
        mProxyOnPreparedListener = null;
        mOnStartSeekingListener = null;
        mProxyOnVideoWaitListener = null;
        mOnBufferingUpdateListenerForActivity = null;
        mOnPlaybackStateChangedListener = null;
        mIsPreparing.set(false);
        setState(PlaybackState.IDLE);
        destroyMediaAdapter();
        stopVideoWaitTimer();
        final VideoWaitTimer timer = this.mVideoWaitTimer;
        this.mVideoWaitTimer = null;
        if(timer != null) timer.destroy();
        mMediaAdapterProvider = null;
    }

    /**
     * The field is cleared before the adapter is detached, so callbacks queued from it fail their
     * identity checks. The wrapper fields are nulled afterwards for the same reason.
     */
    private void destroyMediaAdapter() {
        final MediaAdapter mediaAdapter = mMediaAdapter;
        mMediaAdapter = null;
        L.l3(mediaAdapter);
        if (mediaAdapter != null) {
            mediaAdapter.setOnBufferingUpdateListener(null);
            mediaAdapter.setOnStartPreparingListener(null);
            mediaAdapter.setOnPreparedListener(null);
            mediaAdapter.setOnCompletionListener(null);
            mediaAdapter.setOnErrorListener(null);
            mediaAdapter.setBufferingListener(null);
            mediaAdapter.setPlaybackListener(null);
            mediaAdapter.setSeekListener(null);
            mediaAdapter.setSurfaceView(null);
            mediaAdapter.destroy();
        }
        mSeekListener = null;
        mPlaybackListener = null;
        mBufferingListener = null;
        mEventListener = null;
        mErrorListener = null;
        mOnCompletionListener = null;
        mOnPreparedListener = null;
        mOnStartPreparingListener = null;
        mOnBufferingUpdateListener = null;
    }

    /**
     * Resets to IDLE, builds the attributes passed to the factory and destroys the previous
     * adapter before asking for a new one. The asset id is added only when a media file is known.
     * A missing provider or a failed build leaves the adapter null, which is reported as
     * unsupported content.
     */
    private void createMediaAdapter(int token, int contentId, VideoUrl videoUrl, AppData appData) {
        L.l3(videoUrl);
        Assert.assertNotNull(appData);
        Assert.assertNotNull(appData.versionInfo);
        Assert.assertNotNull(appData.versionInfo.PlayerSettings);
        MediaAdapter mediaAdapter = null;
        try {
            mIsPreparing.set(false);
            setState(PlaybackState.IDLE);
            String streamUrl = videoUrl.url;
            Map<String, String> attributes = new HashMap<>();
            attributes.put("app_version", Integer.toString(appData.appVersion));
            attributes.put("session", mSession);
            attributes.put("content_id", Integer.toString(mContentId));
            if (mMediaFile != null) {
                attributes.put("asset", mMediaFile.mdrm_asset_id);
            }
            destroyMediaAdapter();
            if (mMediaAdapterProvider != null) {
                final int appVersion = appData.appVersion;
                final String deviceId = appData.deviceId;
                mediaAdapter = mMediaAdapterProvider.
                        getFactory(appData.versionInfo.PlayerSettings, mAdapterProvider, mRemoteDeviceController).
                        getAdapter(mContext, videoUrl,
                                DrmInitializerFactory.getInitializerByType(mContext, appVersion, contentId, videoUrl, mSession, deviceId),
                                attributes, mBandwidthMeter, mCacheSize);
            }
            mMediaAdapter = mediaAdapter;
            L.l4(mediaAdapter);
            L.d("Created player ", mediaAdapter, " for url ", streamUrl);
        } catch (Exception e) {
            L.e(e);
        }
        // Wiring happens only if the new adapter was actually stored. Each wrapper is saved in its
        // field while it is installed, because that field is what the wrapper later compares
        // itself with.
        if (mediaAdapter == mMediaAdapter && mediaAdapter != null) {
            mediaAdapter.setOnBufferingUpdateListener(mOnBufferingUpdateListener = createOnBufferingUpdateListener());
            mediaAdapter.setOnStartPreparingListener(mOnStartPreparingListener = createOnStartPreparingListener());
            mediaAdapter.setOnPreparedListener(mOnPreparedListener = createOnPreparedListener());
            mediaAdapter.setOnCompletionListener(mOnCompletionListener = createOnCompletionListener());
            mediaAdapter.setOnErrorListener(mErrorListener = createOnErrorListener());
            mediaAdapter.setOnEventErrorListener(mEventListener = createOnEventErrorListener());
            mediaAdapter.setBufferingListener(mBufferingListener = createBufferingListener());
            mediaAdapter.setPlaybackListener(mPlaybackListener = createPlaybackListener());
            mediaAdapter.setSeekListener(mSeekListener = createSeekListener());
            mediaAdapter.setSurfaceView(mSurface);
            mediaAdapter.setOnVideoSizeUpdateListener(mOnVideoSizeUpdateListener);
        } else if (mediaAdapter == null) {
            onErrorInner(null, 0,
                new PlayerError(PlayerError.TYPE_UNSUPPORTED_CONTENT), null);
        }
    }

    /**
     * Forwards buffering progress to the client listener and the activity listener. The adapter's
     * started flag is replaced by the controller's own isPlaying() at the time the runnable
     * executes.
     */
    @NonNull
    private OnBufferingUpdateListener createOnBufferingUpdateListener() {
        return new OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(final int percent, final int secPercent, final PlaybackSessionController.SessionStage sessionStage, final boolean started) {
                L.l8(secPercent, sessionStage, started);
                final OnBufferingUpdateListener l = this;
                enque(() -> {
                    if (l == MediaAdapterController.this.mOnBufferingUpdateListener) {
                        final OnBufferingUpdateListener proxyListener = mProxyOnBufferingUpdateListener;
                        if (proxyListener != null) {
                            proxyListener.onBufferingUpdate(percent, secPercent, sessionStage, isPlaying());
                        }
                        final OnBufferingUpdateListener activityListener = mOnBufferingUpdateListenerForActivity;
                        if (activityListener != null) {
                            activityListener.onBufferingUpdate(percent, secPercent, sessionStage, isPlaying());
                        }
                    }
                });
            }
        };
    }

    /**
     * Each preparation start restarts the wait timer, so the timeout counts from the latest start;
     * onLoadStarted is not consumed and can fire again.
     */
    @NonNull
    private OnStartPreparingListener createOnStartPreparingListener() {
        return new OnStartPreparingListener() {
            @Override
            public void onStartPreparing(@NonNull final MediaPlayerProxy mp, final int startPosition) {
                L.l3();
                final OnStartPreparingListener l = this;
                enque(() -> {
                    if (l == MediaAdapterController.this.mOnStartPreparingListener) {
                        startVideoWaitTimer();
                        final OnStartPreparingListener proxyListener = mProxyOnStartPreparingListener;
                        if (proxyListener != null) {
                            proxyListener.onStartPreparing(mp, startPosition);
                        }
                        OnLoadListener lstnr = mOnLoadListenerRef.get();
                        if (lstnr != null) {
                            lstnr.onLoadStarted();
                        }
                    }
                });
            }
        };
    }

    /**
     * Clears preparation and stops the timer before anything else, since playAfterPrepared asserts
     * the flag is false. PREPARING moves to PREPARED and starts, and PAUSED only buffers. Any
     * other state starts the adapter without changing state. The client listener is told last.
     */
    @NonNull
    private OnPreparedListener createOnPreparedListener() {
        return new OnPreparedListener() {
            @Override
            public void onPrepared(@NonNull final MediaPlayerProxy mp, final int duration) {
                L.l3();
                final OnPreparedListener l = this;
                enque(() -> {
                    if (l == MediaAdapterController.this.mOnPreparedListener) {
                        mIsPreparing.set(false);
                        stopVideoWaitTimer();
                        saveTimePaused(mPositionToSeekAfterPrepare);
                        final OnLoadListener lstnr = mOnLoadListenerRef.getAndSet(null);
                        if (lstnr != null) {
                            lstnr.onLoad(mPlaybackState == PlaybackState.PAUSED);
                        }
                        switch (mPlaybackState) {
                            case PREPARING:
                                setState(PlaybackState.PREPARED);
                                playAfterPrepared();
                                break;
                            case PAUSED:
                                final MediaAdapter mediaAdapter = mMediaAdapter;
                                if (mediaAdapter != null) {
                                    mediaAdapter.startBuffering();
                                }
                                break;
                            default:
                                L.dTag("Back", "Start in IviMediaPlayer onPrepared seekTo: ", mPositionToSeekAfterPrepare);
                                final MediaAdapter mediaAdapter1 = mMediaAdapter;
                                if (mediaAdapter1 != null) {
                                    if (mPositionToSeekAfterPrepare >= 0) {
                                        mediaAdapter1.start(mPositionToSeekAfterPrepare);
                                    } else {
                                        mediaAdapter1.start();
                                    }
                                }
                                break;
                        }
                        final OnPreparedListener proxyListener = mProxyOnPreparedListener;
                        if (proxyListener != null) {
                            proxyListener.onPrepared(mp, duration);
                        }
                    }
                });
            }
        };
    }

    /**
     * Sets STOPPED without setState, so the state listener is not told. deInit() then clears the
     * content so resume() will not restart it, and the token is stored after the client listener
     * runs.
     */
    @NonNull
    private OnCompletionListener createOnCompletionListener() {
        return new OnCompletionListener() {
            @Override
            public void onCompletion(@NonNull final MediaPlayerProxy mp, final int token) {
                L.l3();
                final OnCompletionListener l = this;
                enque(() -> {
                    if (l == MediaAdapterController.this.mOnCompletionListener) {
                        mPlaybackState = PlaybackState.STOPPED;
                        deInit();
                        final OnCompletionListener proxyListener = mProxyOnCompletionListener;
                        if (proxyListener != null) {
                            proxyListener.onCompletion(mp, token);
                        }
                        mToken = token;
                    }
                });
            }
        };
    }

    /**
     * Always returns false and handles the error later on the controller thread, so the adapter
     * never learns whether a client consumed it.
     */
    @NonNull
    private OnErrorListener createOnErrorListener() {
        return new OnErrorListener() {
            @Override
            public boolean onError(@Nullable final MediaPlayerProxy mp, final int extra, @NonNull final PlayerError error, @NonNull final PlaybackProblems problems) {
                L.l3(error);
                final OnErrorListener l = this;
                enque(() -> {
                    if (l == MediaAdapterController.this.mErrorListener) {
                        onErrorInner(mp, extra, error, problems);
                    }
                });
                return false;
            }
        };
    }

    /**
     * Ends any pending load with onLoad(false). It passes through ERROR and then resetMediaAdapter
     * sets IDLE, so the state listener sees both and getPlaybackState() reports IDLE afterwards.
     * The adapter is destroyed before the client is told.
     */
    private void onErrorInner(@Nullable MediaPlayerProxy mp, int extra, @NonNull PlayerError error, PlaybackProblems problems) {
        stopVideoWaitTimer();

        final OnLoadListener lstnr = mOnLoadListenerRef.getAndSet(null);
        if (lstnr != null) {
            lstnr.onLoad(false);
        }
        L.e("error ", error);

        mIsPreparing.set(false);
        setState(PlaybackState.ERROR);
        resetMediaAdapter();
        destroyMediaAdapter();

        // Without details from the adapter a critical playback problem is built from the error's
        // id, message and type text.
        if (problems == null) {
            problems = PlaybackProblems.createPlaybackProblems()
                    .setCommonCode(String.valueOf(error.Id))
                    .setSeverity(PlaybackProblems.ErrorCommon.Severity.CRITICAL_ERROR)
                    .setScope(PlaybackProblems.ErrorCommon.Scope.PLAYBACK)
                    .setCommonMessage(error.getMessage())
                    .setDomain(error.Type.Text);
        }
        final OnErrorListener proxyListener = mProxyOnErrorListener;
        if (proxyListener != null) {
            proxyListener.onError(mp, extra, error, problems);
        }
    }

    /**
     * Runs on the adapter's calling thread, not through enque(), and logs only while this wrapper
     * is current and app data has been set by initialize.
     */
    @NonNull
    private OnEventErrorListener createOnEventErrorListener() {
        return new OnEventErrorListener() {
            @Override
            public void onEventError(
                    @NonNull PlayerError error,
                    @Nullable Map<String, String> errorInfo,
                    @Nullable String fullLog) {
                if (this == mEventListener && mAppData != null) {
                    DeviceParametersLogger.logPlayerErrorToFabric(
                            error, errorInfo,
                            mAppData.appVersion,
                            mAppData.versionInfo.subsite_id,
                            fullLog);
                }
            }
        };
    }

    @NonNull
    private BufferingListener createBufferingListener() {
        return new BufferingListener() {
            @Override
            public void onBufferingStart(@NonNull final MediaPlayerProxy mp, final int position) {
                L.l3();
                final BufferingListener l = this;
                enque(() -> {
                    if (l == MediaAdapterController.this.mBufferingListener) {
                        final BufferingListener proxyListener = mProxyBufferingListener;
                        if (proxyListener != null) {
                            proxyListener.onBufferingStart(mp, position);
                        }
                    }
                });
            }

            // The end of buffering during preparation counts as prepared but does not start
            // playback; onPlay or onPrepared moves the state further.
            @Override
            public void onBufferingEnd(@NonNull final MediaPlayerProxy mp, final int position) {
                L.l3();
                final BufferingListener l = this;
                enque(() -> {
                    if (l == MediaAdapterController.this.mBufferingListener) {
                        if (mPlaybackState == PlaybackState.PREPARING) {
                            setState(PlaybackState.PREPARED);
                        }
                        final BufferingListener proxyListener = mProxyBufferingListener;
                        if (proxyListener != null) {
                            proxyListener.onBufferingEnd(mp, position);
                        }
                    }
                });
            }
        };
    }

    @NonNull
    private PlaybackListener createPlaybackListener() {
        return new PlaybackListener() {
            @Override
            public void onPlay(@NonNull final MediaPlayerProxy mp, int duration, final int position, int videoDuration) {
                L.l3(position);
                final PlaybackListener l = this;
                enque(() -> {
                    if (l == MediaAdapterController.this.mPlaybackListener) {
                        setState(PlaybackState.STARTED);
                        final PlaybackListener proxyListener = mProxyPlaybackListener;
                        if (proxyListener != null) {
                            proxyListener.onPlay(mp, duration, position, videoDuration);
                        }
                    }
                });
            }

            // The state is set here only for remote playback; for local playback pause() has
            // already set PAUSED itself.
            @Override
            public void onPause(@NonNull final MediaPlayerProxy mp, final int duration, final int position) {
                L.l3(position);
                final PlaybackListener l = this;
                enque(() -> {
                    if (l == MediaAdapterController.this.mPlaybackListener) {
                        if (isRemote()) {
                            setState(PlaybackState.PAUSED);
                        }
                        final PlaybackListener proxyListener = mProxyPlaybackListener;
                        if (proxyListener != null) {
                            proxyListener.onPause(mp, duration, position);
                        }
                    }
                });
            }

            // A resume arriving while PAUSED did not come through resume(), so the resume command
            // listener is notified here to keep it in step.
            @Override
            public void onResume(@NonNull final MediaPlayerProxy mp, final int duration, final int position) {
                L.l3(position);
                final PlaybackListener l = this;
                enque(() -> {
                    if (l == MediaAdapterController.this.mPlaybackListener) {
                        if (mPlaybackState == PlaybackState.PAUSED) {
                            onResumeCommand();
                        }
                        setState(PlaybackState.STARTED);
                        final PlaybackListener proxyListener = mProxyPlaybackListener;
                        if (proxyListener != null) {
                            proxyListener.onResume(mp, duration, position);
                        }
                    }
                });
            }

            @Override
            public void onStop(@NonNull final MediaPlayerProxy mp, final int duration, final int position, final boolean completed) {
                L.l3(position, completed);
                final PlaybackListener l = this;
                // The client listener is checked again against the field so one replaced after it
                // was read is not called.
                enque(() -> {
                    if (l == MediaAdapterController.this.mPlaybackListener) {
                        setState(PlaybackState.STOPPED);
                        final PlaybackListener proxyListener = mProxyPlaybackListener;
                        if (proxyListener != null && proxyListener == MediaAdapterController.this.mProxyPlaybackListener) {
                            proxyListener.onStop(mp, duration, position, completed);
                        }
                    }
                });
            }
        };
    }

    @NonNull
    private SeekListener createSeekListener() {
        return new SeekListener() {
            @Override
            public void onSeekStart(@NonNull final MediaPlayerProxy mp, final int duration, final int position) {
                L.l3(position);
                final SeekListener l = this;
                enque(() -> {
                    if (l == MediaAdapterController.this.mSeekListener) {
                        final SeekListener proxyListener = mProxySeekListener;
                        if (proxyListener != null && proxyListener == MediaAdapterController.this.mProxySeekListener) {
                            proxyListener.onSeekStart(mp, duration, position);
                        }
                    }
                });
            }

            @Override
            public void onSeekComplete(@NonNull final MediaPlayerProxy mp, final int duration, final int position) {
                L.l3(position);
                final SeekListener l = this;
                enque(() -> {
                    if (l == MediaAdapterController.this.mSeekListener) {
                        final SeekListener proxyListener = mProxySeekListener;
                        if (proxyListener != null && proxyListener == MediaAdapterController.this.mProxySeekListener) {
                            proxyListener.onSeekComplete(mp, duration, position);
                        }
                    }
                });
            }
        };
    }

    /**
     * Replaces any running timer with a new one bound to the current adapter and a fresh listener;
     * without an adapter no timer exists afterwards.
     */
    private void startVideoWaitTimer() {
        L.l3();
        stopVideoWaitTimer();
        mVideoWaitTimer = null;
        final MediaAdapter mediaAdapter = mMediaAdapter;
        if (mediaAdapter != null) {
            mOnVideoWaitListener = createOnVideoWaitListener();
            final VideoWaitTimer timer = new VideoWaitTimer(mediaAdapter, mOnVideoWaitListener);
            timer.startVideoWaitTimer();
            mVideoWaitTimer = timer;
        }
    }

    @NonNull
    private VideoWaitTimer.OnVideoWaitListener createOnVideoWaitListener() {
        return new VideoWaitTimer.OnVideoWaitListener() {
            @Override
            public void onVideoWait(final int delay, final MediaPlayerProxy mp) {
                L.l3(delay);
                final VideoWaitTimer.OnVideoWaitListener l = this;
                // A timeout error is raised only when the reported delay equals the timeout
                // exactly, for example delay 30 with mTimeout 30. The delay is still forwarded to
                // the client even after that error stopped the timer.
                enque(() -> {
                    if (l == MediaAdapterController.this.mOnVideoWaitListener) {
                        mTimeout = mTimeout == 0 ? getDefaultTimeout() : mTimeout;
                        if (delay == mTimeout) {
                            L.d("Waiting for video ", delay, " seconds");
                            onErrorInner(mp, 0, PlayerError.TIMEOUT, null);
                        }
                        final OnVideoWaitListener proxyListener = mProxyOnVideoWaitListener;
                        if (proxyListener != null) {
                            proxyListener.onVideoWait(delay, mp);
                        }
                    }
                });
            }
        };
    }

    /**
     * Nulling the listener makes ticks already queued fail the identity check; the timer object
     * itself is only destroyed in destroy().
     */
    private void stopVideoWaitTimer() {
        L.l3();
        final VideoWaitTimer timer = mVideoWaitTimer;
        if (timer != null) {
            timer.stopVideoWaitTimer();
        }
        mOnVideoWaitListener = null;
    }

    public void setSurface(SurfaceView surface) {
        L.l3(surface);
        mSurface = surface;
        final MediaAdapter mediaAdapter = mMediaAdapter;
        if (mediaAdapter != null) {
            mediaAdapter.setSurfaceView(surface);
        }
    }

    public SurfaceView getSurface() {
        return mSurface;
    }

    /**
     * Sets the pending seek to 0 rather than -1, so a later prepare calls start(0); the token and
     * poster URL are left as they are.
     */
    public void deInit() {
        L.l3();
        mSession = null;
        mContentId = 0;
        mMediaFile = null;
        mVideoUrl = null;
        mTitle = null;
        mIsAdv = false;
        mDuration = 0;
        mPositionToSeekAfterPrepare = 0;
        saveTimePaused(0);
        mThumbUrl = null;
    }

    /**
     * The current adapter decides when one exists; otherwise playback counts as remote only if a
     * remote device is connected.
     */
    @Override
    public boolean isRemote() {
        final MediaAdapter mediaAdapter = mMediaAdapter;
        if (mediaAdapter != null) {
            return mediaAdapter.isRemote();
        }
        final RemoteDeviceController remoteDeviceController = mRemoteDeviceController;
        return remoteDeviceController != null && remoteDeviceController.hasConnectedDevice();
    }

    public void setReloadVideoHandler(ReloadVideoHandler reloadVideoHandler) {
        L.l3(reloadVideoHandler);
        mReloadVideoHandler = reloadVideoHandler;
    }

    public boolean isNativeMediaPlayer() {
        final MediaAdapter mediaAdapter = mMediaAdapter;
        return mediaAdapter instanceof MediaPlayerAdapter;
    }

    /**
     * Returns 0 when no adapter exists, for example after an error destroyed it.
     */
    public int getVideoWidth() {
        final MediaAdapter mediaAdapter = mMediaAdapter;
        return mediaAdapter != null ? mediaAdapter.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        final MediaAdapter mediaAdapter = mMediaAdapter;
        return mediaAdapter != null ? mediaAdapter.getVideoHeight() : 0;
    }
}
