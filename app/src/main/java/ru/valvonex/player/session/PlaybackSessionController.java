/*
 * Runs one viewing of a video as a sequence of stages (preroll, content, midroll, pauseroll,
 * postroll), starting ad blocks at their points, restarting content where it stopped after each
 * one, and turning media player callbacks into calls on a ControllerListener and the other
 * registered listeners. All state changes run on a private HandlerThread through enque: public
 * methods and player callbacks only queue work, and each player callback is wrapped so that
 * wrappers replaced by a later initListeners call are ignored. A StopWatch tracks time actually
 * spent watching content and is corrected against the player position using start and seek
 * offsets; it feeds statistics, buffering reports and Vigo quality sessions, which are keyed by
 * mToken. A ControllerListener must be set for queued work to run, because isDestroyed tests it,
 * and a PlaybackWatcher must be set before any start call does anything; destroy tears everything
 * down on the handler thread.
 */
package ru.valvonex.player.session;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;

import java.util.Arrays;

import ru.valvonex.logging.DeviceParametersLogger;
import ru.valvonex.logging.L;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.adv.Adv;
import ru.valvonex.models.adv.AdvBlockType;
import ru.valvonex.models.adv.AdvList;
import ru.valvonex.models.adv.AdvProblemContext;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.content.Watermark;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.files.VideoUrl;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.models.user.ICurrentUserProvider;
import ru.valvonex.models.vigo.VigoQuality;
import ru.valvonex.player.R;
import ru.valvonex.player.adapter.MediaAdapterController;
import ru.valvonex.player.adapter.MediaPlayerProxy;
import ru.valvonex.player.adv.AdvBlock;
import ru.valvonex.player.adv.MraidPlayer;
import ru.valvonex.player.adv.RpcAdvContextFactory;
import ru.valvonex.player.cast.RemoteDeviceController;
import ru.valvonex.player.error.CriticalPlayerError;
import ru.valvonex.player.error.ExceptionPlayerError;
import ru.valvonex.player.error.PlayerError;
import ru.valvonex.player.flow.PlaybackProblemsListener;
import ru.valvonex.player.flow.PlayerSplashController;
import ru.valvonex.player.model.AppData;
import ru.valvonex.player.model.PlaybackProblems;
import ru.valvonex.player.settings.ContentSettingsController;
import ru.valvonex.player.statistics.tns.TnsVideoStatisticsImpl;
import ru.valvonex.player.timedtext.TimedTextController;
import ru.valvonex.player.vigo.VigoManager;
import ru.valvonex.player.vigo.VigoPlaybackSession;
import ru.valvonex.statistics.TnsVideoStatistics;
import ru.valvonex.statistics.VideoStatistics;
import ru.valvonex.tools.NamedThreadFactory;
import ru.valvonex.tools.StopWatch;
import ru.valvonex.tools.Ticker;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.ExceptionsUtils;

/**
 * Хранит в себе все параметры, ссылки на плеер, списки рекламы, таймеры.
 * Преобразует события от плеера в события для плеер-контроллера.
 */
