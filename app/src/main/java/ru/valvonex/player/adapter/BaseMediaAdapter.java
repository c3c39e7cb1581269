/*
 * Base for media player adapters that moves control calls onto a dedicated handler thread and
 * reports playback events to registered listeners. Public calls such as init, start, seekTo,
 * pause, stop and destroy are posted through enque. init stores the content data and then runs
 * startInit, which goes through initInner, initPlayer, afterInitPlayer and prepareInner, where
 * optional DRM setup comes before the subclass's prepare. Subclasses report engine events through
 * the process* methods, which take mLock and pass them to notify* methods; those post listener
 * callbacks carrying the current content token. Start and seek requests that arrive before
 * preparation are held in mNeedToStartAfterPrepare and mPositionToSeekAfterPrepare and applied by
 * afterPrepareInner, while done resets all per-playback state together under mLock.
 */
package ru.valvonex.player.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import ru.valvonex.logging.L;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.files.VideoUrl;
import ru.valvonex.player.adapter.adaptermodel.PlayerContentData;
import ru.valvonex.player.adapter.drm.DrmInitializer;
import ru.valvonex.player.adapter.drm.DrmInitializerTask;
import ru.valvonex.player.error.ExceptionPlayerError;
import ru.valvonex.player.error.PlayerError;
import ru.valvonex.player.model.PlaybackProblems;
import ru.valvonex.tools.NamedThreadFactory;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.ExceptionsUtils;
import ru.valvonex.utils.MediaUtils;

public abstract class BaseMediaAdapter implements MediaAdapter, Handler.Callback {

	/**
	 * Guards compound state changes in done, startPrepare, prepareInner and the process* methods.
	 * The notify* methods are called while it is held, so when that happens on the handler thread,
	 * enque runs the listener callback inline and it also runs under this lock.
	 */
	protected final Object mLock = new Object();
    // android mediaplayer: start -> prepare async -> start playback -> prepared
    // mIsStarting - nearly start to playback
	protected volatile boolean mIsStarting = false;
	/**
	 * Cleared in done; nothing in this class sets it.
	 */
	protected volatile boolean mIsBuffering = false;
    // mIsPrepared -> ready for start playback
	protected volatile boolean mIsPrepared = false;
    // just for info
	protected volatile int mVideoWidth = 0;
	/**
	 * Read through getVideoWidth and getVideoHeight only once prepared, reset to 0 by done, and
	 * copied at call time by notifyPlay for the size listener.
	 */
	protected volatile int mVideoHeight = 0;
    // cached value in ms
	protected volatile int mDuration = -1;
	/**
	 * Title and image URLs are set by onInitMessage and cleared by uninit.
	 */
	protected String mTitle;
	protected String mPosterUrl;
	protected String mThumbUrl;

    private final Context mContext;
	/**
	 * Each notify method copies its listener field, posts the callback, and calls it only if the
	 * field still holds the same instance when the runnable runs. Replacing a listener, or
	 * clearing it in destroyInner, therefore drops callbacks that are already queued.
	 */
	private volatile MediaPlayerProxy.OnStartPreparingListener mOnStartPreparingListener = null;
    private volatile MediaPlayerProxy.OnPreparedListener mOnPreparedListener = null;
    private volatile MediaPlayerProxy.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    private volatile MediaPlayerProxy.OnCompletionListener mOnCompletionListener = null;
    private volatile MediaPlayerProxy.OnErrorListener mOnErrorListener = null;
    private volatile MediaPlayerProxy.OnEventErrorListener mOnEventErrorListener = null;
    private volatile MediaPlayerProxy.BufferingListener mBufferingListener = null;
    private volatile MediaPlayerProxy.PlaybackListener mPlaybackListener = null;
    private volatile MediaPlayerProxy.SeekListener mSeekListener = null;
    private volatile MediaPlayerProxy.OnVideoSizeUpdateListener mOnVideoSizeUpdateListener = null;
    /**
     * Copied from PlayerContentData on init and passed with every callback so listeners can match
     * events to content. uninit sets it back to 0.
     */
    private volatile int mToken = 0;
	private volatile int mContentId = 0;
	private volatile MediaFile mMediaFile = null;
	private volatile VideoUrl mVideoUrl = null;
    // start playback on prepare finished
	private volatile boolean mNeedToStartAfterPrepare = false;
    // seek to the position after the preparation is finished
	private volatile int mPositionToSeekAfterPrepare = -1;
    // in %
	private volatile int mBufferingPercent = -1;

	/**
	 * destroyInner sets these to null; a null mMessageHandler is what isDestroyed tests.
	 */
	private HandlerThread mHandlerThread;
    private Looper mHtLooper;
	protected volatile Handler mMessageHandler;