public class PlaybackSessionController implements AdvBlock.AdvBlockListener,
		AdvProblemContext.AdvErrorListener,
		PlaybackInfoProvider.OnPlaybackStateChangedListener,
		Ticker.OnTickListener,
		MediaAdapterController.OnLoadListener,
		PlayerSplashController.OnSplashListener {
	/**
	 * contentStageTick resets mPlayAttemptCount and mLastErrorTime once more than this many
	 * milliseconds have passed since the last error, so errors spaced further apart count as
	 * separate episodes.
	 */
	private static final long TIME_TO_FORGET_ERROR = 60 * 1000L;
	/**
	 * Window in seconds before an ad point in which loadAdv requests the block: for a point at 300
	 * s, positions 291 to 299 load it (290 < position < 300) and position 300 starts it.
	 */
	private static final int TIME_DELAY_TO_REQUEST_ADV_SEC = 10;
	/**
	 * Keyed by SessionStage ordinal; cancelAdvs uses it to pick the block type to finish for the
	 * current ad stage. The POSTROLL stage maps to POSTROLL_PAUSE, so cancelling during a postroll
	 * goes through resumeAfterAdv instead of the finishing branch. NONE and CONTENT have no entry,
	 * so get returns null for them.
	 */
	private static final SparseArray<AdvBlockType> STAGE_TO_BLOCK_TYPE_MAP = new SparseArray<AdvBlockType>() {{
		put(SessionStage.PREROLL.ordinal(), AdvBlockType.PREROLL);
		put(SessionStage.MIDROLL.ordinal(), AdvBlockType.MIDROLL);
		put(SessionStage.PAUSEROLL.ordinal(), AdvBlockType.PAUSEROLL);
		put(SessionStage.POSTROLL.ordinal(), AdvBlockType.POSTROLL_PAUSE);
	}};

	/**
	 * Reverse lookup keyed by AdvBlockType ordinal, used by onStartAdv to pick the stage for a
	 * starting ad. Both postroll types map to the POSTROLL stage; a block type missing here keeps
	 * the current stage.
	 */
	private static final SparseArray<SessionStage> BLOCK_TYPE_TO_STAGE_MAP = new SparseArray<SessionStage>() {{
		put(AdvBlockType.PREROLL.ordinal(), SessionStage.PREROLL);
		put(AdvBlockType.MIDROLL.ordinal(), SessionStage.MIDROLL);
		put(AdvBlockType.PAUSEROLL.ordinal(), SessionStage.PAUSEROLL);
		put(AdvBlockType.POSTROLL_PAUSE.ordinal(), SessionStage.POSTROLL);
		put(AdvBlockType.POSTROLL.ordinal(), SessionStage.POSTROLL);
	}};
	/**
	 * Created and started in the constructor and cleared in destroy; once either this or mHandler
	 * is null, enque drops every action silently.
	 */
	private HandlerThread mHandlerThread;
	private Handler mHandler;
	/**
	 * Changed only through setStage, which is skipped once the session counts as destroyed.
	 */
	private volatile SessionStage mSessionStage = SessionStage.NONE;
	final Context mContext;
	final AppData mAppData;
	private final ContentSettingsController mContentSettingsController;
	private final MediaAdapterController mMediaPlayer;
	private final TimedTextController mTimedTextController;
	private final RemoteDeviceController mRemoteDeviceController;
	private final ICurrentUserProvider mCurrentUserProvider;

	private final VideoFull mVideoFull;
	private final Video mVideo;
	/**
	 * Type of the ad passed to the last setStage call (NONE when there was none); null until the
	 * first setStage. isPreparing and isMraid read it.
	 */
	private volatile Adv.AdvType mAdvType = null;
	final RpcContext mRpcContext;
	/**
	 * Current source of the content; these three are replaced only when a start path passes
	 * needSetSource, otherwise restarts reuse them.
	 */
	MediaFile mMediaFile;
	VideoUrl mVideoUrl;
	SubtitlesFile mSubtitlesFile;
	volatile boolean mIsPaused = false;
	/**
	 * Incremented each time content is (re)started and passed to mMediaPlayer.play. Player
	 * callbacks carry the token they were started with; a different value makes isVigoAvailable
	 * false and keeps onStop from being forwarded.
	 */
	volatile int mToken = 0;
	boolean mIsSuspended = false;
	private final VideoStatistics mStatistics;
	private final TnsVideoStatistics mTnsStatistics;
	private final String mTitle;
	private final String mPosterUrl;
	private final String mThumbUrl;
	/**
	 * Last known content position in whole seconds; normally written through setContentPosition,
	 * which notifies the ContentPositionListener.
	 */
	volatile int mCurrentPlayingSec = 0;
	/**
	 * Second at which the last start or seek landed. Premature completion handling and isComplete
	 * compare it with the final 10 seconds of the duration to tell a seek near the end from a real
	 * early stop.
	 */
	private int mStartSeekToTime;
	/**
	 * Pre-seek position in seconds; setContentPosition updates it only on a one-second step, so
	 * after a jump it still holds the last normally played second, which onStartSeeking uses to
	 * check the reported start of a seek.
	 */
	private volatile int mContentPositionBeforeSeek = 0;
	/**
	 * True when the session resumes earlier viewing. It lets a preroll play even when the start
	 * position is not 0, and makes the first playContentInner call send notifyStartContent; both
	 * paths clear it afterwards.
	 */
	private volatile boolean mContinueWatch = false;
	/**
	 * Block currently shown or paused mid-show; null while content plays, since
	 * playContentInnerNotNotify clears it.
	 */
	private AdvBlock mCurrentAdvBlock = null;
	/**
	 * Set to PREROLL when a preroll ad starts and reset to null when a block finishes outside the
	 * content stage.
	 */
	private AdvBlockType mCurrentAdvBlockType = null;
	/**
	 * Ad blocks exist only if cast ads were enabled in the constructor, and cancelAdvs drops them
	 * all; every user null-checks them, so a null field just means no such ads.
	 */
	private volatile AdvBlock mPreroll;
	private volatile AdvBlock[] mMidrolls;
	private volatile AdvBlock[] mPauserolls;
	private volatile AdvBlock mPostroll;
	/**
	 * Index of the next pauseroll block to offer; advanced when one starts playing or turns out
	 * empty, so each pauseroll is offered in order at most once.
	 */
	private volatile int mCurrentPauseroll = 0;
	/**
	 * Wall-clock milliseconds, -1 meaning unset. consumeBufferingTime takes end minus start (using
	 * now if the end is unset) and resets both, and isBufferingTimeConsumed checks only the start.
	 */
	private volatile long mStartBufferingTime = -1;
	private volatile long mEndBufferingTime = -1;
	/**
	 * Set when content play begins and cleared by the first buffering end, which is then reported
	 * as start loading time.
	 */
	private volatile boolean mWaitingForStart = false;
	/**
	 * Becomes true once the player reports PREPARED while waiting for start; until then
	 * onSplashHid restarts the buffering clock.
	 */
	private volatile boolean mStarted = false;
	/**
	 * Set when a seek starts; the next buffering end is reported as seek buffering and clears it.
	 */
	private volatile boolean mWaitingForSeek = false;
	/**
	 * Once true, a later resume only calls fireOnFinished instead of restarting anything.
	 */
	private volatile boolean mIsFinished = false;
	/**
	 * Seconds where credits begin, used as the postroll point and for the end screen; 0 means no
	 * mark.
	 */
	private int mCreditsBeginTime;
	volatile int mPlayAttemptCount = 0;
	private volatile boolean mIsPlaybackCompletedBeforeEnd = false;
	/**
	 * Paused state captured when the session is suspended, so leaving suspension restores it
	 * instead of always resuming.
	 */
	private boolean mWasPausedBeforeSuspend = false;
	/**
	 * Measures time actually spent watching content in milliseconds; it is paused for ads, pauses,
	 * seeks and buffering and corrected so it agrees with the timeline.
	 */
	final StopWatch mStopWatch = new StopWatch();

	/**
	 * Quality-measurement session bound to the current media player; replaced when preparing
	 * starts and cleared by stopVigoPlaybackSession.
	 */
	private volatile VigoPlaybackSession mVigoPlaybackSession = null;

	private volatile MediaPlayerProxy.PlaybackListener mPlaybackListener = null;
	/**
	 * Also serves as the liveness flag: isDestroyed is true while it is null, both before
	 * setControllerListener and after destroy.
	 */
	private volatile ControllerListener mControllerListener = null;
	private volatile OnPlaybackStartedListener mOnPlaybackStartedListener = null;
	private volatile OnPlayStateChangedListener mOnPlayStateChangedListener = null;

	volatile ReloadErrorListener mReloadErrorListener = null;
	volatile MediaPlayerErrorListener mMediaPlayerErrorListener = null;
	private volatile PlaybackProblemsListener mPlaybackProblemsListener = null;
	volatile OfflineFileBadFormatErrorListener mOfflineFileBadFormatListener = null;

	volatile PlaybackWatcher mPlaybackWatcher = null;
	private volatile OnSingleEndBufferingListener mOnSingleEndBufferingListener = null;
	private volatile ContentPositionListener mContentPositionListener = null;

	// Time of the last error. If we received PlayerError at the current time,
	// all following occurrences within the period of time TIME_TO_FORGET_ERROR
	// will be considered as a continuous occurrence of the same error.
	// After a pause of this period positions will be reset to
	// default values.
	long mLastErrorTime = -1;

	// negative value means -1
	private int mPositionStopped = -1;
	/**
	 * Timeline offset in milliseconds where the current run of play started; with
	 * mSeekPositionDelta it gives the expected watch time as position - mSeekPositionDelta -
	 * mStartPositionDelta.
	 */
	private int mStartPositionDelta = 0;
	/**
	 * Content position in milliseconds at which buffering was detected, or -1 when no buffering is
	 * pending; each play sets it to the start position.
	 */
	private long mPositionOnStartBuffering = -1;
	/**
	 * One-shot flag passed to mMediaPlayer.play and cleared right after, so only the next play
	 * starts paused.
	 */
	private boolean mNeedToStartPaused = false;
	/**
	 * Milliseconds accumulated by seeks (target minus source) plus differences that could not be
	 * absorbed as stopwatch corrections.
	 */
	private int mSeekPositionDelta = 0;

	private volatile int mTrailerId; // non-positive value means the video is not a trailer

	/**
	 * Asserts that appData, its versionInfo and PlayerSettings are present, builds the ad blocks,
	 * records the start position and finally starts the handler thread. Building the title and
	 * image URLs reads video directly, so video must not be null even though a later check tests
	 * it.
	 */
	public PlaybackSessionController(Context context,
									 AppData appData,
									 ContentSettingsController contentSettingsController,
									 MediaAdapterController mediaPlayer,
									 TimedTextController timedTextController,
									 RemoteDeviceController remoteDeviceController,
									 ICurrentUserProvider currentUserProvider,
									 VideoFull videoFull,
									 Video video,
									 RpcContext rpcContext,
									 VideoStatistics statistics,
									 int startTime,
									 boolean continueWatch,
									 boolean isCastAdvEnabled,
									 RpcAdvContextFactory rpcAdvContextFactory,
									 IAdvDatabase.Factory advDatabaseFactory,
									 int trailerId,
									 TnsVideoStatisticsImpl tnsVideoStatistics) {
		L.l2(appData, videoFull, video, startTime, continueWatch, isCastAdvEnabled);
		Assert.assertNotNull(appData);
		Assert.assertNotNull(appData.versionInfo);
		Assert.assertNotNull(appData.versionInfo.PlayerSettings);
		mContext = context;
		mAppData = appData;
		mContentSettingsController = contentSettingsController;
		mMediaPlayer = mediaPlayer;
		mTimedTextController = timedTextController;
		mRemoteDeviceController = remoteDeviceController;
		mCurrentUserProvider = currentUserProvider;
		mVideoFull = videoFull;
		mCreditsBeginTime = videoFull.credits_begin_time;
		mVideo = video;
		mRpcContext = rpcContext;
		mStatistics = statistics;
		mTitle = createTitleText(video);
		mPosterUrl = video.getPosterUrl(null);
		mThumbUrl = video.getThumbUrl(null);
		mTnsStatistics = tnsVideoStatistics;

		if (mVideo != null) {
			DeviceParametersLogger.INSTANCE.setLastContentId(String.valueOf(mVideo.id));
		}
		DeviceParametersLogger.INSTANCE.setWatchId(String.valueOf(mRpcContext.watchid));

		// With cast ads disabled no block is created, so startInner goes straight to content and
		// all ad ticks find nothing to do.
		if (isCastAdvEnabled) {
			final String castAdvTitle = mContext.getString(R.string.cast_adv_title);
			// общий объект синхронизации для всех рекламных блоков
			final Object prerollLock = new Object();
			mPreroll = new AdvBlock(mContext, mAppData, prerollLock, contentSettingsController, mRemoteDeviceController, mCurrentUserProvider, mediaPlayer, videoFull, video.id, trailerId, AdvBlockType.PREROLL, rpcContext, statistics, rpcAdvContextFactory, advDatabaseFactory, this, castAdvTitle, mPosterUrl, mThumbUrl);
			if (videoFull.midroll != null) {
				mMidrolls = new AdvBlock[videoFull.midroll.length];
				// One midroll block per configured midroll second; contentStageTick pairs them by
				// index and only uses them while both arrays have the same length.
				for (int i = 0; i < videoFull.midroll.length; i++) {
					mMidrolls[i] = new AdvBlock(mContext, mAppData, prerollLock, contentSettingsController, mRemoteDeviceController, mCurrentUserProvider, mediaPlayer, videoFull, video.id, trailerId, AdvBlockType.MIDROLL, rpcContext, statistics, rpcAdvContextFactory, advDatabaseFactory, this, castAdvTitle, mPosterUrl, mThumbUrl);
				}
			}
			mPostroll = new AdvBlock(mContext, mAppData, prerollLock, contentSettingsController, mRemoteDeviceController, mCurrentUserProvider, mediaPlayer, videoFull, video.id, trailerId,
					AdvBlockType.POSTROLL, rpcContext, statistics, rpcAdvContextFactory, advDatabaseFactory, this, castAdvTitle, mPosterUrl, mThumbUrl);
		}

		L.dTag("Back", "Start time: ", startTime);
		// Goes through setContentPosition so the listener sees the start;
		// mContentPositionBeforeSeek is then set explicitly, because setContentPosition records it
		// only on a one-second step from 0.
		setContentPosition(startTime);
		mContentPositionBeforeSeek = startTime;
		mContinueWatch = continueWatch;
		mCurrentPauseroll = 0;
		mTrailerId = trailerId;

		// All work queued through enque runs on this thread's looper in posting order.
		mHandlerThread = new NamedThreadFactory(getClass().getName()).newHandlerThread();
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}

	/**
	 * Compilation episodes with a season (getSeason not -1) get the compilation title, season and
	 * episode; compilation episodes without one get the serial format with title and episode;
	 * other videos use their own title.
	 */
	private String createTitleText(Video video) {
		return video.isVideoFromCompilation() ? (video.getSeason() != -1
				? mContext.getString(R.string.cast_receiver_compilation_title,
				video.getCompilationTitle(),
				video.getSeason(),
				video.getEpisode())
				: mContext.getString(R.string.cast_receiver_serial_title,
				video.getCompilationTitle(),
				video.getEpisode())) : video.getTitle();
	}

	/**
	 * Queued so it runs after earlier work. Quitting the thread does not stop this lambda, which
	 * is already running, but once mHandler is null any enque call made while stopping or
	 * destroying ad blocks returns at once. Clearing mControllerListener makes isDestroyed true,
	 * so tasks already posted skip themselves.
	 */
	public void destroy() {
		L.l2();
		enque(() -> {
			HandlerThread handlerThread = mHandlerThread;
			mHandlerThread = null;
			mHandler = null;
			if (handlerThread != null) {
				handlerThread.quit();
			}
			setMraidPlayer(null);
			mControllerListener = null;
			mOnAdvEndedListener = null;
			mOnAdvErrorListener = null;
			mReloadErrorListener = null;
			mPlaybackListener = null;
			mMediaPlayerErrorListener = null;
			mPlaybackProblemsListener = null;
			mOnPlaybackStartedListener = null;
			mContentPositionListener = null;
			mOnPlayStateChangedListener = null;
			PlaybackWatcher playbackWatcher = mPlaybackWatcher;
			mPlaybackWatcher = null;
			if (playbackWatcher != null) {
				playbackWatcher.stop();
			}
			deInitListeners();
			stopAdvs();

			final AdvBlock preroll = mPreroll;
			if (preroll != null) preroll.setMediaPlayerErrorListener(null);
			final AdvBlock postroll = mPostroll;
			if (postroll != null) postroll.setMediaPlayerErrorListener(null);
			final AdvBlock[] midrolls = mMidrolls;
			if (midrolls != null && midrolls.length > 0) {

				for (int i = 0; i < midrolls.length; i++) {
					midrolls[i].setMediaPlayerErrorListener(null);
				}
			}
			destroyAdvs();

			// Flushes statistics events still waiting in the statistics queue before the session
			// ends.
			mStatistics.sendEnquedEvents();
			stopVigoPlaybackSession();
		});
	}

	/**
	 * Clearing these fields makes every callback already queued by an old wrapper fail its
	 * identity check and return without effect.
	 */
	private void deInitListeners() {
		mOnVideoWaitListener = null;
		mOnPauseCommandListener = null;
		mOnResumeCommandListener = null;
		mOnStartSeekingListener = null;
		mOnStartPreparingListener = null;
		mOnPreparedListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mBufferingListener = null;
		mSeekListener = null;
	}

	/**
	 * On the handler thread the action runs inline, which keeps ordering and lets queued code call
	 * other enque methods without waiting on itself. From any other thread it is posted, and the
	 * posted task is skipped if the session was destroyed in between. A stack frame is captured at
	 * post time because the posting stack is gone when the task runs; it only names the caller in
	 * the warning for actions that take over 1000 ms.
	 */
	public void enque(final Runnable action) {
		final Handler handler = mHandler; // not synchronized
		final HandlerThread handlerThread = mHandlerThread; // not synchronized
		if (handler == null || handlerThread == null) return;
		if (Thread.currentThread().getId() == handlerThread.getThreadId()) {
			action.run();
		} else {
			final Exception ex = new Exception();
			final StackTraceElement method = ex.getStackTrace()[3];
			handler.post(() -> {
				if (isDestroyed()) return;
				long time = System.currentTimeMillis();
				action.run();
				long duration = System.currentTimeMillis() - time;
				if (duration > 1000) {
					String msg = method.getMethodName() + '(' + ExceptionsUtils.getClassName(method) + ".java:" + method.getLineNumber() + ") very slow! " + duration;
					Log.d("iviplayer", msg);
					Assert.nonFatal("very slow, consider optimization, " + msg);
				}
			});
		}
	}

	/**
	 * Acts only on a change. A step of exactly one second counts as normal play and is remembered
	 * as the pre-seek position; any other jump is not. Example: 41 to 42 stores 42, then 42 to 120
	 * keeps 42, so a seek check still sees 42 s.
	 */
	private void setContentPosition(int position) {
		if (mCurrentPlayingSec != position) {
			L.l8("save curr", position);
			// останавливаемся во время перемотки, надо знать позицию до перемотки,
			// чтобы использовать её после остановки плеера
			if (position == mCurrentPlayingSec + 1) {
				L.l8("save content position before seek: ", position);
				mContentPositionBeforeSeek = position;
			} else {
				L.l5("dont save position: ", position, mCurrentPlayingSec, mContentPositionBeforeSeek);
			}
			mCurrentPlayingSec = position;
			final ContentPositionListener contentPositionListener = mContentPositionListener;
			if (contentPositionListener != null) contentPositionListener.onNewPositionSec(mCurrentPlayingSec);
		}
	}

	public boolean isTrailer() {
		return mTrailerId > 0;
	}

	/**
	 * Hands the MRAID player (or null) to every block that exists, skipping null array entries.
	 */
	public void setMraidPlayer(MraidPlayer player) {
		L.l2(player);
		final AdvBlock preroll = mPreroll;
		if (preroll != null) {
			preroll.setMraidPlayer(player);
		}
		final AdvBlock[] midrolls = mMidrolls;
		if (midrolls != null) {
			setMraidPlayer(player, midrolls);
		}
		final AdvBlock[] pauserolls = mPauserolls;
		if (pauserolls != null) {
			setMraidPlayer(player, pauserolls);
		}
		final AdvBlock postroll = mPostroll;
		if (postroll != null) {
			postroll.setMraidPlayer(player);
		}
	}

	/**
	 * Because it tests the controller listener, a session without one counts as destroyed: posted
	 * tasks are dropped and setStage does nothing.
	 */
	final boolean isDestroyed() {
		return mControllerListener == null;
	}

	public void setControllerListener(ControllerListener listener) {
		L.l2(listener);
		mControllerListener = listener;
	}

	public void setPlaybackListener(MediaPlayerProxy.PlaybackListener listener) {
		L.l2(listener);
		mPlaybackListener = listener;
	}

	public void setOnPlaybackStartedListener(OnPlaybackStartedListener listener) {
		L.l2(listener);
		mOnPlaybackStartedListener = listener;
	}

	public void setContentPositionListener(ContentPositionListener listener) {
		L.l2(listener);
		mContentPositionListener = listener;
	}

	public void setOnPlayStateChangedListener(final OnPlayStateChangedListener listener) {
		L.l2(listener);
		mOnPlayStateChangedListener = listener;
	}

	public void setOnSingleEndBufferingListener(final OnSingleEndBufferingListener listener) {
		L.l2(listener);
		mOnSingleEndBufferingListener = listener;
	}

	public void setPlaybackProblemsListener(final PlaybackProblemsListener listener) {
		mPlaybackProblemsListener = listener;
	}

	/**
	 * Shares the listener with the preroll, postroll and midroll blocks that exist at call time;
	 * destroy detaches it from them again.
	 */
	public void setMediaPlayerErrorListener(final MediaPlayerErrorListener listener) {
		L.l2(listener);
		mMediaPlayerErrorListener = listener;
		final AdvBlock preroll = mPreroll;
		if (preroll != null) preroll.setMediaPlayerErrorListener(listener);
		final AdvBlock postroll = mPostroll;
		if (postroll != null) postroll.setMediaPlayerErrorListener(listener);
		final AdvBlock[] midrolls = mMidrolls;
		if (midrolls != null && midrolls.length > 0) {

			for (int i = 0; i < midrolls.length; i++) {
				midrolls[i].setMediaPlayerErrorListener(listener);
			}
		}
	}

	public void setOfflineFileBadFormatListener(final OfflineFileBadFormatErrorListener listener) {
		L.l2(listener);
		mOfflineFileBadFormatListener = listener;
	}

	public void setReloadErrorListener(ReloadErrorListener listener) {
		L.l2(listener);
		mReloadErrorListener = listener;
	}

	/**
	 * Must happen before any start call, since startInner returns early and onResume does nothing
	 * while no watcher is set. The watcher is also handed to every ad block.
	 */
	public void setPlaybackWatcher(final PlaybackWatcher playbackWatcher) {
		L.l2(playbackWatcher);
		mPlaybackWatcher = playbackWatcher;
		setAdvPlaybackWatcher(playbackWatcher, mPauserolls);
		setAdvPlaybackWatcher(playbackWatcher, mMidrolls);
		setAdvPlaybackWatcher(playbackWatcher, mPostroll);
		setAdvPlaybackWatcher(playbackWatcher, mPreroll);
	}

	public void setOnVideoSizeUpdateListener(MediaPlayerProxy.OnVideoSizeUpdateListener listener) {
		L.l2(listener);
		mOnVideoSizeUpdateListener = listener;
	}

	/**
	 * Null arrays and null entries are skipped, so this can be called before or after the blocks
	 * exist.
	 */
	private static void setAdvPlaybackWatcher(final PlaybackWatcher playbackWatcher, final AdvBlock adv[]) {
		if (adv != null) {
			for (int i = 0; i < adv.length; i++) {
				setAdvPlaybackWatcher(playbackWatcher, adv[i]);
			}
		}
	}

	private static void setAdvPlaybackWatcher(final PlaybackWatcher playbackWatcher, final AdvBlock adv) {
		if (adv != null) {
			adv.setPlaybackWatcher(playbackWatcher);
		}
	}

	private static void setMraidPlayer(MraidPlayer player, AdvBlock[] advBlocks) {
		if (advBlocks != null) {
			for (int i = 0; i < advBlocks.length; i++) {
				final AdvBlock advBlock = advBlocks[i];
				if (advBlock != null) {
					advBlock.setMraidPlayer(player);
				}
			}
		}
	}

	private volatile OnAdvStartListener mOnAdvStartListener;

	public void setOnAdvStartListener(OnAdvStartListener listener) {
		L.l2(listener);
		mOnAdvStartListener = listener;
	}

	private volatile OnAdvErrorListener mOnAdvErrorListener;

	public void setOnAdvErrorListener(OnAdvErrorListener listener) {
		L.l2(listener);
		mOnAdvErrorListener = listener;
	}

	private volatile OnAdvEndedListener mOnAdvEndedListener;

	public void setOnAdvEndedListener(OnAdvEndedListener listener) {
		L.l2(listener);
		mOnAdvEndedListener = listener;
	}

	/**
	 * Called from an ad block on its own thread; the listener is invoked on the handler thread.
	 */
	@Override
	public void onEndAdv(final Adv adv, AdvBlock advBlock) {
		L.l2(adv);
		enque(() -> {
			final OnAdvEndedListener onAdvEndedListener = mOnAdvEndedListener;
			if (onAdvEndedListener != null) {
				onAdvEndedListener.onAdvEnded(adv);
			}
		});
	}

	public int getContentId() {
		return mVideo.id;
	}

	public VideoUrl getVideoUrl() {
		return mVideoUrl;
	}

	public SubtitlesFile getSubtitlesFile() {
		return mSubtitlesFile;
	}

	public int getContentPosition() {
		return mCurrentPlayingSec;
	}

	/**
	 * Clearing the end time makes consumeBufferingTime measure up to the moment of consumption
	 * unless a real buffering end is recorded first.
	 */
	private void setStartBufferingTime() {
		mStartBufferingTime = System.currentTimeMillis();
		mEndBufferingTime = -1;
		L.l3("set start buffering time", mStartBufferingTime);
	}

	/**
	 * Rounds the buffering time up to whole seconds: 1200 ms gives 2, while 0 or a negative value
	 * gives 0. The first end after start is reported as start loading time and one after a seek as
	 * seek buffering, both clearing the waiting flags; any other end is reported only if it lasted
	 * at least a second. The single end-buffering listener is called in every case.
	 */
	private void endBufferingInner(int position, int elapsedSeconds, long bufferingTime) {
		L.l2();
		int duration = (int) Math.ceil(bufferingTime / 1000d);
		L.dTag("Buffering", "Duration: " + duration);
		L.dTag("Buffering", "Waiting for ", (mWaitingForSeek ? "seek" : "buffering stopWatch: " + mStopWatch));
		if (mWaitingForStart) {
			setWaitingForSeek(false);
			setWaitingForStart(false);
			if (mStatistics != null && mVideoUrl != null) {
				mStatistics.sendStartLoadingTime(mRpcContext, mVideoUrl.contentFormat, position, duration, elapsedSeconds, isRemotePlaybackStarted());
			}
		} else if (mWaitingForSeek) {
			setWaitingForSeek(false);
			setWaitingForStart(false);
			if (mStatistics != null && mVideoUrl != null) {
				mStatistics.sendSeekBufferingTime(mRpcContext, mVideoUrl.contentFormat, position, duration, elapsedSeconds, isRemotePlaybackStarted());
			}
		} else if (duration > 0) {
			if (mStatistics != null && mVideoUrl != null) {
				mStatistics.sendBufferedEvent(mRpcContext, mVideoUrl.contentFormat, position, duration, elapsedSeconds, isRemotePlaybackStarted());
			}
		}
		final OnSingleEndBufferingListener onSingleEndBufferingListener = mOnSingleEndBufferingListener;
		if (onSingleEndBufferingListener != null) {
			onSingleEndBufferingListener.onSingleBufferingEnd();
		}
	}

	private void setWaitingForSeek(boolean waitingForSeek) {
		L.l3(waitingForSeek);
		mWaitingForSeek = waitingForSeek;
	}

	/**
	 * Vigo events count only for non-trailer, non-remote playback started with the current token;
	 * every callback that fails this stops the session instead.
	 */
	private boolean isVigoAvailable(int token) {
		return !isTrailer() && token == mToken && !isRemotePlaybackStarted();
	}

	//====== IN LISTENERS ======

	@Override
	public void onSplashHid(final Watermark watermark) {
		L.l2(watermark);
		enque(() -> {
			if (mWaitingForStart && !mStarted) {
				setStartBufferingTime();
			}
		});
	}

	@Override
	public void onLoadStarted() {
		L.l2();
	}

	@Override
	public void onLoad(boolean needPause) {
		L.l2();
		enque(() -> {
			if (needPause) {
				onPause(false);
			}
			final ControllerListener controllerListener = mControllerListener;
			if (controllerListener != null) controllerListener.onLoad(getSessionStage());
		});
	}

	/**
	 * Ignored once destroyed. The controller is notified even when the stage is unchanged, which
	 * performInnerResume uses to refresh it; a null ad records AdvType.NONE.
	 */
	private void setStage(SessionStage sessionStage, Adv adv) {
		L.l2(sessionStage, adv);
		if (isDestroyed()) return;
		mSessionStage = sessionStage;
		mAdvType = adv == null ? Adv.AdvType.NONE : adv.getType();
		final ControllerListener controllerListener = mControllerListener;
		if (controllerListener != null) controllerListener.onSessionStageChanged(mSessionStage, adv);
	}

	public SessionStage getSessionStage() {
		return mSessionStage;
	}

	/**
	 * The getters below return ad data only while in an ad stage, so a block left in
	 * mCurrentAdvBlock is invisible during content.
	 */
	public AdvBlock getAdvBlock() {
		return (mSessionStage.isAdvStage() ? mCurrentAdvBlock : null);
	}

	@Nullable
	private AdvList getAdvList() {
		final AdvBlock currentAdvBlock = mCurrentAdvBlock;
		return (mSessionStage.isAdvStage() && currentAdvBlock != null) ? currentAdvBlock.getAdvList() : null;
	}

	public int getCurrentAdvIndex() {
		final AdvBlock currentAdvBlock = mCurrentAdvBlock;
		return (mSessionStage.isAdvStage() && currentAdvBlock != null) ? currentAdvBlock.getCurrentAdvIndex() : 0;
	}

	public Adv getCurrentAdv() {
		final AdvBlock currentAdvBlock = mCurrentAdvBlock;
		return (mSessionStage.isAdvStage() && currentAdvBlock != null) ? currentAdvBlock.getCurrentAdv() : null;
	}

	/**
	 * Completes the current ad as a user action, then sends the skip statistic through the first
	 * ad of the block's list with the list's block type, not through the current ad.
	 */
	public void skipCurrentAdv() {
		enque(() -> {
			final AdvBlock currentAdvBlock = mCurrentAdvBlock;
			if (currentAdvBlock != null) currentAdvBlock.onCompletionUser();
			AdvList advList = getAdvList();
			if (advList != null && advList.advs.length > 0 && advList.advs[0].advStatistics != null) {
				advList.advs[0].advStatistics.sendAdvSkip(advList.blockType);
			}
		});
	}

	/**
	 * Compares whole seconds of player position and requires them to be strictly past the limit;
	 * -1 disables a limit. Example: skipTime 5 at 5.9 s gives position 5, not past 5, so NONE; at
	 * 6.0 s it is SKIP. skipTime is checked before skipTime2, so CLOSE appears only when skipTime
	 * does not apply.
	 */
	public Adv.AdvSkipStatus getAdvSkipStatus() {
		final Adv adv = getCurrentAdv();
		if (adv == null || !adv.can_skip) {
			return Adv.AdvSkipStatus.NONE;
		}
		//noinspection ConstantConditions
		int currentPosition = mMediaPlayer.getCurrentPosition() / 1000;
		if (adv.skipTime > -1 && currentPosition > adv.skipTime) {
			return Adv.AdvSkipStatus.SKIP;
		}
		if (adv.skipTime2 > -1 && currentPosition > adv.skipTime2) {
			return Adv.AdvSkipStatus.CLOSE;
		}
		return Adv.AdvSkipStatus.NONE;
	}

	@Nullable
	public String getCurrentAdvLinkText() {
		final Adv cur = getCurrentAdv();
		return (cur == null) ? null : cur.linkText;
	}

	public boolean needShowAdvControls() {
		final Adv cur = getCurrentAdv();
		return (cur != null) && cur.needShowControls;
	}

	/**
	 * Never for MRAID ads; otherwise needs a link, isClickable true and a startTime of at least 0
	 * that the player position in seconds has passed.
	 */
	public boolean needShowGoToAdvButton() {
		if (isCurrentAdvMraid()) {
			return false;
		}
		final Adv cur = getCurrentAdv();
		if (cur == null) {
			return false;
		}
		Assert.assertNotNull(cur.isClickable);
		if(TextUtils.isEmpty(cur.link) || cur.isClickable == null || !cur.isClickable) {
			return false;
		}
		final int currentPosition = mMediaPlayer.getCurrentPosition() / 1000;
		return (cur != null) && (cur.startTime > -1) && (currentPosition > cur.startTime);
	}

	/**
	 * A positive position reported by the block for MRAID or VPAID ads is returned as is; an MRAID
	 * ad without one gives -1, and everything else gives the player position in whole seconds.
	 */
	public int getCurrentPosition() {
		final AdvBlock advBlock = getAdvBlock();
		if (advBlock != null) {
			long position = advBlock.getCurrentMraidVpaidPosition();
			if (position > 0) {
				return (int) position;
			}
		}

		if (isCurrentAdvMraid()) {
			return -1;
		}
		//noinspection ConstantConditions
		return mMediaPlayer.getCurrentPosition() / 1000;
	}

	/**
	 * Falls through four sources: a positive block-reported duration, -1 for MRAID, a positive
	 * player duration in seconds, then the ad's declared duration, or -1 if there is no ad.
	 */
	public int getCurrentAdvDuration() {
		final AdvBlock advBlock = getAdvBlock();
		if (advBlock != null) {
			long duration = advBlock.getCurrentMraidVpaidDuration();
			if (duration > 0) {
				return (int) duration;
			}
		}

		if (isCurrentAdvMraid()) {
			return -1;
		}
		//noinspection ConstantConditions
		final int duration = mMediaPlayer.getDuration() / 1000;
		if (duration > 0) return duration;
		final Adv currentAdv = getCurrentAdv();
		return (currentAdv != null) ? currentAdv.getDuration() : -1;
	}

	private boolean isCurrentAdvMraid() {
		final Adv cur = getCurrentAdv();
		return (cur != null) && (cur.getType() == Adv.AdvType.MRAID);
	}

	/**
	 * After a full finish it only repeats onFinish. setStage is called with the current stage to
	 * refresh the controller. MRAID ads return before resume statistics. With needSetStage (from
	 * onResume) it only restarts the stopwatch for a non-system content resume; without it (after
	 * an ad) the player was torn down, so listeners are reinstalled and content replays from
	 * mCurrentPlayingSec.
	 */
	private void performInnerResume(boolean needSetStage, final boolean isSystem) {
		L.l2(needSetStage, mSessionStage, mIsFinished);
		if (mIsFinished) {
			//  полное завершение трансляции
			fireOnFinished();
			return;
		}
		Assert.assertFalse(mStopWatch.toString(), mStopWatch.isRunning() && !isSystem);
		final Adv currentAdv = getCurrentAdv();
		setStage(mSessionStage, currentAdv);

		if (mSessionStage.isAdvStage()) {
			if (resumeMraidAdv()) return;
			if (currentAdv != null && currentAdv.advStatistics != null) {
				currentAdv.advStatistics.sendAdvResumed(currentAdv);
			}
		}
		if (needSetStage) {
			if (mSessionStage.isContentStage() && !isSystem) {
				mStopWatch.start();
				L.l3("start stopwatch", mStopWatch);
			}
		} else if (mSessionStage.isContentStage()) {
			initListeners();

			// Перезапускаем воспроизведение контента с сохранённой позиции
			L.dTag("Back", "Current second: ", mCurrentPlayingSec);
			playContentInner(false, mMediaFile, mVideoUrl, mSubtitlesFile, mCurrentPlayingSec, 0);
		}
	}

	/**
	 * The paused flag is read on the handler thread, so this toggles against the state left by any
	 * earlier queued command.
	 */
	public void playOrPause() {
		L.l2();
		enque(() -> {
			if (isPaused()) {
				resumeInner();
			} else {
				pauseInner();
			}
		});
	}

	public void resume() {
		L.l2();
		enque(this::resumeInner);
	}

	/**
	 * Only flips the flag and asks the player; the resume bookkeeping runs later when the player
	 * reports a resume command.
	 */
	private void resumeInner() {
		L.l2(mSessionStage);
		setIsPaused(false);
		mMediaPlayer.resume();
	}

	/**
	 * Without a watcher nothing happens, including clearing mIsSuspended. A system resume leaves
	 * the watcher and stopwatch alone.
	 */
	private void onResume(boolean isSystem) {
		Assert.assertFalse(mStopWatch.toString(), mStopWatch.isRunning() && !isSystem);
		final PlaybackWatcher playbackWatcher = mPlaybackWatcher;
		if (playbackWatcher != null) {
			if (!isSystem) playbackWatcher.resume();
			performInnerResume(true, isSystem);
			mIsSuspended = false;
		}
	}

	/**
	 * The order matters: the stopwatch pauses and the stopped position is saved while the stage is
	 * still content, then the player is reset and deinitialized and the stage set to NONE; the
	 * block then starts at 0 and its onStartAdv sets the ad stage. Clearing mContinueWatch keeps
	 * the later restart at a non-zero position from sending notifyStartContent again.
	 */
	private void pauseContentAndStartAdvBlock(int position, AdvBlock advBlock) {
		L.l2(position, advBlock);
		mStopWatch.pause();
		L.l3("pause stopwatch", mStopWatch);
		saveContentStoppedPosition(position * 1000);
		if (mSessionStage.isContentStage()) setContentPosition(position);
		mContinueWatch = false;

		mMediaPlayer.resetMediaAdapter();
		mMediaPlayer.deInit();
		setStage(SessionStage.NONE, null);
		setCurrentAdvBlock(advBlock);
		final AdvBlock currentAdvBlock = mCurrentAdvBlock;
		if (currentAdvBlock != null) {
			currentAdvBlock.start(this, 0);
		}
	}

	private void setCurrentAdvBlock(AdvBlock advBlock) {
		L.l2(advBlock);
		mCurrentAdvBlock = advBlock;
	}

	/**
	 * Acts only when the value changes. Suspending records whether playback was paused and pauses;
	 * unsuspending pauses again if it was paused before, otherwise resumes. Example: paused by the
	 * user, then suspended and unsuspended, it stays paused.
	 */
	public void setSuspended(final boolean suspended) {
		L.l2(mIsSuspended, suspended, mWasPausedBeforeSuspend);
		enque(() -> {
			L.l2(mIsSuspended, suspended, mWasPausedBeforeSuspend);
			if (mIsSuspended != suspended) {
				mIsSuspended = suspended;
				if (suspended) {
					mWasPausedBeforeSuspend = isPaused();
					L.l2(mWasPausedBeforeSuspend);
					pauseInner();
				} else if (mWasPausedBeforeSuspend) {
					pauseInner();
				} else {
					resumeInner();
				}
			}
		});
	}

	/**
	 * Returns true when the current ad is MRAID, telling onPause to stop before ad statistics and
	 * the stopwatch step; nothing is sent to the ad itself here.
	 */
	private boolean pauseMraidAdv() {
		L.l2();
		boolean result = false;
		final AdvBlock currentAdvBlock = mCurrentAdvBlock;
		if (currentAdvBlock != null) {
			final Adv adv = currentAdvBlock.getCurrentAdv();
			if (adv != null && (adv.getType() == Adv.AdvType.MRAID)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Same test as pauseMraidAdv, used by performInnerResume to skip resume statistics and the
	 * rest of the resume for MRAID ads.
	 */
	private boolean resumeMraidAdv() {
		final AdvBlock currentAdvBlock = mCurrentAdvBlock;
		L.l2(currentAdvBlock);
		if (currentAdvBlock != null) {
			final Adv cur = currentAdvBlock.getCurrentAdv();
			if (cur != null && (cur.getType() == Adv.AdvType.MRAID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each call makes new wrapper instances and installs them on the player. Every wrapper checks
	 * in its queued task that it is still the installed one, so events from an earlier player
	 * setup that arrive after a reinit are dropped. The video size listener is the one from the
	 * setter, passed through unwrapped.
	 */
	private void initListeners() {
		L.l3();
		mOnVideoWaitListener = createOnVideoWaitListener();
		mMediaPlayer.setOnVideoWaitListener(mOnVideoWaitListener);
		mOnPauseCommandListener = createOnPauseCommandListener();
		mMediaPlayer.setOnPauseCommandListener(mOnPauseCommandListener);
		mOnResumeCommandListener = createOnResumeCommandListener();
		mMediaPlayer.setOnResumeCommandListener(mOnResumeCommandListener);
		mOnStartSeekingListener = createOnStartSeekingListener();
		mMediaPlayer.setOnStartSeekingListener(mOnStartSeekingListener);
		mOnStartPreparingListener = createOnStartPreparingListener();
		mMediaPlayer.setOnStartPreparingListener(mOnStartPreparingListener);
		mOnPreparedListener = createOnPreparedListener();
		mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
		mOnBufferingUpdateListener = createOnBufferingUpdateListener();
		mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		mOnCompletionListener = createOnCompletionListener();
		mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		mOnErrorListener = new PlaybackErrorListener(this);
		mMediaPlayer.setOnErrorListener(mOnErrorListener);
		mBufferingListener = createBufferingListener();
		mMediaPlayer.setBufferingListener(mBufferingListener);
		mProxyPlaybackListener = createProxyPlaybackListener();
		mMediaPlayer.setPlaybackListener(mProxyPlaybackListener);
		mSeekListener = createSeekListener();
		mMediaPlayer.setSeekListener(mSeekListener);
		mMediaPlayer.setOnVideoSizeUpdateListener(mOnVideoSizeUpdateListener);
	}

	private volatile VideoWaitTimer.OnVideoWaitListener mOnVideoWaitListener;

	@NonNull
	private VideoWaitTimer.OnVideoWaitListener createOnVideoWaitListener() {
		return (seconds, mp) -> {
		};
	}

	private volatile MediaAdapterController.OnPauseCommandListener mOnPauseCommandListener;

	@NonNull
	private MediaAdapterController.OnPauseCommandListener createOnPauseCommandListener() {
		return new MediaAdapterController.OnPauseCommandListener() {
			@Override
			public void onPauseCommand(boolean isSystemPause) {
				final MediaAdapterController.OnPauseCommandListener lock = this;
				enque(() -> {
					if (lock != mOnPauseCommandListener) return;
					L.l2();
					L.e("current thread = ", Thread.currentThread().getName());
					onPause(isSystemPause);

					final AdvBlock[] pauserolls = mPauserolls;
					if (pauserolls != null && mCurrentPauseroll < pauserolls.length && pauserolls[mCurrentPauseroll].getAdvList() == null && mSessionStage.isContentStage()) {
						pauserolls[mCurrentPauseroll].loadAdv();
					}
					mStatistics.sendVideoPause(getContentId(), mVideoFull);
				});
			}
		};
	}

	private volatile MediaAdapterController.OnResumeCommandListener mOnResumeCommandListener;

	@NonNull
	private MediaAdapterController.OnResumeCommandListener createOnResumeCommandListener() {
		return new MediaAdapterController.OnResumeCommandListener() {
			@Override
			public void onResumeCommand(boolean isSystemPause) {
				L.l2();
				final MediaAdapterController.OnResumeCommandListener lock = this;
				enque(() -> {
					if (lock != mOnResumeCommandListener) return;
					if (!getSessionStage().isAdvStage() && !isSystemPause) {
						final AdvBlock[] pauserolls = mPauserolls;
						if (ArrayUtils.inRange(pauserolls, mCurrentPauseroll)) {
							if (canSwitchToPlayAdv(pauserolls[mCurrentPauseroll])) {
								pauseContentAndStartAdvBlock(mMediaPlayer.getCurrentPosition() / 1000, pauserolls[mCurrentPauseroll]);
								mCurrentPauseroll++;
							} else if (pauserolls[mCurrentPauseroll].isEmpty()) {
								mCurrentPauseroll++;
							}
						}
					}
					onResume(isSystemPause);
					mStatistics.sendVideoResume(getContentId(), mVideoFull);
				});
			}
		};
	}

	private volatile MediaAdapterController.OnStartSeekingListener mOnStartSeekingListener;

	@NonNull
	private MediaAdapterController.OnStartSeekingListener createOnStartSeekingListener() {
		return new MediaAdapterController.OnStartSeekingListener() {
			@Override
			public void onStartSeeking(int from, int to, boolean fromDrag) {
				L.l2(from, to);
				final MediaAdapterController.OnStartSeekingListener lock = this;
				enque(() -> {
					if (lock != mOnStartSeekingListener) return;
					mStatistics.sendTimelineChange(from, to);
					L.l2(from, to);
					final int positionBeforeSeekMs = mContentPositionBeforeSeek * 1000;
					int seekFromPosition = from;
					if (positionBeforeSeekMs >= 0 && Math.abs(positionBeforeSeekMs - from) > 3000) {
						L.l4("wrong from position", from, positionBeforeSeekMs);
						seekFromPosition = positionBeforeSeekMs;
					}
					mSeekPositionDelta += (to - seekFromPosition);
					final long currentTime = System.currentTimeMillis();
					final long elapsedTime = mStopWatch.getElapsedTime(currentTime);
					final long delta = to - mSeekPositionDelta - mStartPositionDelta - elapsedTime;
					if(Math.abs(delta) <= 3000L){
						L.l5("positions delta after seek", delta, mSeekPositionDelta, mStartPositionDelta, elapsedTime, from, to, seekFromPosition, positionBeforeSeekMs, mContentPositionBeforeSeek);
						mStopWatch.addCorrection(delta, currentTime);
					} else {
						L.l7("precise correction failed ", delta, mSeekPositionDelta);
						mSeekPositionDelta += delta;
						final String wrongPositionAfterSeekmessage = Arrays.toString(new Object[]{"wrong position after seek ", delta, mSeekPositionDelta, mStartPositionDelta, elapsedTime, from, to, seekFromPosition, positionBeforeSeekMs, mContentPositionBeforeSeek});
						L.l3(wrongPositionAfterSeekmessage);
						if (!mMediaPlayer.isNativeMediaPlayer()) {
							Assert.assertFalse(wrongPositionAfterSeekmessage, true);
						}
					}
					// The target becomes both the pre-seek second and the last landing second,
					// then the stopwatch pauses and the buffering clock starts so the next
					// buffering end is reported as seek buffering.
					mContentPositionBeforeSeek = mStartSeekToTime = to / 1000;

					mStopWatch.pause();
					L.l3("pause stopwatch", mStopWatch);
					setWaitingForSeek(true);
					setStartBufferingTime();

					final ControllerListener controllerListener = mControllerListener;
					if (controllerListener != null) {
						controllerListener.onSeek(seekFromPosition, to, fromDrag);
					}
					int duration = mMediaPlayer.getDuration();
					// A target within the last 5 s of a known duration ends the viewing at once;
					// duration here is in milliseconds from the player, -1 meaning unknown.
					if (to > duration - 5000 && duration != -1) {
						L.l4("ending after seek", duration, to, duration - to);
						setContentPosition(mContentPositionBeforeSeek);
						onWatchEnd(true);
					}
				});
			}
		};
	}

	private volatile MediaPlayerProxy.OnStartPreparingListener mOnStartPreparingListener;

	@NonNull
	private MediaPlayerProxy.OnStartPreparingListener createOnStartPreparingListener() {
		return new MediaPlayerProxy.OnStartPreparingListener() {
			@Override
			public void onStartPreparing(@NonNull final MediaPlayerProxy mp, final int token) {
				L.l2();
				final MediaPlayerProxy.OnStartPreparingListener lock = this;
				enque(() -> {
					if (lock != mOnStartPreparingListener) return;
					if (isVigoAvailable(token)) {
						VigoPlaybackSession oldSession = mVigoPlaybackSession;
						mVigoPlaybackSession = newVigoPlaybackSession(mp);
						final VigoPlaybackSession newSession = mVigoPlaybackSession;
						if (oldSession != null) {
							oldSession.stop();
						}
						newSession.startBuffering();
					} else {
						stopVigoPlaybackSession();
					}
				});
			}
		};
	}

	private volatile MediaPlayerProxy.OnPreparedListener mOnPreparedListener;

	@NonNull
	private MediaPlayerProxy.OnPreparedListener createOnPreparedListener() {
		return new MediaPlayerProxy.OnPreparedListener() {
			@Override
			public void onPrepared(@NonNull final MediaPlayerProxy mp, final int token) {
				L.l2();
				final MediaPlayerProxy.OnPreparedListener lock = this;
				enque(() -> {
					if (lock != mOnPreparedListener) return;
					if (isVigoAvailable(token)) {
						getVigoPlaybackSession(mp).endBuffering();
					} else {
						stopVigoPlaybackSession();
					}
				});
			}
		};
	}

	private volatile MediaPlayerProxy.OnVideoSizeUpdateListener mOnVideoSizeUpdateListener;

	private volatile MediaPlayerProxy.OnBufferingUpdateListener mOnBufferingUpdateListener;

	@NonNull
	private MediaPlayerProxy.OnBufferingUpdateListener createOnBufferingUpdateListener() {
		return new MediaPlayerProxy.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(final int token, final int percent, final SessionStage sessionStage, final boolean fromPrepared) {
				L.l8(percent, sessionStage, fromPrepared);
				final MediaPlayerProxy.OnBufferingUpdateListener lock = this;
				enque(() -> {
					if (lock != mOnBufferingUpdateListener) return;
					if (isVigoAvailable(token)) {
						final VigoPlaybackSession session = mVigoPlaybackSession;
						if (session != null) {
							session.setBufferPercentage(percent);
						}
					}
				});
			}
		};
	}

	private volatile MediaPlayerProxy.OnCompletionListener mOnCompletionListener;

	@NonNull
	private MediaPlayerProxy.OnCompletionListener createOnCompletionListener() {
		return new MediaPlayerProxy.OnCompletionListener() {
			@Override
			public void onCompletion(@NonNull final MediaPlayerProxy mp, final int token) {
				L.l2();
				final MediaPlayerProxy.OnCompletionListener lock = this;
				enque(() -> {
					if (lock != mOnCompletionListener) return;
					mStopWatch.pause();
					L.l3("pause stopwatch", mStopWatch);
					// reset attempt count
					mPlayAttemptCount = 0;
					mLastErrorTime = -1;
					L.d("current thread = ", Thread.currentThread().getName());
					switch (mSessionStage) {
						case POSTROLL:
							onWatchEnd(true);
							break;
						case CONTENT:
							final AdvBlock postroll = mPostroll;
							if (canSwitchToPlayAdv(postroll)) {
								postroll.setType(AdvBlockType.POSTROLL);
								pauseContentAndStartAdvBlock(mMediaPlayer.getCurrentPosition() / 1000, postroll);
							} else if (canFinishPlayback()) {
								onWatchEnd(true);
							} else {
								// content prematurely completed
								final int durationSec = mMediaPlayer.getDuration() / 1000;
								// If the last start or seek landed in the final 10 s, the restart
								// goes to 10 s before the end, otherwise to the last known second.
								// Example: duration 3600 and a seek to 3595 give 3595 > 3590, so
								// play resumes at 3590 s; a redirect error is reported for
								// statistics.
								int positionMs = (mStartSeekToTime > durationSec - 10)
										? (durationSec - 10) * 1000
										: mCurrentPlayingSec * 1000;
								L.l4("onCompletion fired when not complete", positionMs, mStartSeekToTime, durationSec);
								saveContentStoppedPosition(mMediaPlayer.getCurrentPosition());
								playContentInner(false, mMediaFile, mVideoUrl, mSubtitlesFile, positionMs / 1000, 0);
								sendErrorForStatistic(mRpcContext, mVideoUrl, PlayerError.TYPE_REDIRECT.Text, 0);
							}
							break;
						default:
							break;
					}
				});
			}
		};
	}

	volatile MediaPlayerProxy.OnErrorListener mOnErrorListener;

	/**
	 * Forwards a playback problem to the registered listener, if any.
	 */
	final void onPlaybackProblem(PlaybackProblems playbackProblems) {
		final PlaybackProblemsListener playbackProblemsListener = mPlaybackProblemsListener;
		if (playbackProblemsListener != null) {
			playbackProblemsListener.onPlaybackProblem(playbackProblems);
		}
	}

	private volatile MediaPlayerProxy.BufferingListener mBufferingListener;

	@NonNull
	private MediaPlayerProxy.BufferingListener createBufferingListener() {
		return new MediaPlayerProxy.BufferingListener() {
			@Override
			public void onBufferingStart(@NonNull final MediaPlayerProxy mp, final int token) {
				L.l2();
				final MediaPlayerProxy.BufferingListener lock = this;
				enque(() -> {
					if (lock != mBufferingListener) return;
					final PlaybackWatcher playbackWatcher = mPlaybackWatcher;
					// If player is not destroyed and content is on
					if (playbackWatcher != null && !isDestroyed() && mSessionStage.isContentStage()) {
						// Pass signal to playback watcher
						playbackWatcher.fireBufferingStart();
					}
					if (isVigoAvailable(token)) {
						getVigoPlaybackSession(mp).startBuffering();
					} else {
						stopVigoPlaybackSession();
					}
				});
			}

			@Override
			public void onBufferingEnd(@NonNull final MediaPlayerProxy mp, final int token) {
				L.l2();
				final MediaPlayerProxy.BufferingListener lock = this;
				enque(() -> {
					if (lock != mBufferingListener) return;
					final PlaybackWatcher playbackWatcher = mPlaybackWatcher;
					// If player is not destroyed and content is on
					if (playbackWatcher != null && !isDestroyed() && mSessionStage.isContentStage()) {
						mEndBufferingTime = System.currentTimeMillis();
						// Pass signal to playback watcher
						playbackWatcher.fireBufferingEnd();
					}
					if (isVigoAvailable(token)) {
						getVigoPlaybackSession(mp).endBuffering();
					} else {
						stopVigoPlaybackSession();
					}
				});
			}
		};
	}

	private volatile MediaPlayerProxy.PlaybackListener mProxyPlaybackListener;
	@NonNull
	private MediaPlayerProxy.PlaybackListener createProxyPlaybackListener() {
		return new MediaPlayerProxy.PlaybackListener() {
			@Override
			public void onPlay(@NonNull final MediaPlayerProxy mp, final int token, final int playedSeconds, final int maxStatisticsSeconds) {
				L.l2(playedSeconds);
				final MediaPlayerProxy.PlaybackListener lock = this;
				enque(() -> {
					if (lock != mProxyPlaybackListener) return;
					setIsPaused(false);
					if (isVigoAvailable(token)) {
						getVigoPlaybackSession(mp).play(playedSeconds);
					} else {
						stopVigoPlaybackSession();
					}
					final MediaPlayerProxy.PlaybackListener playbackListener = mPlaybackListener;
					if (playbackListener != null) playbackListener.onPlay(mp, token, playedSeconds, maxStatisticsSeconds);
				});
			}

			@Override
			public void onPause(@NonNull final MediaPlayerProxy mp, final int token, final int playedSeconds) {
				L.l2(playedSeconds);
				final MediaPlayerProxy.PlaybackListener lock = this;
				enque(() -> {
					if (lock != mProxyPlaybackListener) return;
					// Runs only while content plays unpaused, so the pauseInner it triggers sets
					// the flag and later pause callbacks do not repeat it.
					if (isPlayingContent()) pauseInner(); // sync paused state with media player
					if (isVigoAvailable(token)) {
						getVigoPlaybackSession(mp).pause(playedSeconds);
					} else {
						stopVigoPlaybackSession();
					}
					final MediaPlayerProxy.PlaybackListener playbackListener = mPlaybackListener;
					if (playbackListener != null) playbackListener.onPause(mp, token, playedSeconds);
				});
			}

			@Override
			public void onResume(@NonNull final MediaPlayerProxy mp, final int token, final int playedSeconds) {
				L.l2(playedSeconds);
				final MediaPlayerProxy.PlaybackListener lock = this;
				enque(() -> {
					if (lock != mProxyPlaybackListener) return;
					if (isPaused()) resumeInner(); // sync paused state with media player
					if (isVigoAvailable(token)) {
						getVigoPlaybackSession(mp).resume();
					} else {
						stopVigoPlaybackSession();
					}
					final MediaPlayerProxy.PlaybackListener playbackListener = mPlaybackListener;
					if (playbackListener != null) playbackListener.onResume(mp, token, playedSeconds);
				});
			}

			@Override
			public void onStop(@NonNull final MediaPlayerProxy mp, final int token, final int playedSeconds, final boolean finished) {
				L.l2(playedSeconds, finished);
				final MediaPlayerProxy.PlaybackListener lock = this;
				enque(() -> {
					if (lock != mProxyPlaybackListener) return;
					if (isVigoAvailable(token)) {
						stopVigoPlaybackSession(playedSeconds);
					} else {
						stopVigoPlaybackSession();
					}
					final MediaPlayerProxy.PlaybackListener playbackListener = mPlaybackListener;
					// A stop from a previous token is kept from the external listener so an old
					// player's stop is not reported as the current one's.
					if (playbackListener != null && token == mToken) playbackListener.onStop(mp, token, playedSeconds, finished);
				});
			}
		};
	}

	private volatile MediaPlayerProxy.SeekListener mSeekListener;

	@NonNull
	private MediaPlayerProxy.SeekListener createSeekListener() {
		return new MediaPlayerProxy.SeekListener() {
			@Override
			public void onSeekStart(@NonNull final MediaPlayerProxy mp, final int token, final int fromPosition) {
				L.l2(fromPosition);
				final MediaPlayerProxy.SeekListener lock = this;
				enque(() -> {
					if (lock != mSeekListener) return;
					if (isVigoAvailable(token)) {
						getVigoPlaybackSession(mp).seekTo(fromPosition);
					} else {
						stopVigoPlaybackSession();
					}
				});
			}

			@Override
			public void onSeekComplete(@NonNull final MediaPlayerProxy mp, final int token, final int posTo) {
				// Read on the callback thread before queuing, so the listener present at
				// completion time is the one notified.
				final ControllerListener listener = mControllerListener;
				L.l2(posTo);
				final MediaPlayerProxy.SeekListener lock = this;
				enque(() -> {
					if (lock != mSeekListener) return;
					int position = mp.getCurrentPosition();
					final int videoDuration = mVideoFull.duration;
					// The metadata duration in seconds wins; while it is 0 the player's duration
					// converted to seconds is used.
					int duration = videoDuration == 0 ? mp.getDuration() / 1000 : videoDuration;
					final long currentTime = System.currentTimeMillis();
					correctStopWatch(position, currentTime);
					if (listener != null) {
						listener.onSeekCompleted();
					}

					mStatistics.sendWatchHistory(mRpcContext, mVideo, mStopWatch.getElapsedTimeSecs(currentTime), duration, position / 1000);
				});
			}
		};
	}

	/**
	 * All start variants assert the stopwatch is stopped and pass a position in seconds to
	 * startInner on the handler thread.
	 */
	public void start() {
		L.l2();
		enque(() -> {
			Assert.assertFalse(mStopWatch.toString(), mStopWatch.isRunning());
			startInner(false, null, null, null, getContentPosition());
		});
	}

	/**
	 * mPositionStopped is in milliseconds; its unset value -1 divides to 0 with integer
	 * truncation, so this starts from the beginning when nothing was saved.
	 */
	public void startFromStoppedPosition() {
		L.l2(mPositionStopped / 1000);
		enque(() -> {
			Assert.assertFalse(mStopWatch.isRunning());
			startInner(false, null, null, null, mPositionStopped / 1000);
		});
	}

	public void start(final int position) {
		L.l2(position);
		enque(() -> {
			Assert.assertFalse(mStopWatch.isRunning());
			startInner(false, null, null, null, position);
		});
	}

	public void start(final MediaFile mediaFile, final VideoUrl videoUrl, final SubtitlesFile subtitlesFile, final int position) {
		L.l2(mediaFile, videoUrl, subtitlesFile, position);
		enque(() -> {
			Assert.assertFalse(mStopWatch.isRunning());
			startInner(true, mediaFile, videoUrl, subtitlesFile, position);
		});
	}

	/**
	 * Starts paused only if the session is paused now and the caller asks for it.
	 */
	public void startFromStoppedPosition(final MediaFile mediaFile,
										 final VideoUrl videoUrl,
										 final SubtitlesFile subtitlesFile,
										 final boolean startPaused) {
		L.l2(mediaFile, videoUrl, subtitlesFile, (mPositionStopped / 1000));
		enque(() -> {
			Assert.assertFalse(mStopWatch.isRunning());
			mNeedToStartPaused = isPaused() && startPaused;
			startInner(true, mediaFile, videoUrl, subtitlesFile, (mPositionStopped / 1000));
		});
	}

	/**
	 * Does nothing without a PlaybackWatcher. All blocks are started with this as finish listener,
	 * then one of three paths runs: an interrupted ad block resumes at its time; a preroll not yet
	 * started plays first when starting from 0 or continuing (content follows via
	 * finishBlockInner); otherwise a new token is taken and content plays.
	 */
	private void startInner(boolean needSetSource,
							final MediaFile mediaFile,
							final VideoUrl videoUrl,
							final SubtitlesFile subtitlesFile,
							final int position) {
		L.l2(needSetSource, mediaFile, videoUrl, subtitlesFile, position);
		final PlaybackWatcher playbackWatcher = mPlaybackWatcher;
		if (playbackWatcher == null) {
			return;
		}
		playbackWatcher.start();
		final AdvBlock preroll = mPreroll;
		startAdvBlocks(preroll);
		startAdvBlocks(mMidrolls);
		startAdvBlocks(mPauserolls);
		startAdvBlocks(mPostroll);
		startAdvBlocks(mCurrentAdvBlock);
		if (needSetSource) {
			DeviceParametersLogger.INSTANCE.setLastContentFormat(videoUrl.contentFormat);
		}
		initListeners();

		final AdvBlock currentAdvBlock = mCurrentAdvBlock;
		if (mSessionStage.isAdvStage() && currentAdvBlock != null) { // если уже текущий показ рекламы был остановлен
			currentAdvBlock.start(this, currentAdvBlock.getCurrentTime());
		} else if (preroll != null && !preroll.isStarted() && (position == 0 || mContinueWatch)) { // start show film
			if (needSetSource) {
				mMediaFile = mediaFile;
				mVideoUrl = videoUrl;
				mSubtitlesFile = subtitlesFile;
			}
			setContentPosition(position);
			setCurrentAdvBlock(preroll);
			preroll.start(this, 0);
		} else { // continue show film
			mToken++;
			playContentInner(needSetSource, mediaFile, videoUrl, subtitlesFile, position, 0);
		}
	}

	/**
	 * Varargs lets a single block or a whole array be passed; a null array or null entry is
	 * skipped.
	 */
	private void startAdvBlocks(AdvBlock... advBlocks) {
		L.l3();
		if (advBlocks != null) {
			for (AdvBlock advBlock : advBlocks) {
				if (advBlock != null) {
					advBlock.setOnFinishListener(this);
					advBlock.start();
				}
			}
		}
	}

	private static void stopAdvBlocks(AdvBlock... advBlocks) {
		L.l3();
		if (advBlocks != null) {
			for (AdvBlock advBlock : advBlocks) {
				if (advBlock != null) {
					advBlock.setOnFinishListener(null);
					advBlock.stop();
				}
			}
		}
	}

	/**
	 * Stops every block and removes this as their finish listener, so their finish callbacks no
	 * longer reach the session.
	 */
	private void stopAdvs() {
		L.l3();
		stopAdvBlocks(mPreroll);
		stopAdvBlocks(mMidrolls);
		stopAdvBlocks(mPauserolls);
		stopAdvBlocks(mPostroll);
	}

	/**
	 * Called only from destroy, after stopAdvs.
	 */
	private void destroyAdvs() {
		L.l3();
		final AdvBlock preroll = mPreroll;
		if (preroll != null) preroll.destroy();
		destroyAdvBlocks(mMidrolls);
		destroyAdvBlocks(mPauserolls);
		final AdvBlock postroll = mPostroll;
		if (postroll != null) postroll.destroy();
	}

	private static void destroyAdvBlocks(AdvBlock[] advBlocks) {
		if (advBlocks != null) {
			for (AdvBlock advBlock : advBlocks) {
				if (advBlock != null) {
					advBlock.destroy();
				}
			}
		}
	}

	/**
	 * Stops all blocks; if an ad stage is on, the current ad is completed as a user skip and its
	 * block finished through the stage map, which restarts content. Dropping the block references
	 * afterwards means later ticks and starts never schedule ads again.
	 */
	public void cancelAdvs() {
		L.l2();
		enque(() -> {
			stopAdvs();
			if (mSessionStage.isAdvStage()) {
				skipCurrentAdv();
				final AdvBlockType type = STAGE_TO_BLOCK_TYPE_MAP.get(mSessionStage.ordinal(), null);
				if (type != null) {
					finishBlockInner(type);
				}
			}
			mPreroll = null;
			mMidrolls = null;
			mPauserolls = null;
			mPostroll = null;
		});
	}

	/**
	 * The position is saved in milliseconds, which counts only in the content stage, and becomes
	 * the content second only when no ad block is current. Listeners are removed before the player
	 * is reset, so callbacks fired during teardown are ignored.
	 */
	public void stop() {
		L.l2();
		enque(() -> {
			final PlaybackWatcher playbackWatcher = mPlaybackWatcher;
			if (playbackWatcher != null) {
				playbackWatcher.stop();
			}
			int position = mMediaPlayer.getCurrentPosition();
			saveContentStoppedPosition(position);
			mStopWatch.pause();
			L.l3("pause stopwatch", mStopWatch);
			if (mCurrentAdvBlock == null) {
				setContentPosition(position / 1000);
			}

			deInitListeners();
			mMediaPlayer.resetMediaAdapter();
			mMediaPlayer.deInit();
			stopAdvs();
			setWaitingForSeek(false);
			setWaitingForStart(false);

		});
	}

	/**
	 * Outside content nothing is stored; the stopwatch is only asserted to be paused.
	 */
	final void saveContentStoppedPosition(int positionMs) {
		if (mSessionStage.isContentStage()) {
			mPositionStopped = positionMs;
		} else {
			Assert.assertFalse(mStopWatch.toString(), mStopWatch.isRunning());
		}
	}

	/**
	 * The start of content is announced once for a continued viewing and for every play from
	 * position 0.
	 */
	private void playContentInner(boolean needSetSource,
								  final MediaFile mediaFile,
								  final VideoUrl videoUrl,
								  final SubtitlesFile subtitles,
								  final int position, int attemptNumber) {
		L.l2(needSetSource, mediaFile, videoUrl, subtitles, position);
		if (mContinueWatch || position == 0) {
			// если смотрим продолжение (position != 0) - оповещаем только по первой загрузке
			mContinueWatch = false;
			final ControllerListener controllerListener = mControllerListener;
			if (controllerListener != null) {
				controllerListener.notifyStartContent();
			}
		}
		playContentInnerNotNotify(needSetSource, mediaFile, videoUrl, subtitles, position, attemptNumber);
	}

	/**
	 * Installs fresh listeners, sets the content stage and source, realigns the stopwatch offsets,
	 * resets error state, tells the watcher where play starts and calls play with a position in
	 * milliseconds.
	 */
	final void playContentInnerNotNotify(boolean needSetSource,
										 final MediaFile mediaFile,
										 final VideoUrl videoUrl,
										 final SubtitlesFile subtitles,
										 final int position, final int attemptNumber) {
		L.l2(needSetSource, mediaFile, videoUrl, subtitles, position);
		setCurrentAdvBlock(null);

		initListeners();

		setStage(SessionStage.CONTENT, null);
		if (needSetSource) {
			mMediaFile = mediaFile;
			mVideoUrl = videoUrl;
			mSubtitlesFile = subtitles;
		}

		L.l2("positions before", position, mStartPositionDelta, mPositionStopped);
		// Example: started at 0 (delta 0), stopped at 42750 ms and restarted at 42 s: posMs 42000,
		// so the stopwatch gets -750 ms; the stopped time truncated to 42000 gives a start delta
		// of 42000 - (42000 - 0) = 0, keeping position minus offsets equal to watch time. A gap of
		// 3 s or more skips the stopwatch step.
		final int deltaWas = mStartPositionDelta;
		final int posMs = position * 1000;
		mStartPositionDelta = posMs;
		final int stopped = mPositionStopped;
		mPositionStopped = -1;
		if (stopped != -1) {
			final int delta = posMs - stopped;
			if (Math.abs(delta) < 3000) {
				final long currentTime = System.currentTimeMillis();
				L.l3("correct stopwatch1", delta, mStopWatch.getElapsedTime(currentTime), posMs);
				mStopWatch.addCorrection(delta, currentTime);
				L.l3("correct stopwatch2", delta, mStopWatch.getElapsedTime(currentTime), posMs);
			}
			final int stoppedS = stopped / 1000;
			final int stoppedMs = stoppedS * 1000;
			mStartPositionDelta -= (stoppedMs - deltaWas);
		}
		L.l2("positions after", position, mStartPositionDelta, mPositionStopped);

		setContentPosition(position);

		L.dTag("Back", "Time: ", mCurrentPlayingSec);

		L.d(
				"Play film url: ",
				(mVideoUrl != null ? "\"" + mVideoUrl.url + "\"" : "(null)"),
				(subtitles != null) ? (" with subtitles: \"" + subtitles.url + "\"") : " without subtitles");

		// A URL that is neither a network URL nor a local file is reported as an invalid link;
		// play still goes ahead.
		if (mVideoUrl != null && !URLUtil.isNetworkUrl(mVideoUrl.url) && !mVideoUrl.isLocal()) {
			mStatistics.sendVideoLinkNotValid(mVideoFull);
		}
		mPlayAttemptCount = attemptNumber;
		mLastErrorTime = -1;
		mPositionOnStartBuffering = posMs;
		final PlaybackWatcher playbackWatcher = mPlaybackWatcher;
		if (playbackWatcher != null) {
			if (playbackWatcher.isPaused()) {
				playbackWatcher.resume();
			}
			playbackWatcher.handleSeek(posMs);
		}
		play(posMs, this);
	}

	/**
	 * Restarts timed text with the new file, or with null to clear subtitles.
	 */
	public void setSubtitlesFile(final SubtitlesFile file) {
		L.l2(file);
		enque(() -> {
			L.d(
					((file != null) ? "Set subtitles: \"" + file.url + "\" " : "Reset subtitles ")
							+ " for film url: ",
					(mVideoUrl != null ? "\"" + mVideoUrl.url + "\"" : "(null)"));
			mSubtitlesFile = file;
			if (mTimedTextController != null) {
				mTimedTextController.start(file);
			}
		});
	}

	public void setCreditsBeginTime(int time) {
		L.l2(time);
		enque(() -> {
			L.d("Set credits start time: \"" + time);
			mCreditsBeginTime = time;
		});
	}

	/**
	 * Clears the completed-before-end flag for the new run and reports the start with whether
	 * playback is remote.
	 */
	protected void play(int position, MediaAdapterController.OnLoadListener listener) {
		L.l2(position, listener);
		playInner(position, listener);
		mIsPlaybackCompletedBeforeEnd = false;
		final OnPlaybackStartedListener onPlaybackStartedListener = mOnPlaybackStartedListener;
		if (onPlaybackStartedListener != null) {
			onPlaybackStartedListener.onPlaybackStarted(isRemotePlaybackStarted());
		}
	}

	/**
	 * Position is in milliseconds. The buffering clock and waiting-for-start flag are set before
	 * the player starts, so the first buffering end counts as start loading time; trailers pass
	 * their trailer id instead of the video id.
	 */
	private void playInner(int position, MediaAdapterController.OnLoadListener listener) {
		L.l2(position, listener);
		mCurrentPlayingSec = mStartSeekToTime = position / 1000;
		setStartBufferingTime();
		setWaitingForStart(true);
		mMediaPlayer.play(mToken, mAppData, mRpcContext.session,
				isTrailer() ? mTrailerId : mVideo.id,
				mMediaFile, mVideoUrl, mTitle, mPosterUrl, mThumbUrl, false, mVideoFull.duration,
				position, listener, mNeedToStartPaused);
		mNeedToStartPaused = false;

		if (mTimedTextController != null) {
			mTimedTextController.start(mSubtitlesFile);
		}

		if (mSessionStage.isContentStage() && mStopWatch.isRunning()) {
			L.e("StopWatch running in 'playInner()' ", mStopWatch.toString());
		}
	}

	private void setWaitingForStart(boolean waitingForStart) {
		L.l3(waitingForStart);
		mWaitingForStart = waitingForStart;
	}

	@Override
	public void onPlaybackStateChanged(final PlaybackInfoProvider.PlaybackState playbackState, boolean throughCast) {
		L.l3(playbackState, throughCast);
		enque(() -> {
			if (mWaitingForStart && playbackState == PlaybackInfoProvider.PlaybackState.PREPARED && mSessionStage.isContentStage()) {
				mStarted = true;
			}
		});
	}

	/**
	 * Example: start 1000, end unset and now 3500 give 2500; both timestamps are reset so the same
	 * buffering is not counted twice.
	 */
	private long consumeBufferingTime() {
		final long endTime = (mEndBufferingTime == -1) ? System.currentTimeMillis() : mEndBufferingTime;
		final long result = endTime - mStartBufferingTime;
		mStartBufferingTime = -1;
		mEndBufferingTime = -1;
		L.l3(result);
		return result;
	}

	private boolean isBufferingTimeConsumed() {
		return mStartBufferingTime == -1;
	}

	/**
	 * Only for content playing with a known duration and a position before the end. Without a
	 * credits mark the screen shows in the final second (position 3599 of 3600); with one it shows
	 * past the mark unless a postroll exists and is empty.
	 */
	private boolean needShowEndScreen(int positionMs, SessionStage sessionStage) {
		boolean needShowEndScreen = false;
		if (sessionStage.isContentStage() && mMediaPlayer.isPlaying()) {
			int position = positionMs / 1000;
			int duration = mMediaPlayer.getDuration() / 1000;
			if (mVideoFull != null && duration > 0 && position < duration) {
				final int creditsBeginTime = mCreditsBeginTime;
				if (creditsBeginTime == 0) {
					needShowEndScreen = (position >= duration - 1);
				} else if (position > creditsBeginTime) {
					final AdvBlock postroll = mPostroll;
					if (postroll == null || !postroll.isEmpty()) {
						needShowEndScreen = true;
					}
				}
			}
		}
		return needShowEndScreen;
	}

	// returns true if position must be consumed by correctStopWatch() method else returns false
	private boolean correctStopWatch(final int position, final long currentTime) {
		if (!mStopWatch.isRunning()) {
			L.l7("stopwatch is not running");
			return true;
		}
		// корректируем показатель времени просмотра фильма
		final long stopWatchElapsedTime = mStopWatch.getElapsedTime(currentTime);
		// На сколько миллисекунд реальное время просмотра расходится с показателем
		// положения ползунка на шкале времени.
		final long timelineElapsedTimeDelta = (position - mSeekPositionDelta - mStartPositionDelta) - stopWatchElapsedTime;
		if (Math.abs(timelineElapsedTimeDelta) < 3000) {
			mStopWatch.addCorrection(timelineElapsedTimeDelta, currentTime);
			final long stopWatchElapsedTime2 = mStopWatch.getElapsedTime(currentTime);
			L.l8("correct stopwatch", (position - stopWatchElapsedTime2), stopWatchElapsedTime2,
					position, mSeekPositionDelta, mStartPositionDelta, timelineElapsedTimeDelta);
			return true;
		} else {
			final int mpPos = mMediaPlayer.getCurrentPosition();
			if (Math.abs(mpPos - position) > 3000) {
				// seeking
				L.l3("miss position due to seeking (currentPosition, position)", mpPos, position);
				return true;
			}
			L.l3("stopwatch (delta, elapsed, position)", timelineElapsedTimeDelta, mStopWatch.getElapsedTime(currentTime), position,
					mSeekPositionDelta, mStartPositionDelta);
			L.l7("precise correction failed ", timelineElapsedTimeDelta, mSeekPositionDelta);
			mSeekPositionDelta += timelineElapsedTimeDelta;
			if (mMediaPlayer.isNativeMediaPlayer()) {
				return true;
			}
			if (!isRemotePlaybackStarted()) {
				Assert.assertFalse("failed to precisely adjust statistics elapsed time: " + "position=" + position +
						" delta=" + timelineElapsedTimeDelta + " seekDelta=" + mSeekPositionDelta + " startDelta=" + mStartPositionDelta, true);
			}
		}
		return false;
	}

	@Override
	public void onTick(final boolean isPreparing, final int positionDelta, final boolean startBuffering, final boolean endBuffering, final int positionMs) {
		L.l8(isPreparing);
		enque(() -> {
			int position = positionMs / 1000;
			final long currentTime = System.currentTimeMillis();
			L.l8(mSessionStage, mStopWatch.isRunning(), isPreparing, positionDelta, startBuffering, endBuffering, positionMs);
			final int elapsedSeconds = mStopWatch.getElapsedTimeSecs(currentTime);
			if (mSessionStage.isContentStage() && positionMs != -1) {
				if (!isPreparing && !mWaitingForSeek && !mWaitingForStart && positionDelta >= 450) {
					setContentPosition(positionMs / 1000);
				} else {
					L.l5("buffering content", startBuffering, endBuffering, positionDelta, positionMs, mWaitingForSeek, mWaitingForStart);
				}

				if (Math.abs(positionDelta) < 3000) {
					final boolean corrected = correctStopWatch(positionMs, currentTime);
					// When exact correction failed and no buffering is pending, a small step is
					// applied as positionDelta - 500: a delta of 300 gives -200 ms.
					if (!corrected && mPositionOnStartBuffering == -1 && mStopWatch.isRunning() && Math.abs(positionDelta) < 450) {
						final int correction = positionDelta - 500;
						L.l3("correct stopwatch1", correction, mStopWatch.getElapsedTime(currentTime), positionMs);
						mStopWatch.addCorrection(correction, currentTime);
						L.l3("correct stopwatch2", correction, mStopWatch.getElapsedTime(currentTime), positionMs);
					}
					// Less than 450 ms of progress with a buffering flag, outside start or seek,
					// pauses the stopwatch and starts the buffering clock at this position.
					if (startBuffering && !mWaitingForSeek && !mWaitingForStart && positionDelta < 450) {
						mStopWatch.pause();
						L.l3("pause stopwatch", mStopWatch);
						L.l2("start buffering (posDelta, bufOrPrep, startBuf, stopBuf)", positionDelta, isPreparing, startBuffering, endBuffering);
						mPositionOnStartBuffering = positionMs;
						setStartBufferingTime();
					}
					// Buffering ends on an explicit end, or when start or seek is pending and the
					// position moves over 450 ms outside preparation; it must also have a pending
					// clock during content play or a pending start or seek.
					if ((endBuffering || (!isPreparing && (mWaitingForSeek || mWaitingForStart) && positionDelta > 450)) &&
							((!isBufferingTimeConsumed() && isPlayingContent()) || mWaitingForSeek || mWaitingForStart)
							) {
						L.l2("stop buffering (posDelta, bufOrPrep, startBuf, stopBuf)", positionDelta, isPreparing, startBuffering, endBuffering);
						if (!mStopWatch.isRunning()) {
							mStopWatch.start(); // restore stopwatch if start buffering event doesnt send
							L.l3("start stopwatch", mStopWatch);
						}
						final long mpPositionOnStartBuffering = mPositionOnStartBuffering;
						mPositionOnStartBuffering = -1;
						// Calc position delta between start buffering and stop buffering positions.
						final long positionDeltaWhenBuffering = (mpPositionOnStartBuffering != -1) ? (positionMs - mpPositionOnStartBuffering) : 500;
						if (!correctStopWatch(positionMs, currentTime)) {
							L.l3("correct stopwatch1", positionDeltaWhenBuffering, mStopWatch.getElapsedTime(currentTime), positionMs);
							mStopWatch.addCorrection(positionDeltaWhenBuffering, currentTime);
							L.l3("correct stopwatch2", positionDeltaWhenBuffering, mStopWatch.getElapsedTime(currentTime), positionMs);
						}
						long bufferedTime = consumeBufferingTime();
						if (!mWaitingForSeek && !mWaitingForStart) {
							// Subtract duration of play over content during buffering from buffering duration.
							bufferedTime -= positionDeltaWhenBuffering;
						}
						endBufferingInner(position, elapsedSeconds, bufferedTime);
					}
				}
			}
			final ControllerListener controllerListener = mControllerListener;
			if (controllerListener != null)
				controllerListener.onTick(positionMs, mMediaPlayer.getDuration(), mSessionStage, needShowEndScreen(positionMs, mSessionStage));

			if (mSessionStage.isAdvStage()) {
				advStageTick(position);
			} else if (isPlayingContent() && !isPreparing) {
				contentStageTick(positionMs, elapsedSeconds, position);
			}
		});
	}

	/**
	 * Resets the error counter after a long quiet period, schedules the postroll at the credits
	 * mark and midrolls at their seconds, updates subtitles, learns the duration from the player
	 * if metadata lacks it, and sends watched and tick statistics.
	 */
	private void contentStageTick(int positionMs, int elapsedSeconds, int position) {
		L.l8(positionMs, position);
		// Reset attempt count period (if error had not occurred for too long):
		if (position > 0 && mLastErrorTime != -1 && System.currentTimeMillis() - mLastErrorTime > TIME_TO_FORGET_ERROR) {
			mPlayAttemptCount = 0;
			mLastErrorTime = -1;
		}

		loadAdv(position, mCreditsBeginTime, mPostroll);

		final AdvBlock[] midrolls = mMidrolls;
		final int[] timesSec = mVideoFull.midroll;

		if (timesSec != null && midrolls != null && timesSec.length == midrolls.length) {
			for (int i = 0; i < timesSec.length; i++) {
				loadAdv(position, timesSec[i], midrolls[i]);
			}
		}

		// обновляем субтитры по текущей позиции
		if (mTimedTextController != null) {
			mTimedTextController.onTick(false, -1, false, false, positionMs);
		}

		final int duration;
		if (mVideoFull.duration != 0) {
			duration = mVideoFull.duration;
		} else {
			duration = mMediaPlayer.getDuration() / 1000;
			mVideoFull.duration = duration;
		}
		// The watched event goes out only online, while the player is in STARTED, and once the
		// position reaches the video's watched-out mark.
		if (!isOffline() && isNeedSendVideoWatched() && mVideoFull.isWatchedOutMark(position)) {
			mStatistics.sendVideoWatched(mRpcContext, mVideo.id, isRemotePlaybackStarted(), elapsedSeconds, position, mVideoUrl.contentFormat, false);
			mTnsStatistics.sendVideoWatched(mRpcContext, mVideo.id, isRemotePlaybackStarted(), elapsedSeconds, position, mVideoUrl.contentFormat);
		}
		mStatistics.tick(mRpcContext, mVideoFull, mVideo, isRemotePlaybackStarted(), position, duration, isNeedSendVideoWatched(), mVideoUrl.contentFormat, isOffline(), elapsedSeconds);
		mTnsStatistics.tick(position);
	}

	/**
	 * A point of 0 or less disables the block, so no credits mark means no postroll scheduling.
	 * Inside the window before the point the block loads if it can; at the exact second it starts
	 * if ready, otherwise it is skipped for this tick.
	 */
	private void loadAdv(int position, int pointSecond, AdvBlock block) {
		if (pointSecond > 0 && block != null) {
			if (pointSecond - TIME_DELAY_TO_REQUEST_ADV_SEC < position && position < pointSecond) {
				if (block.canLoad()) {
					block.loadAdv();
				}
			} else if (position == pointSecond) {
				if (canSwitchToPlayAdv(block)) {
					pauseContentAndStartAdvBlock(position, block);
				} else {
					L.l4("can't start " + block);
				}
			}
		}
	}

	/**
	 * A block must be playable; during remote playback it must also be loaded already, while local
	 * playback accepts it either way. The first check only logs.
	 */
	private boolean canSwitchToPlayAdv(AdvBlock advBlock) {

		if (advBlock != null && advBlock.canPlay() && !advBlock.canPlayLoaded()) {
			if (isRemotePlaybackStarted()) {
				L.l4("skip adv playback, block not ready to play for cast");
			}
		}

		boolean result = advBlock != null && advBlock.canPlay() && (advBlock.canPlayLoaded() || // Если реклама Loaded, то независимо от того на сторне какого плеера мы находимся, играем рекламу.
				!isRemotePlaybackStarted()); // Если нет, то играем рекламу, если мы не находимся на сторне чокаста

		if (!result) {
			L.l4("skip adv playback, " + advBlock);
		}
		return result;
	}

	/**
	 * @return true - playing without buffering
	 */
	private boolean isNeedSendVideoWatched() {
		final PlaybackInfoProvider.PlaybackState playbackState = mMediaPlayer.getPlaybackState();
		return playbackState == PlaybackInfoProvider.PlaybackState.STARTED;
	}

	/**
	 * Trailers get no ad ticks; otherwise the current block receives the position in seconds.
	 */
	private void advStageTick(int position) {
		L.l8(position);
		Assert.assertFalse(mStopWatch.toString(), mStopWatch.isRunning());
		if (isTrailer()) {
			return;
		}

		final AdvBlock advBlock = mCurrentAdvBlock;
		if (advBlock != null) {
			advBlock.tick(position);
		}
	}

	/**
	 * The quality comes from the default quality setting, and the last flag tells Vigo whether
	 * quality was chosen instead of recommended.
	 */
	private VigoPlaybackSession newVigoPlaybackSession(final MediaPlayerProxy mp) {
		Assert.assertNotNull("mp == null : 4028818A54528A4B0154528E38B6000F", mp);
		return VigoManager.newSession(mAppData.versionInfo, mp, VigoQuality.fromQuality(ContentSettingsController.getDefaultQuality()), !mContentSettingsController.isQualityRecommended());
	}

	private VigoPlaybackSession getVigoPlaybackSession(final MediaPlayerProxy mp) {
		Assert.assertNotNull("mp == null : 4028818A54528A4B0154528E63230010", mp);
		if (mVigoPlaybackSession == null) {
			mVigoPlaybackSession = newVigoPlaybackSession(mp);
		}
		return mVigoPlaybackSession;
	}

	/**
	 * The field and the manager's last session are cleared before stopping, so events that follow
	 * create a fresh session. A negative position stops without one.
	 */
	private void stopVigoPlaybackSession(final int position) {
		final VigoPlaybackSession session = mVigoPlaybackSession;
		mVigoPlaybackSession = null;
		VigoManager.clearLastSession();
		if (session != null) {
			if (position >= 0) {
				session.stop(position);
			} else {
				session.stop();
			}
		}
	}

	private void stopVigoPlaybackSession() {
		stopVigoPlaybackSession(-1);
	}

	/**
	 * Sets the flag when more than 10 s are left, or when time is left after a start or seek into
	 * the last 10 s. Example: duration 3600 at 3580 leaves 20 s, returning false; at 3595 after a
	 * seek to 3000 it returns true.
	 */
	private boolean isComplete() {
		final int durationSec = mMediaPlayer.getDuration() / 1000;
		final int secondsLeft = durationSec - mCurrentPlayingSec;
		mIsPlaybackCompletedBeforeEnd = (secondsLeft > 10) || (secondsLeft > 0 && mStartSeekToTime > durationSec - 10);
		return !mIsPlaybackCompletedBeforeEnd;
	}

	@Override
	public void onAdvError(final AdvProblemContext.AdvErrorType errorType,
						   final String description,
						   final String advUrl,
						   final int advOrderId,
						   final int advVideoId,
						   final String advCreativeId) {
		L.l2(errorType, description, advUrl, advOrderId, advVideoId, advCreativeId);
		final Adv currentAdv = getCurrentAdv();
		enque(() -> {
			final OnAdvErrorListener onAdvErrorListener = mOnAdvErrorListener;
			if (onAdvErrorListener != null) onAdvErrorListener.onAdvError(description);

			final AdvProblemContext errorContext = new AdvProblemContext(mRpcContext.getAppVersion(isRemotePlaybackStarted()), advUrl, errorType, description)
					.setOrderId(advOrderId).setAdvVideoId(advVideoId).setCreativeId(advCreativeId)
					.setWatchId(mRpcContext.watchid).setContentId(mRpcContext.contentid).setSubsiteId(mRpcContext.actualSubsiteId);

			if (currentAdv != null) {
				if (advOrderId == 0) errorContext.setOrderId(currentAdv.order_id);
				if (advVideoId == 0) errorContext.setAdvVideoId(currentAdv.id);
				if (advCreativeId == null) errorContext.setCreativeId(currentAdv.adId);
			}
			mStatistics.sendAdvError(errorContext);
		});
	}

	/**
	 * A local video URL counts as offline playback.
	 */
	final boolean isOffline() {
		return mVideoUrl.isLocal();
	}

	/**
	 * True only for an exception error whose cause is ExoPlayer's unrecognized input format
	 * exception.
	 */
	static boolean isOfflineFileBadFormatError(final PlayerError playerError) {
		return playerError instanceof ExceptionPlayerError && ((ExceptionPlayerError) playerError).Exception.getCause() instanceof UnrecognizedInputFormatException;
	}

	/**
	 * Reports whether the last completion check found the playback ended early; the error argument
	 * does not affect the result.
	 */
	final boolean isPlaybackCompleteWithError(PlayerError error) {
		return mIsPlaybackCompletedBeforeEnd;
	}

	final void sendErrorForStatistic(RpcContext rpcContext, VideoUrl url, String errorText, int position) {
		mStatistics.sendError(rpcContext, mVideo, url.url, errorText, position, isRemotePlaybackStarted());
	}

	/**
	 * Uses the content second as watched length and corrects the stopwatch before reporting
	 * finish. Only a call with needNotifyController marks the session finished; with false,
	 * statistics and onFinish are sent and a later call can send them again.
	 */
	private void onWatchEnd(final boolean needNotifyController) {
		if (!mIsFinished) {  // to set end time only once
			final int duration = getContentPosition();
			final long currentTime = System.currentTimeMillis();
			correctStopWatch(duration * 1000, currentTime);
			mStatistics.sendVideoFinish(mRpcContext, mVideoFull, duration, mStopWatch.getElapsedTimeSecs(currentTime), isRemotePlaybackStarted());
			fireOnFinished();
			if (needNotifyController) {
				mIsFinished = true;
			}
		}
	}

	private void fireOnFinished() {
		final ControllerListener controllerListener = mControllerListener;
		if (controllerListener != null) {
			controllerListener.onFinish();
		}
	}

	@Override
	public void onFinishBlock(final AdvBlockType blockType, AdvBlock block) {
		L.l2(blockType);
		enque(() -> {
			if (block != mCurrentAdvBlock) return;
			finishBlockInner(blockType);
		});
	}

	/**
	 * Acts only outside content. A preroll starts content with a new token at the saved second;
	 * pause, mid and paused postrolls resume content. A final postroll resumes content unless
	 * within 5 s of the end, then reports the watch end, marking it finished only in that case.
	 */
	private void finishBlockInner(AdvBlockType blockType) {
		L.l2(mSessionStage);
		Assert.assertFalse(mStopWatch.toString(), mStopWatch.isRunning());

		if (!mSessionStage.isContentStage()) {
			mCurrentAdvBlockType = null;
			switch (blockType) {
				case PREROLL:
					mToken++;
					playContentInner(false, mMediaFile, mVideoUrl, mSubtitlesFile, mCurrentPlayingSec, 0);
					break;
				case PAUSEROLL:
				case MIDROLL:
				case POSTROLL_PAUSE:
					resumeAfterAdv();
					break;
				case POSTROLL:
					final boolean canFinishPlayback = canFinishPlayback();
					if (!canFinishPlayback) {
						resumeAfterAdv();
					}
					onWatchEnd(canFinishPlayback);
					break;
			}
		}
	}

	/**
	 * The stage is set to CONTENT first so performInnerResume takes its branch that reinstalls
	 * listeners and replays content.
	 */
	private void resumeAfterAdv() {
		setStage(SessionStage.CONTENT, null);
		performInnerResume(false, false);
	}

	/**
	 * True when 5 s or less remain by the metadata duration: 3600 at 3595 gives 5. While the
	 * duration is still 0, any non-negative position satisfies it.
	 */
	public boolean canFinishPlayback() {
		return (mVideoFull.duration - mCurrentPlayingSec) <= 5;
	}

	public void pause() {
		L.l2();
		enque(this::pauseInner);
	}

	/**
	 * Only flips the flag and asks the player; bookkeeping runs when the player reports the pause
	 * command.
	 */
	private void pauseInner() {
		L.l2();
		setIsPaused(true);
		mMediaPlayer.pause();
	}

	/**
	 * A system pause leaves the watcher and stopwatch running. In an ad stage an MRAID ad returns
	 * early and pause statistics go out only while the flag still says playing; in content the
	 * stopped position and current second are saved.
	 */
	private void onPause(boolean isSystem) {
		final PlaybackWatcher playbackWatcher = mPlaybackWatcher;
		if (playbackWatcher != null && !isSystem) {
			playbackWatcher.pause();
		}
		if (mSessionStage.isAdvStage()) {
			Assert.assertFalse(mStopWatch.toString(), mStopWatch.isRunning());
			if (pauseMraidAdv()) return;

			final Adv currentAdv = getCurrentAdv();
			if ((currentAdv != null) && currentAdv.advStatistics != null && !isPaused()) {
				currentAdv.advStatistics.sendAdvPaused(currentAdv);
			}
		}
		if (!isSystem) {
			mStopWatch.pause();
			L.l3("pause stopwatch", mStopWatch);
		}
		if (mSessionStage.isContentStage()) {
			saveContentStoppedPosition(mMediaPlayer.getCurrentPosition());
			setContentPosition(mMediaPlayer.getCurrentPosition() / 1000);
		}
		Assert.assertFalse(mStopWatch.toString(), mStopWatch.isRunning() && !isSystem);
	}

	/**
	 * The listener is told playing is the opposite of paused on every call, even when nothing
	 * changed.
	 */
	private void setIsPaused(boolean isPaused) {
		L.l3(mIsPaused, isPaused);
		mIsPaused = isPaused;
		final OnPlayStateChangedListener onPlayStateChangedListener = mOnPlayStateChangedListener;
		if (onPlayStateChangedListener != null) {
			onPlayStateChangedListener.onPlayStateChangedListener(!mIsPaused);
		}
	}

	/**
	 * False after destroy, in ad stages, while paused or while suspended.
	 */
	private boolean isPlayingContent() {
		return !isDestroyed() && mSessionStage.isContentStage() && !isPaused() && !mIsSuspended;
	}

	public boolean isPaused() {
		return mIsPaused;
	}

	/**
	 * Content and video ads are preparing while the player is IDLE or PREPARING; an MRAID ad is
	 * preparing until it has loaded; other cases give false.
	 */
	public boolean isPreparing() {
		final SessionStage sessionStage = getSessionStage();
		if (sessionStage.isContentStage()) {
			final PlaybackInfoProvider.PlaybackState playbackState = mMediaPlayer.getPlaybackState();
			return playbackState == PlaybackInfoProvider.PlaybackState.IDLE
					|| playbackState == PlaybackInfoProvider.PlaybackState.PREPARING;
		}
		if (sessionStage.isAdvStage() && mAdvType != null) {
			switch (mAdvType) {
				case VIDEO:
					final PlaybackInfoProvider.PlaybackState playbackState = mMediaPlayer.getPlaybackState();
					return playbackState == PlaybackInfoProvider.PlaybackState.IDLE
							|| playbackState == PlaybackInfoProvider.PlaybackState.PREPARING;
				case MRAID: {
					final Adv currentAdv = getCurrentAdv();
					return (currentAdv != null) && !currentAdv.mraidLoaded;
				}
				default:
					break;
			}
		}
		return false;
	}

	//====== OUT LISTENERS ======

	@Override
	public void onStartAdv(final AdvBlockType blockType, final Adv adv) {
		L.l2(blockType, adv);
		enque(() -> {
			Assert.assertFalse(mStopWatch.toString(), mStopWatch.isRunning());
			if (mStopWatch.isRunning()) {
				mStopWatch.pause();
				L.l3("pause stopwatch", mStopWatch);
			}
			if (isDestroyed()) return;
			final SessionStage sessionStage = BLOCK_TYPE_TO_STAGE_MAP.get(blockType.ordinal());
			if (sessionStage != null) {
				setStage(sessionStage, adv);
			} else {
				setStage(mSessionStage, adv);
			}
			final OnAdvStartListener onAdvStartListener = mOnAdvStartListener;
			if (onAdvStartListener != null) onAdvStartListener.onAdvStart(adv);

		});
		if (mCurrentAdvBlockType != blockType && blockType == AdvBlockType.PREROLL) {
			mCurrentAdvBlockType = blockType;
		}
	}

	//====== OUT LISTENERS END ======

	public boolean isMraid() {
		return mSessionStage.isAdvStage() && mAdvType == Adv.AdvType.MRAID;
	}

	/**
	 * Remote means the player adapter is playing on a cast device.
	 */
	private boolean isRemotePlaybackStarted() {
		return mMediaPlayer.isRemote();
	}

	/**
	 * Only for local files: realigns the stopwatch with the player position and sends watched
	 * statistics marked as offline.
	 */
	public void saveOfflineContentWatched() {
		enque(() -> {
			if (isOffline()) {
				final int positionMs = mMediaPlayer.getCurrentPosition();
				final int position = (int) (positionMs / 1000L);
				final long currentTime = System.currentTimeMillis();
				correctStopWatch(positionMs, currentTime);
				final int elapsedSeconds = mStopWatch.getElapsedTimeSecs(currentTime);
				mStatistics.sendVideoWatched(mRpcContext, mVideo.id, isRemotePlaybackStarted(), elapsedSeconds, position, mVideoUrl.contentFormat, true);
				mStatistics.sendVideoWatchedOffline(mRpcContext.actualAppVersion, mVideo.id, position);
			}
		});
	}

	public int getElapsedSeconds() {
		return mStopWatch.getElapsedTimeSecs(System.currentTimeMillis());
	}

	/**
	 * Calls the session makes towards the UI controller, all from the handler thread.
	 */
	public interface ControllerListener {
		/**
		 * @param start        starting point before the seek
		 * @param end          end point of the seek
		 * @param fromDragging true - if seeking started form seek bar
		 */
		void onSeek(int start, int end, boolean fromDragging);

		void onSeekCompleted();

		/**
		 * Receives the stage current when loading finished.
		 */
		void onLoad(SessionStage sessionState);

		/**
		 * Sent every tick with the position in milliseconds and the player duration.
		 */
		void onTick(int currentPosition, int duration, SessionStage sessionStage, boolean needShowEndScreen);

		void onFinish();

		/**
		 * Also sent with an unchanged stage, to refresh the ad shown.
		 */
		void onSessionStageChanged(SessionStage sessionStage, Adv adv);

		void notifyStartContent();
	}

	public interface MediaPlayerErrorListener {
		void onMediaPlayerError(PlayerError error);
	}

	public interface ReloadErrorListener {
		<E extends MediaFormat> void onVideoReloadFailed(int token,
														 VersionInfo versionInfo,
														 PlayerError error,
														 E currentMediaFormat,
														 PlaybackProblems playbackProblems);
	}

	public interface OfflineFileBadFormatErrorListener {
		void onOfflineFileBadFormatError(PlayerError playerError);
	}

	public interface OnAdvErrorListener {
		void onAdvError(String description);
	}

	public interface OnAdvEndedListener {
		void onAdvEnded(Adv emptyAdv);
	}

	public interface OnAdvStartListener {
		void onAdvStart(Adv currentAdv);
	}

	public interface OnPlaybackStartedListener {
		void onPlaybackStarted(boolean cast);
	}

	public interface ContentPositionListener {
		/**
		 * Смотреть mCurrentPlayingSec
		 */
		void onNewPositionSec(int currentPositionSec);
	}

	public interface OnPlayStateChangedListener {
		void onPlayStateChangedListener(boolean isPlaying);
	}

	public interface OnSingleEndBufferingListener {
		void onSingleBufferingEnd();
	}

	/**
	 * NONE is the state between stopping content and the ad block's first ad; it is neither an ad
	 * nor a content stage.
	 */
	public enum SessionStage {
		NONE,
		PREROLL,
		PAUSEROLL,
		MIDROLL,
		POSTROLL,
		CONTENT;

		public boolean isAdvStage() {
			switch (this) {
				case PREROLL:
				case PAUSEROLL:
				case MIDROLL:
				case POSTROLL:
					return true;
				default:
					return false;
			}
		}

		public boolean isContentStage() {
			return (this == CONTENT);
		}
	}
}