    /**
     * Starts a dedicated handler thread named after toString(). HandlerThread.getLooper waits
     * until the thread's looper exists, so the handler is usable once the constructor returns.
     */
    public BaseMediaAdapter(Context context) {
		L.l4();
        mContext = context;
        mHandlerThread = new NamedThreadFactory("player_" + toString()).newHandlerThread();
        mHandlerThread.start();
        mHtLooper = mHandlerThread.getLooper();
        mMessageHandler = new Handler(mHtLooper, this);
	}

	/**
	 * Returning false lets the Handler fall back to its own message handling. Work in this class
	 * arrives as posted Runnables, not Messages.
	 */
	@Override
    public boolean handleMessage(Message msg) {
    	return false;
    }

    /**
     * When already on the handler thread, the runnable runs synchronously; otherwise it is posted.
     * A posted runnable that runs after destruction is skipped. Once destroyInner has nulled the
     * handler, new calls do nothing at all. For example, start() called from the UI thread after
     * destroy() is dropped without error.
     */
    protected void enque(@NonNull Runnable runnable) {
        Handler messageHandler = mMessageHandler;
        HandlerThread handlerThread = mHandlerThread;
        if (messageHandler != null && handlerThread != null) {
            if (Thread.currentThread().getId() == handlerThread.getThreadId()) {
                runnable.run();
            } else {
                messageHandler.post(() -> {
                    if (!isDestroyed()) {
                        runnable.run();
                    }
                });
            }
        }
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    /**
     * Stop path: done(false) lets playing content report onStop with its current position before
     * stopInner runs.
     */
    private void finish() {
        L.l5();
		done(false);
	}

	/**
	 * The token is read now, not when the callback runs, so an event raised for earlier content
	 * keeps that content's token even if init changes mToken before the post executes.
	 */
	private void notifyStartPreparing() {
		final MediaPlayerProxy.OnStartPreparingListener onStartPreparingListener = mOnStartPreparingListener;
		L.l5(onStartPreparingListener);
		if (onStartPreparingListener != null) {
			final int token = mToken;
            enque(() -> {
                if (onStartPreparingListener == mOnStartPreparingListener) {
                    onStartPreparingListener.onStartPreparing(BaseMediaAdapter.this, token);
                }
            });
		}
	}

	private void notifyPrepared() {
		final MediaPlayerProxy.OnPreparedListener onPreparedListener = mOnPreparedListener;
		L.l5(onPreparedListener);
		if (onPreparedListener != null) {
			final int token = mToken;
            enque(() -> {
                if (onPreparedListener == mOnPreparedListener) {
                    onPreparedListener.onPrepared(BaseMediaAdapter.this, token);
                }
            });
		}
	}

	private void notifyBufferingUpdate(int progress) {
		final MediaPlayerProxy.OnBufferingUpdateListener onBufferingUpdateListener = mOnBufferingUpdateListener;
		L.l8(onBufferingUpdateListener, progress);
		if (onBufferingUpdateListener != null) {
			final int token = mToken;
			final int finalProgress = progress;
            enque(() -> {
                if (onBufferingUpdateListener == mOnBufferingUpdateListener) {
                    // isPlaying is evaluated when the posted runnable runs, not when the update
                    // was raised.
                    onBufferingUpdateListener.onBufferingUpdate(token, finalProgress, null, isPlaying());
                }
            });
		}
	}

	private void notifyCompletion() {
		final MediaPlayerProxy.OnCompletionListener onCompletionListener = mOnCompletionListener;
		L.l5(onCompletionListener);
		if (onCompletionListener != null) {
			final int token = mToken;
            enque(() -> {
                if (onCompletionListener == mOnCompletionListener) {
                    onCompletionListener.onCompletion(BaseMediaAdapter.this, token);
                }
            });
		}
	}

	/**
	 * Tags the problems with this adapter's name, so playbackProblems must be non-null. The
	 * event-error listener is always offered the error first. The return value is true only if an
	 * error listener was registered at call time, even if the queued callback is later skipped.
	 */
	protected boolean notifyError(final PlayerError error, final Map<String, String> eventErrorCustomParams, final PlaybackProblems playbackProblems) {
		playbackProblems.setAdapterName(String.valueOf(this));
		final MediaPlayerProxy.OnErrorListener onErrorListener = mOnErrorListener;
		eventError(error, eventErrorCustomParams, "baseMediaAdapter");
		L.l5(onErrorListener, error);
		if (onErrorListener != null) {
			final int token = mToken;
            enque(() -> {
                if (onErrorListener == mOnErrorListener) {
                    onErrorListener.onError(BaseMediaAdapter.this, token, error, playbackProblems);
                }
            });
			return true;
		}
		return false;
	}

	/**
	 * Carries no token. The tag tells the listener which layer raised the error.
	 */
	protected void eventError(final PlayerError playerError, final Map<String, String> customParams, final String tag) {
		final MediaPlayerProxy.OnEventErrorListener onEventErrorListener = mOnEventErrorListener;
		if (onEventErrorListener != null) {
			enque(() -> {
				if (onEventErrorListener == mOnEventErrorListener) {
					onEventErrorListener.onEventError(playerError, customParams, tag);
				}
			});
		}
	}

	private void notifyBufferingStart() {
		final MediaPlayerProxy.BufferingListener bufferingListener = mBufferingListener;
		L.l5(bufferingListener);
		if (bufferingListener != null) {
			final int token = mToken;
            enque(() -> {
                if (bufferingListener == mBufferingListener) {
                    bufferingListener.onBufferingStart(BaseMediaAdapter.this, token);
                }
            });
		}
	}

	private void notifyBufferingEnd() {
		final MediaPlayerProxy.BufferingListener bufferingListener = mBufferingListener;
		L.l5(bufferingListener);
		if (bufferingListener != null) {
            final int token = mToken;
            enque(() -> {
                if (bufferingListener == mBufferingListener) {
                    bufferingListener.onBufferingEnd(BaseMediaAdapter.this, token);
                }
            });
		}
	}

	/**
	 * A negative initialPosition means the current position is used. Position and duration are
	 * read at call time on the calling thread. The size listener is served independently, so with
	 * only a size listener registered, onVideoSizeUpdate is still sent with the copied width and
	 * height.
	 */
	private void notifyPlay(final int initialPosition) {
		final MediaPlayerProxy.PlaybackListener playbackListener = mPlaybackListener;
		final MediaPlayerProxy.OnVideoSizeUpdateListener videoSizeUpdateListener = mOnVideoSizeUpdateListener;
		
		L.l5(playbackListener);
		if (playbackListener != null) {
			final int token = mToken;
            int position = (initialPosition < 0) ? getCurrentPosition() : initialPosition;
            int duration = getDuration();
            enque(() -> {
                if (playbackListener == mPlaybackListener) {
                    playbackListener.onPlay(BaseMediaAdapter.this, token, position, duration);
                }
            });
		}

		if (videoSizeUpdateListener != null) {
			final int width = mVideoWidth;
			final int height = mVideoHeight;
            enque(() -> {
                if (videoSizeUpdateListener == mOnVideoSizeUpdateListener) {
                    videoSizeUpdateListener.onVideoSizeUpdate(width, height);
                }
            });
		}
	}

	private void notifyPause() {
		final MediaPlayerProxy.PlaybackListener playbackListener = mPlaybackListener;
		L.l5(playbackListener);
		if (playbackListener != null) {
			final int token = mToken;
            int position = getCurrentPosition();
            enque(() -> {
                if (playbackListener == mPlaybackListener) {
                    playbackListener.onPause(BaseMediaAdapter.this, token, position);
                }
            });
		}
	}

	private void notifyResume() {
		final MediaPlayerProxy.PlaybackListener playbackListener = mPlaybackListener;
		L.l5(playbackListener);
		if (playbackListener != null) {
			final int token = mToken;
            int currentPosition = getCurrentPosition();
            enque(() -> {
                if (playbackListener == mPlaybackListener) {
                    playbackListener.onResume(BaseMediaAdapter.this, token, currentPosition);
                }
            });
		}
	}

	/**
	 * completed separates end-of-media (processCompletion) from an explicit stop (processStop).
	 */
	private void notifyStop(final int position, final boolean completed) {
		final MediaPlayerProxy.PlaybackListener playbackListener = mPlaybackListener;
		L.l5(playbackListener);
		if (playbackListener != null) {
			final int token = mToken;
            enque(() -> {
                if (playbackListener == mPlaybackListener) {
                    playbackListener.onStop(BaseMediaAdapter.this, token, position, completed);
                }
            });
		}
	}

	private void notifySeekStart(final int seekPosition) {
		final MediaPlayerProxy.SeekListener seekListener = mSeekListener;
		L.l5(seekListener, seekPosition);
		if (seekListener != null) {
			final int token = mToken;
            enque(() -> {
                if (seekListener == mSeekListener) {
                    seekListener.onSeekStart(BaseMediaAdapter.this, token, seekPosition);
                }
            });
		}
	}

	private void notifySeekComplete() {
		final MediaPlayerProxy.SeekListener seekListener = mSeekListener;
		L.l5(seekListener);
		if (seekListener != null) {
			final int token = mToken;
			// Position is read when the seek completes, not when the callback runs.
			final int currentPosition = getCurrentPosition();
            enque(() -> {
                if (seekListener == mSeekListener) {
                    seekListener.onSeekComplete(BaseMediaAdapter.this, token, currentPosition);
                }
            });
		}
	}

    @Override
    public void setOnStartPreparingListener(MediaPlayerProxy.OnStartPreparingListener onStartPreparingListener) {
        L.l4(onStartPreparingListener);
        mOnStartPreparingListener = onStartPreparingListener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayerProxy.OnPreparedListener onPreparedListener) {
		L.l4(onPreparedListener);
		mOnPreparedListener = onPreparedListener;
	}

	@Override
	public void setOnBufferingUpdateListener(MediaPlayerProxy.OnBufferingUpdateListener onBufferingUpdateListener) {
		L.l4(onBufferingUpdateListener);
		mOnBufferingUpdateListener = onBufferingUpdateListener;
	}

	@Override
	public void setOnCompletionListener(MediaPlayerProxy.OnCompletionListener onCompletionListener) {
		L.l4(onCompletionListener);
		mOnCompletionListener = onCompletionListener;
	}

	@Override
	public void setOnErrorListener(MediaPlayerProxy.OnErrorListener onErrorListener) {
		L.l4(onErrorListener);
		mOnErrorListener = onErrorListener;
	}

	@Override
	public void setOnEventErrorListener(MediaPlayerProxy.OnEventErrorListener onEventErrorListener) {
		L.l4(onEventErrorListener);
		mOnEventErrorListener = onEventErrorListener;
	}

	@Override
	public void setBufferingListener(MediaPlayerProxy.BufferingListener bufferingListener) {
		L.l4(bufferingListener);
		mBufferingListener = bufferingListener;
	}

	@Override
	public void setPlaybackListener(MediaPlayerProxy.PlaybackListener playbackListener) {
		L.l4(playbackListener);
		mPlaybackListener = playbackListener;
	}

	@Override
	public void setSeekListener(MediaPlayerProxy.SeekListener seekListener) {
		L.l4(seekListener);
		mSeekListener = seekListener;
	}

	@Override
	public void setOnVideoSizeUpdateListener(MediaPlayerProxy.OnVideoSizeUpdateListener onVideoSizeUpdateListener) {
		L.l4(onVideoSizeUpdateListener);
		mOnVideoSizeUpdateListener = onVideoSizeUpdateListener;
	}

	@Override
	public void init(final PlayerContentData playerContentData, final int seekInitialPosition) {
        L.l4(playerContentData);
        // Fields are assigned on the handler thread, so every later queued call sees the new
        // content.
        enque(() -> onInitMessage(playerContentData, seekInitialPosition));
	}

	/**
	 * Fields are stored before the checks so that uninit has consistent state to clear. If the
	 * adapter is already destroyed or startInit fails, uninit resets the token and content and
	 * calls done(true) without a stop event. A seekInitialPosition of -1 leaves no pending seek.
	 */
	private void onInitMessage(final PlayerContentData playerContentData, final int seekInitialPosition) {
        L.l4(playerContentData);
        mToken = playerContentData.Token;
		mContentId = playerContentData.ContentId;
		mMediaFile = playerContentData.MFile;
		mVideoUrl = playerContentData.VUrl;
        mTitle = playerContentData.Title;
		mPosterUrl = playerContentData.PosterUrl;
		mThumbUrl = playerContentData.ThumbUrl;
        mPositionToSeekAfterPrepare = seekInitialPosition;
        if (isDestroyed()) {
            uninit();
        } else if(!startInit()){
            uninit();
        }
	}

	@Override
	public void stop() {
		L.l4();
        // Queued behind earlier calls, so a pending init is handled before the stop.
        enque(this::finish);
	}

	@Override
	public void destroy() {
		L.l4();
        // Queued like other calls; anything posted after it is dropped by enque.
        enque(this::destroyInner);
	}

	@Override
	public void startBuffering() {
		// Runs directly on the caller's thread, not through enque.
		startBufferingInner();
	}

    protected boolean isDestroyed() {
        return (mMessageHandler == null);
    }

    /**
     * Quits the thread and its looper, then nulls the handler so isDestroyed becomes true and
     * later enque calls do nothing. Clearing the listeners makes callbacks already posted fail
     * their identity check. It does not call done or uninit itself.
     */
    protected void destroyInner() {
		L.l4();
        HandlerThread handlerThread = mHandlerThread;
        mHandlerThread = null;
        if (handlerThread != null) {
            handlerThread.quit();
        }
        Looper looper = mHtLooper;
        mHtLooper = null;
        if (looper != null) {
            looper.quit();
        }
        mMessageHandler = null;

		mOnStartPreparingListener = null;
        mOnPreparedListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnEventErrorListener = null;
		mBufferingListener = null;
		mPlaybackListener = null;
		mSeekListener = null;
	}

    protected final int getToken() {
		return mToken;
	}

	protected final int getContentId() {
		return mContentId;
	}

	protected final MediaFile getMediaFile() {
		return mMediaFile;
	}

	protected final VideoUrl getVideoUrl() {
		return mVideoUrl;
	}

    /**
     * Tested before nearly every engine call. While it returns true, getters answer as unprepared
     * and prepareInner exits through done(true).
     */
    protected abstract boolean isReleased();

	protected abstract boolean initInner(final Context context);

    protected abstract DrmInitializer getDrmInitializer(final Context context);

	/**
	 * Receives the pending seek position, which may be -1. A returned error is reported as
	 * PLAYBACK scope; a thrown exception is reported as NATIVE scope by processPlayerException.
	 * Either way, done(true) follows.
	 */
	protected abstract PlayerError prepare(final Context context, final int initialPosition) throws Exception;

    /**
     * Called from processPrepared under mLock, after mIsPrepared has been set.
     */
    protected abstract void afterPrepare();

    protected abstract void doneInner();

	protected abstract int getCurrentPositionInner();

	/**
	 * Returns the cached mDuration unless a subclass overrides it. processCompletion uses it when
	 * no position is given.
	 */
	protected int getDurationInner()  {
		return mDuration;
	}

	protected abstract void startInner();

	protected abstract void startInner(final int seekPosition);

	protected abstract void pauseInner();

	protected abstract boolean seekToInner(final int seekPosition);

	protected abstract boolean isPlayingInner();

	protected abstract void startBufferingInner();

	protected abstract void stopInner();

    protected void uninitInner() {
    }

    /**
     * Resets all per-playback state under mLock. With skipStop false and the engine playing, it
     * first reports onStop with the current position and then calls stopInner. doneInner always
     * runs last. startPrepare calls done(true) so that each new preparation begins from clean
     * flags.
     */
    protected void done(boolean skipStop) {
        L.l4(skipStop);
		synchronized (mLock) {
			mIsStarting = false;
			mIsPrepared = false;
			mIsBuffering = false;
            mBufferingPercent = -1;
			mVideoWidth = 0;
			mVideoHeight = 0;
			mDuration = -1;
            if (!skipStop && !isReleased() && isPlayingInner()) {
				final int currentPosition = getCurrentPositionInner();
				processStop(currentPosition);
                stopInner();
			}
            doneInner();
        }
	}

    /**
     * Clears content identity and then calls done(true), so no onStop is reported.
     */
    private void uninit() {
        L.l4();
		mToken = 0;
		mContentId = 0;
		mMediaFile = null;
		mVideoUrl = null;
        mTitle = null;
		mPosterUrl = null;
		mThumbUrl = null;
        uninitInner();
        done(true);
    }

    /**
     * Requires a non-empty URL and a successful initInner; returns whatever startPrepare returns.
     */
    private boolean startInit() {
        VideoUrl videoUrl = mVideoUrl;
        L.l4(videoUrl);
        if ((videoUrl == null) || TextUtils.isEmpty(videoUrl.url)) {
            return false;
        }
        Assert.assertNotNull(mMessageHandler);
        if (!initInner(mContext)) {
            return false;
        }
        return startPrepare(mContext);
	}

    private boolean startPrepare(final Context context) {
        VideoUrl videoUrl = mVideoUrl;
        L.l4(videoUrl);
		if ((videoUrl == null) || TextUtils.isEmpty(videoUrl.url)) {
			return false;
		}

        // The pending start flag is reset here, so a start() handled before this point is
        // forgotten. The pending seek set by init is kept.
        resetNeedToStartAfterPrepare();
		MediaUtils.pauseExternalMusic(context);
		synchronized (mLock) {
            // Clears any previous playback's flags before mIsStarting marks the new preparation.
            done(true);
            mIsStarting = true;

            Assert.assertNotNull(mMessageHandler);
            // If initPlayer fails, mIsStarting is cleared and no prepare is attempted.
            if (!initPlayer(context)) {
				mIsStarting = false;
				return true;
			}
			Assert.assertTrue(!isReleased());
            afterInitPlayer(context);
            prepareInner(context);
        }
        return true;
    }

    /**
     * Release is checked before DRM setup, after it, and again once mLock is held. Any release
     * ends with done(true) and no error report. A DRM error is reported through processPlayerError
     * before done(true).
     */
    private void prepareInner(final Context context) {
        VideoUrl videoUrl = mVideoUrl;
        L.l4(videoUrl);
        if ((videoUrl == null) || TextUtils.isEmpty(videoUrl.url)) {
            return;
        }
        if (isReleased()) {
            done(true);
            return;
        }
        DrmInitializer drmInitializer = getDrmInitializer(context);
        PlayerError playerError = null;
        if (drmInitializer != null) {
            playerError = DrmInitializerTask.initDrm(videoUrl.url, drmInitializer);
        }
        if (playerError != null) {
            processPlayerError(playerError, createErrorEventCustomParams());
            done(true);
            return;
        }
        if (isReleased()) {
            done(true);
            return;
        }
        synchronized (mLock) {
            if (isReleased()) {
                done(true);
                return;
            }
            // onStartPreparing is raised before prepare is called, still under the lock.
            processStartPreparing();

            PlayerError prepareError;
            try {
                prepareError = prepare(context, mPositionToSeekAfterPrepare);
            } catch (Exception e) {
                processPlayerException(e, createErrorEventCustomParams());
                done(true);
                return;
            }
            if (prepareError != null) {
                processPlayerError(prepareError, createErrorEventCustomParams());
                done(true);
            }
		}
	}

	protected abstract boolean initPlayer(final Context context);

	protected void afterInitPlayer(final Context context) {
	}

    protected void processStartPreparing() {
        Log.v(getTag(), "onStartPreparing");
		synchronized (mLock) {
            notifyStartPreparing();
        }
	}

	/**
	 * When this is called on the handler thread, enque runs the onPrepared callback inline, before
	 * mIsPrepared is set. Inside that callback, getDuration and getCurrentPosition therefore still
	 * answer as unprepared.
	 */
	protected void processPrepared() {
		synchronized (mLock) {
			if (!isReleased()) {
				notifyPrepared();
                mIsStarting = false;
                mIsPrepared = true;
				afterPrepare();
			}
		}
		Log.v(getTag(), "onPrepared");
	}

	/**
	 * Checked once without the lock and again under it, so only real changes are notified. For
	 * example, the sequence 40, 40, 55 notifies 40 and 55. Logging happens outside the lock.
	 */
	protected void processBufferingUpdate(int percent) {
		if (mBufferingPercent != percent) {
			boolean notify = false;
			synchronized (mLock) {
				if (mBufferingPercent != percent) {
					mBufferingPercent = percent;
                    notifyBufferingUpdate(percent);
                    notify = true;
				}
			}
            if (notify) {
		        Log.v(getTag(), "onBufferingUpdate - buffer %: " + percent);
		    }
        }
	}

	protected void processBufferingStart() {
		synchronized (mLock) {
            notifyBufferingStart();
		}
		Log.v(getTag(), "onBufferingStart");
	}

	protected void processBufferingEnd() {
		synchronized (mLock) {
            notifyBufferingEnd();
        }
		Log.v(getTag(), "onBufferingEnd");
	}

	protected void processPlay(int position){
		synchronized (mLock) {
            notifyPlay(position);
		}
		Log.v(getTag(), "onPlay - startPosition msec: " + position);
	}

	protected void processResume() {
		synchronized (mLock) {
            notifyResume();
        }
		Log.v(getTag(), "onResume");
	}

	protected void processPause() {
		synchronized (mLock) {
            notifyPause();
        }
		Log.v(getTag(), "onPause");
	}

	protected void processSeekStart(int seekPosition) {
		synchronized (mLock) {
            notifySeekStart(seekPosition);
		}
		Log.v(getTag(), "onSeekStart - seekPosition msec: " + seekPosition);
	}

	protected void processSeekComplete() {
		synchronized (mLock) {
            notifySeekComplete();
		}
		Log.v(getTag(), "onSeekComplete");
	}

	protected void processStop(int position) {
		synchronized (mLock) {
            notifyStop(position, false);
		}
		Log.v(getTag(), "onStop - position msec: " + position);
	}

	/**
	 * A negative position falls back to the duration. For example, -1 with a duration of 120000
	 * reports onStop(120000, completed=true) and then onCompletion.
	 */
	protected void processCompletion(int position) {
		synchronized (mLock) {
			notifyStop(position >= 0 ? position : getDurationInner(), true);
            notifyCompletion();
		}
		Log.v(getTag(), "onCompletion - position msec: " + position);
	}

	protected void processCompletion() {
		synchronized (mLock) {
			// Uses the engine's current position, which may itself be negative and then falls back
			// to the duration.
			processCompletion(getCurrentPositionInner());
        }
	}

	/**
	 * Set by start() or start(int) while not prepared, cleared by pause, startPrepare and
	 * afterPrepareInner.
	 */
	protected boolean getNeedToStartAfterPrepare() {
        return mNeedToStartAfterPrepare;
	}

	protected void setNeedToStartAfterPrepare(boolean needToStartAfterPrepare) {
        L.l4(needToStartAfterPrepare);
        mNeedToStartAfterPrepare = needToStartAfterPrepare;
	}

	private void resetNeedToStartAfterPrepare() {
        L.l4();
        setNeedToStartAfterPrepare(false);
	}

	private int getPositionToSeekAfterPrepare() {
		L.l4(mPositionToSeekAfterPrepare);
        return mPositionToSeekAfterPrepare;
	}

	private void setPositionToSeekAfterPrepare(int positionToSeekAfterPrepare) {
		L.l4(positionToSeekAfterPrepare);
        mPositionToSeekAfterPrepare = positionToSeekAfterPrepare;
	}

	protected final void resetPositionToSeekAfterPrepare() {
        setPositionToSeekAfterPrepare(-1);
    }

	/**
	 * Both pending values are consumed before they are acted on. Trace: with a pending seek of
	 * 30000 and a start requested, it calls seekToInner(30000), suppresses onSeekStart because
	 * play follows, calls startInner unless completion is true, and then processPlay(30000). With
	 * no pending seek, processPlay(-1) makes notifyPlay read the current position. With a seek
	 * only, onSeekStart is sent only if seekToInner returns true.
	 */
	protected void afterPrepareInner(boolean completion) {
        L.l4(completion);
        int positionToSeekAfterPrepare = getPositionToSeekAfterPrepare();
        boolean startPlayback = getNeedToStartAfterPrepare();

        resetNeedToStartAfterPrepare();
		resetPositionToSeekAfterPrepare();
        if (positionToSeekAfterPrepare >= 0) {
            if (seekToInner(positionToSeekAfterPrepare) && !startPlayback) {
                processSeekStart(positionToSeekAfterPrepare);
            }
        }

        if (startPlayback) {
			if (!completion) {
                startInner();
            }
            processPlay(positionToSeekAfterPrepare);
        }
    }

    /**
     * getCurrentPosition treats an engine position equal to any of these values as invalid.
     */
    private static final int[] WORKAROUND_WRONG_POSITIONS = new int[] { 3060, 3140, 3160, 3180 };

    protected abstract String getTag();

    protected void processPlayerError(PlayerError playerError, Map<String, String> eventErrorCustomParams) {
        L.l4(playerError);
        String message = "Unable to play content \"" + getVideoUrl() + "\" with error \"" + playerError + "\"";
        Log.e(getTag(), message);
        notifyError(playerError, eventErrorCustomParams, createPlaybackProblems(
                playerError, PlaybackProblems.ErrorCommon.Severity.CRITICAL_ERROR,
                PlaybackProblems.ErrorCommon.Scope.PLAYBACK));
    }

    /**
     * The code is taken from Id, the message from getMessage, and the domain from Type.Text.
     */
    protected static PlaybackProblems createPlaybackProblems(final PlayerError playerError, final PlaybackProblems.ErrorCommon.Severity errorSeverity, final PlaybackProblems.ErrorCommon.Scope errorScope) {
        PlaybackProblems playbackProblems = PlaybackProblems.createPlaybackProblems();
        return playbackProblems.setCommonCode(String.valueOf(playerError.Id))
                .setSeverity(errorSeverity)
                .setScope(errorScope)
                .setCommonMessage(playerError.getMessage())
                .setDomain(playerError.Type.Text);
    }

    @NonNull
    protected Map<String, String> createErrorEventCustomParams() {
        Map<String, String> eventErrorCustomParams = new HashMap<>();
        eventErrorCustomParams.put("mVideoWidth", String.valueOf(mVideoWidth));
        eventErrorCustomParams.put("mVideoHeight", String.valueOf(mVideoHeight));
        eventErrorCustomParams.put("mContentId", String.valueOf(mContentId));
        eventErrorCustomParams.put("mMediaFile", String.valueOf(mMediaFile));
        eventErrorCustomParams.put("mVideoUrl", String.valueOf(mVideoUrl));
        eventErrorCustomParams.put("player", String.valueOf(this));
        return eventErrorCustomParams;
    }

    protected void processPlayerException(Throwable ex, Map<String, String> eventErrorCustomParams) {
		L.l4(ex);
		final String message = "Unable to play content \"" + getVideoUrl() + "\"";
		Log.e(getTag(), message, ex);

		eventErrorCustomParams.put("exception", String.valueOf(ex));
        // Any failure while logging to Crashlytics is swallowed so that the error still reaches
        // the listeners.
        try {
            Crashlytics.log(ExceptionsUtils.getStackTrace(ex));
        } catch(Throwable ignored) {
        }
		final ExceptionPlayerError playerError = ExceptionPlayerError.get(ex);
		notifyError(playerError, eventErrorCustomParams, createPlaybackProblems(
			playerError, PlaybackProblems.ErrorCommon.Severity.CRITICAL_ERROR,
            PlaybackProblems.ErrorCommon.Scope.NATIVE));
    }

	@Override
	public int getVideoWidth() {
		synchronized (mLock) {
			// 0 until prepared, and also after release.
			return isReleased() || !mIsPrepared ? 0 : mVideoWidth;
		}
	}

	@Override
	public int getVideoHeight() {
		synchronized (mLock) {
			return isReleased() || !mIsPrepared ? 0 : mVideoHeight;
		}
	}

	@Override
	public int getDuration() {
		// Not locked; -1 before preparation or after release.
		return isReleased() || !mIsPrepared ? -1 : getDurationInner();
	}	

	protected boolean isPlaying() {
		synchronized (mLock) {
            return !isReleased() && mIsPrepared && isPlayingInner();
		}
	}

	/**
	 * Before preparation, returns the pending seek, so after seekTo(15000) during preparation this
	 * returns 15000, or -1 if no seek is pending. Once prepared, a position listed in
	 * WORKAROUND_WRONG_POSITIONS is replaced by the pending seek, which may be -1.
	 */
	@Override
	public int getCurrentPosition() {
        boolean prepared = !isReleased() && mIsPrepared;
        if (prepared) {
            int position = getCurrentPositionInner();
            L.l8(prepared, position);
            if (isPositionWrong(position)) {
                int positionToSeekAfterPrepare = getPositionToSeekAfterPrepare();
                L.l4("wrong player position", position, positionToSeekAfterPrepare);
                return positionToSeekAfterPrepare;
            }
            return position;
        } else {
            int position = getPositionToSeekAfterPrepare();
            L.l4(prepared, position);
            return position;
        }
	}

	@Override
	public void start() {
		L.l4();
        // When prepared, this only calls startInner if the engine is not already playing and emits
        // no onPlay itself. When not prepared, the request waits for afterPrepareInner.
        enque(() -> {
            synchronized (mLock) {
                if (!isReleased() && mIsPrepared) {
                    resetNeedToStartAfterPrepare();
                    if (!isPlayingInner()) {
                        startInner();
                    }
                } else {
                    setNeedToStartAfterPrepare(true);
                }
            }
        });
	}

	@Override
	public final void start(final int seekPosition) {
		L.l4(seekPosition);
		Assert.assertFalse("negative seek " + seekPosition, seekPosition < 0);
        enque(() -> {
            // The assertion rejects negatives, yet the queued work still clamps them to 0. This
            // branch runs without mLock, unlike start().
            final int sp = seekPosition < 0 ? 0 : seekPosition;
            if (!isReleased() && mIsPrepared) {
                resetNeedToStartAfterPrepare();
                resetPositionToSeekAfterPrepare();
                if (!isPlayingInner()) {
                    startInner(sp);
                } else {
                    // While the engine is already playing, the request becomes a plain seek with
                    // no onSeekStart.
                    seekToInner(sp);
                }
            } else {
                setNeedToStartAfterPrepare(true);
                setPositionToSeekAfterPrepare(sp);
            }
        });
	}

	@Override
	public final void pause() {
		L.l4();
        enque(() -> {
            // Cancels a pending start even before preparation; a pending seek is kept.
            resetNeedToStartAfterPrepare();
            if (!isReleased() && mIsPrepared) {
                // onPause is reported only if the engine was actually playing.
                if (isPlayingInner()) {
                    pauseInner();
                    processPause();
                }
            }
        });
	}

	@Override
	public final void seekTo(final int seekPosition) {
		L.l4(seekPosition);
		enque(() -> {
            // Negative positions are ignored entirely.
            if (seekPosition >= 0) {
                synchronized (mLock) {
                    if (!isReleased() && mIsPrepared) {
                        if (seekToInner(seekPosition)) {
                            // onSeekStart is sent only when seekToInner accepts the seek.
                            processSeekStart(seekPosition);
                        }
                    } else {
                        // Before preparation, the last requested seek wins.
                        setPositionToSeekAfterPrepare(seekPosition);
                    }
                }
            }
        });
	}

    /**
     * Linear scan over the fixed list; true on an exact match.
     */
    private static boolean isPositionWrong(int position) {
        for (int i = 0; i < WORKAROUND_WRONG_POSITIONS.length; i++) {
            if (WORKAROUND_WRONG_POSITIONS[i] == position) {
                return true;
            }
        }
        return false;
    }

}
