/*
 * Runs one advertising block inside video playback. It requests the block's ads over the event bus
 * and gathers the replies into an ad list. It then plays the entries one after another, video ads
 * through the shared media adapter and MRAID ads through an attached MRAID player, and reports ad
 * start, ad end and block finish to a listener. Control runs from start to loadAdv or play, then
 * to playVideoAdv or playMraidAdv. Completion, errors or a user close lead to finishAdv or
 * onCompletionUser, then playNext, then play again, until fireOnFinishBlock ends the block.
 * Preparation and buffering times are measured for statistics and for shrinking the timeouts of
 * later ads.
 */
package ru.valvonex.player.adv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.valvonex.logging.L;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.adv.Adv;
import ru.valvonex.models.adv.AdvBlockType;
import ru.valvonex.models.adv.AdvList;
import ru.valvonex.models.adv.AdvProblemContext;
import ru.valvonex.models.adv.AdvTimeoutParams;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.files.VideoUrl;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.models.user.ICurrentUserProvider;
import ru.valvonex.player.adapter.MediaAdapterController;
import ru.valvonex.player.adapter.MediaPlayerProxy;
import ru.valvonex.player.cast.RemoteDeviceController;
import ru.valvonex.player.error.PlayerError;
import ru.valvonex.player.event.adv.EventAdvLoad;
import ru.valvonex.player.model.AppData;
import ru.valvonex.player.model.PlaybackProblems;
import ru.valvonex.player.session.PlaybackSessionController;
import ru.valvonex.player.session.PlaybackWatcher;
import ru.valvonex.player.settings.ContentSettingsController;
import ru.valvonex.statistics.VideoStatistics;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.MraidAdvTicker;
import ru.valvonex.tools.UrlDataSizeGetter;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.NetworkUtils;

/**
 * Acts as the media adapter's buffering, completion and error listener while a block plays. It
 * also receives load replies in handleMessage. play, tick, finishAdv, onCompletionUser and
 * start(listener, time) synchronize on the lock supplied by the owner. Fields read across threads
 * are volatile.
 */
public class
AdvBlock implements MediaPlayerProxy.OnBufferingUpdateListener,
        MediaPlayerProxy.OnCompletionListener,
        MediaPlayerProxy.OnErrorListener,
        Handler.Callback {
    /**
     * Reported to the error listener when the MRAID player cannot check the ad URL.
     */
    private static final String ERROR_MESSAGE_FAILED_TO_CHECK_MRAID_URL = "failed_to_check_mraid_url";
    /**
     * Prefix for the error-listener message; the MRAID player's response code is appended to it.
     */
    private static final String ERROR_MESSAGE_SERVER_RETURN_ERROR = "server return error: ";
    /**
     * Message reported with ADV_COUNT_LIMIT when playNext stops at the per-block ad count.
     */
    private static final String ERROR_MESSAGE_ADV_COUNT_EXCEED_LIMIT = "Размер блока превышает установленный лимит";
    /**
     * Seconds an MRAID ad may keep running after a JavaScript error before onMraidAdvTick closes
     * it.
     */
    private static final int MRAID_ADV_TIMEOUT = 30;

    /**
     * Kept as one instance so the timer posted in play() can be removed again by handleMessage,
     * fireOnFinishBlock and destroy. A fresh lambda at each site would not match the posted
     * callback.
     */
    private final Runnable mFireOnFinishRunnable = this::fireOnFinishBlock;

    private Context mContext;
    private final AppData mAppData;
    private final Object mLock;
    private final ContentSettingsController mContentSettingsController;
    private final RemoteDeviceController mRemoteDeviceController;
    private final ICurrentUserProvider mCurrentUserProvider;
    /**
     * Not final because fireOnFinishBlock and destroy null it, which detaches a finished block
     * from the adapter.
     */
    private MediaAdapterController mMediaPlayer;
    private final VideoFull mVideoFull;
    private final int mVideoId;
    private final int mTrailerId;
    private final RpcContext mRpcContext;
    private VideoStatistics mStatistics;
    private final RpcAdvContextFactory mRpcAdvContextFactory;
    private final IAdvDatabase.Factory mDatabaseFactory;

    /**
     * Rebuilt by updateAdvList from the received ads. It stays null until the first ad arrives,
     * and start() uses that null to decide whether to load first.
     */
    private volatile AdvList mAdvList;

    /**
     * The ad most recently handed to playback. fireOnFinishBlock uses it to store the block time,
     * and the refresh request in handleMessage only proceeds when its payload is this same object.
     */
    private volatile Adv mLastPlayedAdv;
    /**
     * Every ad delivered by a successful load reply, in arrival order.
     */
    private volatile List<Adv> mReceivedAdv;
    private volatile MraidPlayer mMraidPlayer;

    /**
     * Seconds reported by tick. A zero argument does not overwrite it, and MRAID ads advance it by
     * one per tick.
     */
    private int mCurrentSec = 0;
    /**
     * Position in mAdvList.advs. It is only ever incremented, in playNext. Once it passes the end
     * of the list, getCurrentAdv returns null and play ends the block.
     */
    private volatile int mCurrentAdvIndex = 0;

    /**
     * True while the block is active. play returns at once when it is false, so callbacks that
     * arrive after a finish or destroy cannot restart playback.
     */
    private final AtomicBoolean mIsWork = new AtomicBoolean(false);

    /**
     * Bound to the looper of the constructing thread, so the block must be created on a thread
     * that has a Looper.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());

    /**
     * Set by start(listener, time) and cleared only by destroy.
     */
    private volatile boolean mIsStarted = false;
    /**
     * True from sending a load request until its success or error reply. It keeps at most one
     * request outstanding.
     */
    private volatile boolean mIsLoading = false;
    /**
     * Set by either reply so canLoad refuses another initial load. It is cleared only by destroy.
     */
    private volatile boolean mIsLoadFinished = false;
    /**
     * Asks handleMessage to begin playback when the pending reply arrives.
     */
    private volatile boolean mPlayAfterLoad = false;

    /**
     * Start offset within the block, in seconds. It is kept for the deferred play after loading.
     */
    private int mTime;

    /**
     * Content length of the first video ad's media file, filled in asynchronously by
     * calculateSize. Zero means unknown and suppresses the speed report.
     */
    private int mCurrentSize = 0;

    //Время, когда закончилось буфферизация текущего видо-рекламы в блоке рекламы.
    private long mBufferingStartTime = 0;
    /**
     * Set once, when buffering first reaches 100 percent. It is never reset, so the speed sample
     * is taken at most once per block.
     */
    private long mBufferingEndTime = 0;

    /**
     * URL of the last started video ad, sent along with player errors.
     */
    private String mCurrentVideoAdvUrl;

    // время в секундах, которое отыграл текущий mraid
    private int mCurrentMraidAdvPlayingTime = 0;
    /**
     * Set by onJsError and cleared for each new MRAID ad. Only with it set can the tick timeout
     * close the player.
     */
    private boolean mIsReceivedJsError = false;
    /**
     * Created for each MRAID ad. It is started on load and resume, stopped on pause, and destroyed
     * in finishAdv.
     */
    private MraidAdvTicker mMraidAdvTicker;
    private PlaybackWatcher mPlaybackWatcher;

    // общее время препрарейта рекламы, в секундах.
    private int mTotalPrepareTime = 0;

    /**
     * Passed into statistics, listener callbacks and load requests. setType may change it between
     * blocks.
     */
    private AdvBlockType mType;

    private AdvBlockListener mListener = null;
    private AdvProblemContext.AdvErrorListener mAdvErrorListener;

    private volatile PlaybackSessionController.MediaPlayerErrorListener mMediaPlayerErrorListener = null;
    /**
     * Opaque loader from the last load reply. It is echoed back unchanged in the refresh request.
     */
    private Object mAdvLoader;

    private final String mTitle;
    private final String mPosterUrl;
    private final String mThumbUrl;

    /**
     * Size measurement and the reset of the prepare-time total happen only for the block's first
     * video ad.
     */
    private boolean mIsFirstVideoAd = true;

    /**
     * Only stores dependencies. Nothing is loaded or subscribed until loadAdv or start is called.
     */
    public AdvBlock(Context context,
                    AppData appData,
                    Object lock,
                    ContentSettingsController contentSettingsController,
                    RemoteDeviceController remoteDeviceController,
                    ICurrentUserProvider currentUserProvider,
                    MediaAdapterController mediaPlayer,
                    VideoFull videoFull,
                    int videoId,
                    int trailerId,
                    AdvBlockType type,
                    RpcContext rpcContext,
                    VideoStatistics statistics,
                    RpcAdvContextFactory rpcAdvContextFactory,
                    IAdvDatabase.Factory databaseFactory,
                    AdvProblemContext.AdvErrorListener advErrorListener,
                    String title,
                    String posterUrl,
                    String thumbUrl) {
        mContext = context;
        mAppData = appData;
        mLock = lock;
        mContentSettingsController = contentSettingsController;
        mRemoteDeviceController = remoteDeviceController;
        mCurrentUserProvider = currentUserProvider;
        mMediaPlayer = mediaPlayer;
        mVideoFull = videoFull;
        mVideoId = videoId;
        mTrailerId = trailerId;
        mType = type;
        mRpcContext = rpcContext;
        mStatistics = statistics;
        mRpcAdvContextFactory = rpcAdvContextFactory;
        mDatabaseFactory = databaseFactory;
        mAdvErrorListener = advErrorListener;
        mTitle = title;
        mPosterUrl = posterUrl;
        mThumbUrl = thumbUrl;
    }

    public AdvBlockType getType() {
        return mType;
    }

    public void setType(AdvBlockType type) {
        mType = type;
    }

    public int getCurrentTime() {
        return mCurrentSec;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * True only before any load has been requested or played. After either reply, mIsLoadFinished
     * keeps it false until destroy.
     */
    public boolean canLoad() {
        return (!isLoading() && !isStarted() && !mIsLoadFinished);
    }

    /**
     * A null list still counts as playable because start() will load it first, but a loaded empty
     * list does not. canPlayLoaded below demands a non-empty loaded list.
     */
    public boolean canPlay() {
        return (!isStarted() && (getAdvList() == null || !ArrayUtils.isEmpty(getAdvList().advs)));
    }

    public boolean canPlayLoaded() {
        return (!isStarted() && getAdvList() != null && !ArrayUtils.isEmpty(getAdvList().advs));
    }

    public AdvList getAdvList() {
        return mAdvList;
    }

    public int getCurrentAdvIndex() {
        return mCurrentAdvIndex;
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Reads both volatile fields into locals once, so the bounds check and the array access use
     * the same snapshot.
     */
    public Adv getCurrentAdv() {
        AdvList advList = mAdvList;
        int index = mCurrentAdvIndex;
        if (advList == null || index >= advList.advs.length) {
            return null;
        }
        return advList.advs[index];
    }

    /**
     * Feeds the current ad's statistics with a position and duration. The MRAID player's values
     * win when it reports a duration above 0 and a position of 0 or more; otherwise adv.duration
     * and passedSec are used. Example: with no MRAID player both getters return -1, so the
     * duration is adv.duration, the position is passedSec, and the "original" flag is false. A
     * player reporting 30 and 12 gives 30, 12 and true.
     */
    public void tick(int passedSec) {
        L.l8(passedSec);
        if (passedSec != 0) {
            mCurrentSec = passedSec;
        }
        synchronized (mLock) {
            Adv adv = getCurrentAdv();
            if (adv == null || adv.advStatistics == null || adv.getType() == Adv.AdvType.NONE) {
                return;
            }

            final int mraidPlayerDuration = (int) getCurrentMraidVpaidDuration();
            final int mraidPlayerPosition = (int) getCurrentMraidVpaidPosition();
            final int advDuration = (mraidPlayerDuration > 0) ? mraidPlayerDuration : adv.duration;
            final int advPosition = (mraidPlayerPosition >= 0) ? mraidPlayerPosition : passedSec;
            final boolean hasOriginalDurationAndPosition = mraidPlayerDuration > 0 && mraidPlayerPosition >= 0;
            adv.advStatistics.tick(mVideoFull, mVideoId, mType, adv, advPosition, advDuration, hasOriginalDurationAndPosition);

            // Added after any assignment above, so an MRAID tick with passedSec 5 leaves
            // mCurrentSec at 6.
            if (adv.getType() == Adv.AdvType.MRAID) {
                mCurrentSec++;
            }
        }
    }

    public void setOnFinishListener(AdvBlockListener listener) {
        mListener = listener;
    }

    /**
     * сначала проверяем есть ли обновленный список реклам, если есть, то играем его
     * иначе по таймауту грузим рекламу с сервака и всетаки играем её, как долго успеем догрузить.
     */
    public void start(AdvBlockListener listener, int time) {
        L.l4(time, listener);
        synchronized (mLock) {
            mListener = listener;
            mTime = time;
            mIsStarted = true;

            mIsWork.set(true);
            // Hooks this block into completion, buffering and error events and detaches the
            // adapter's other listeners while the ad is playing.
            if (mMediaPlayer != null) {
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnErrorListener(this);

                mMediaPlayer.setOnStartPreparingListener(null);
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setBufferingListener(null);
                mMediaPlayer.setPlaybackListener(null);
                mMediaPlayer.setSeekListener(null);
            }

            // A null list means no ad reply has arrived yet. loadAdv(true) sets mPlayAfterLoad, so
            // handleMessage calls play when the reply comes. If a preload is already in flight,
            // only the flag is set.
            if (mAdvList == null) {
                L.dTag("ADV", "Will be loading adv");
                loadAdv(true);
            } else {
                L.dTag("ADV", "Adv already loaded. Will be playing");
                play(getAdvTimeout(), time);
            }
        }
    }

    /**
     * Selects the media file with the same call as playVideoAdv and asks for its length in the
     * background. It zeroes mCurrentSize first, so the value stays unknown until the answer
     * arrives.
     */
    private void calculateSize(Adv adv) {
        L.l5(adv);
        final ContentSettingsController.ContentSource contentSource = mContentSettingsController.select(mAppData.versionInfo.PlayerSettings, adv.files, null, null, false);
        mCurrentSize = 0;
        if (contentSource != null) {
            Assert.assertNotNull(contentSource.MediaFile);
            final String url = contentSource.MediaFile.url;
            UrlDataSizeGetter.getSize(url, new UrlDataSizeGetter.OnSizeListener() {
                @Override
                public void onSize(int contentLength) {
                    mCurrentSize = contentLength;
                }
            });
        }
    }

    /**
     * Checks its cases in order. A timeout of zero or less, or a prohibited ad, ends the block.
     * While a load is still running it defers: it marks play-after-load and arms a timer that ends
     * the block after advTimeout seconds; for example, 5 means 5000 ms, and handleMessage cancels
     * the timer when the reply arrives. Next, a current ad whose duration exceeds the start offset
     * is played. Anything else ends the block.
     */
    private void play(int advTimeout, int startTimeInBlock) {
        L.l5(mType, advTimeout, startTimeInBlock);
        synchronized (mLock) {
            if (!mIsWork.get())
                return;

            final Adv adv = getCurrentAdv();

            if (advTimeout <= 0 || isAdvProhibited()) {
                fireOnFinishBlock();
            } else if (mIsLoading) {
                mPlayAfterLoad = true;
                mHandler.postDelayed(mFireOnFinishRunnable, advTimeout * 1000);
            } else if (adv != null && startTimeInBlock < adv.getDuration()) {
                mLastPlayedAdv = adv;
                final Adv.AdvType type = adv.getType();

                if (mListener != null) {
                    mListener.onStartAdv(mType, adv);
                }

                // An MRAID ad with no player attached is skipped via playNext. Otherwise the media
                // adapter is reset before the MRAID view opens.
                switch (type) {
                    case MRAID:
                        final MraidPlayer mraidPlayer = mMraidPlayer;
                        if (mraidPlayer != null) {
                            mMediaPlayer.resetMediaAdapter();
                            playMraidAdv(mraidPlayer, adv);
                        } else {
                            playNext();
                        }
                        break;

                    case VIDEO:
                        if (mIsFirstVideoAd) {
                            calculateSize(adv);
                            // Замер буферизации и подготовки начинается заново для playVideoAdv.
                            mBufferingStartTime = 0;
                            mTotalPrepareTime = 0;
                            mIsFirstVideoAd = false;
                        }
                        playVideoAdv(adv, startTimeInBlock * 1000, advTimeout);
                        break;
                }
            } else {
                fireOnFinishBlock();
            }
        }
    }

    private boolean isAdvProhibited() {
        return mCurrentUserProvider.isActiveProfileChild() && mRemoteDeviceController.hasConnectedDevice();
    }

    /**
     * Advances first, then checks the per-block count limit. With adv_count_in_block 2, the index
     * becomes 2 after the second ad. If a third ad exists, the limit is reported and the block
     * ends. If none exists, play ends the block on its own. The next timeout is the smaller of the
     * remaining total wait and the per-ad wait. For example, a total of 20 s with 8 s already
     * spent preparing and a per-ad wait of 15 gives min(12, 15) = 12.
     */
    private void playNext() {
        L.l5();
        mCurrentAdvIndex++;
        final int advCountInBlock = mAppData.versionInfo.adv_count_in_block;
        final Adv adv = getCurrentAdv();
        if (advCountInBlock > 0 && mCurrentAdvIndex >= advCountInBlock && (adv != null)) {
            if (mAdvErrorListener != null) {
                mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.ADV_COUNT_LIMIT, ERROR_MESSAGE_ADV_COUNT_EXCEED_LIMIT, null, adv.order_id, adv.id, adv.adId);
            }
            fireOnFinishBlock();
        } else {
            final int advTimeout = Math.min(getTotalTimeout() - mTotalPrepareTime, getAdvTimeout());
            play(advTimeout, 0);
        }
    }

    /**
     * With no playable file, reports the error and goes to finishAdv(false), which moves on to the
     * next ad. startTime is in milliseconds. The load listener measures preparation from
     * onLoadStarted, or from its own creation, until onLoad. It adds whole seconds to
     * mTotalPrepareTime, so 2.7 s adds 2, and it stamps the buffering start for the speed sample.
     */
    private void playVideoAdv(Adv adv, int startTime, int advTimeout) {
        L.l5(startTime, advTimeout, adv);
        final ContentSettingsController.ContentSource contentSource = mContentSettingsController.select(mAppData.versionInfo.PlayerSettings, adv.files, null, null, false);
        if (contentSource == null) {
            if (mAdvErrorListener != null) {
                mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, "no files loaded", adv.third_party_adv_xml_link,
                        adv.order_id, adv.id, adv.adId);
            }
            finishAdv(false);
        } else {
            Assert.assertNotNull(contentSource.MediaFile);
            final VideoUrl videoUrl = contentSource.MediaFile.makeVideoUrl(true, null);
            final PlaybackWatcher playbackWatcher = mPlaybackWatcher;
            if (mMediaPlayer != null) {
                mMediaPlayer.play(
                        mAppData,
                        0,
                        mRpcContext.session,
                        0,
                        contentSource.MediaFile,
                        videoUrl,
                        mTitle, mPosterUrl, mThumbUrl,
                        true,
                        adv.duration,
                        startTime,
                        advTimeout,
                        new MediaAdapterController.OnLoadListener() {
                            private long mPrepareStartTime = System.currentTimeMillis();

                            @Override
                            public void onLoadStarted() {
                                mPrepareStartTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onLoad(boolean success) {
                                final long currenTime = System.currentTimeMillis();
                                mBufferingStartTime = System.currentTimeMillis();
                                mTotalPrepareTime += (int) ((currenTime - mPrepareStartTime) / 1000);
                            }
                        }, false);
                mCurrentVideoAdvUrl = videoUrl.url;
                if (playbackWatcher != null) {
                    // Passes the start offset to the watcher as a seek, so playback that does not
                    // begin at zero is accounted for.
                    playbackWatcher.handleSeek(startTime);
                }
            }
        }
    }

    /**
     * Resets the JavaScript error flag and creates a fresh ticker for each ad. onLoaded counts
     * preparation in whole seconds, stamps the buffering start, sends the start statistic, marks
     * the ad loaded and starts the ticker. onFailedToReceiveAd and onFailedToCheckAdvUrl report,
     * log a non-fatal and a custom event, then finishAdv(false) to move on. onResponseError and
     * onPlayerError only report and log and do not advance by themselves.
     */
    private void playMraidAdv(@NonNull MraidPlayer mraidPlayer, @NonNull Adv adv) {
        L.l5(mraidPlayer, adv);
        L.dTag("MRAID", "Opening mraid adv");

        final String mraidUrl = adv.mraidUrl;
        final long prepareStartTime = System.currentTimeMillis();

        mIsReceivedJsError = false;
        mMraidAdvTicker = new MraidAdvTicker(playingTime -> onMraidAdvTick(mraidPlayer, playingTime));

        mraidPlayer.openMraid(adv, new MraidPlayer.MraidListener() {
                    @Override
                    public void onLoaded() {
                        L.l6();
                        mBufferingStartTime = System.currentTimeMillis();
                        mTotalPrepareTime += (int) ((System.currentTimeMillis() - prepareStartTime) / 1000);
                        if (adv.advStatistics != null) {
                            adv.advStatistics.sendAdvStart(mType,adv);
                        }
                        adv.mraidLoaded = true;
                        final MraidAdvTicker ticker = mMraidAdvTicker;
                        if (ticker != null) {
                            ticker.start();
                        }
                    }

                    @Override
                    public void onFinish(boolean skipped) {
                        L.l6();
                        finishAdv(skipped);
                    }

                    @Override
                    public void onFailedToReceiveAd(String reason) {
                        L.l6(reason);
                        final AdvProblemContext.AdvErrorListener listener = mAdvErrorListener;
                        if (listener != null) {
                            listener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, reason, mraidUrl, 0, 0, null);
                        }
                        Assert.nonFatal(new Error("on_failed_to_recieve_ad " + mraidUrl));
                        final CustomEvent event = new CustomEvent("on_failed_to_recieve_ad");
                        event.putCustomAttribute("mraid_url", mraidUrl);
                        event.putCustomAttribute("message", reason);
                        Answers.getInstance().logCustom(event);
                        finishAdv(false);
                    }

                    @Override
                    public void onFailedToCheckAdvUrl() {
                        L.l6();
                        final AdvProblemContext.AdvErrorListener listener = mAdvErrorListener;
                        if (listener != null) {
                            listener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR,
                                    ERROR_MESSAGE_FAILED_TO_CHECK_MRAID_URL, mraidUrl, 0, 0, null);
                        }
                        Assert.nonFatal(new Error("on_failed_to_check_adv_url " + mraidUrl));
                        final CustomEvent event = new CustomEvent("on_failed_to_check_adv_url");
                        event.putCustomAttribute("mraid_url", mraidUrl);
                        Answers.getInstance().logCustom(event);
                        finishAdv(false);
                    }

                    @Override
                    public void onResponseError(String responseCode) {
                        L.l6(responseCode);
                        final AdvProblemContext.AdvErrorListener listener = mAdvErrorListener;
                        if (listener != null) {
                            listener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, ERROR_MESSAGE_SERVER_RETURN_ERROR + responseCode, mraidUrl, 0, 0, null);
                        }
                        Assert.nonFatal(new Error("on_response_error " + mraidUrl));
                        final CustomEvent event = new CustomEvent("on_response_error");
                        event.putCustomAttribute("mraid_url", mraidUrl);
                        event.putCustomAttribute("response_code", responseCode);
                        Answers.getInstance().logCustom(event);
                    }

                    @Override
                    public void onPause() {
                        final MraidAdvTicker ticker = mMraidAdvTicker;
                        if (ticker != null) {
                            ticker.stop();
                        }
                    }

                    @Override
                    public void onResume() {
                        final MraidAdvTicker ticker = mMraidAdvTicker;
                        if (ticker != null) {
                            ticker.start();
                        }
                    }

                    // Besides closing the player, the flag lets onMraidAdvTick close it again once
                    // the timeout passes.
                    @Override
                    public void onJsError() {
                        if (mraidPlayer != null) {
                            mraidPlayer.close();
                        }
                        mIsReceivedJsError = true;
                    }

                    @Override
                    public void onPlayerError(String reason) {
                        L.l6(reason);
                        final AdvProblemContext.AdvErrorListener listener = mAdvErrorListener;
                        if (listener != null) {
                            listener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, reason, mraidUrl, 0, 0, null);
                        }
                        Assert.nonFatal(new Error("on_player_error " + mraidUrl));
                        final CustomEvent event = new CustomEvent("on_player_error");
                        event.putCustomAttribute("mraid_url", mraidUrl);
                        event.putCustomAttribute("event", reason);
                        Answers.getInstance().logCustom(event);
                    }
                },
                String.valueOf(adv.order_id), String.valueOf(adv.campaign_id));
    }

    /**
     * Subscribes to the bus only on the false-to-true transition, so repeated calls never
     * subscribe twice. stop() mirrors this on the way out.
     */
    public void start() {
        L.l4(mIsWork.get());
        if (mIsWork.compareAndSet(false, true)) {
            final EventBus eb = EventBus.getInst();
            if (eb != null)
                eb.subscribe(this);
        }
    }

    public void stop() {
        L.l4(mIsWork.get());
        if (mIsWork.compareAndSet(true, false)) {
            final EventBus eb = EventBus.getInst();
            if (eb != null)
                eb.unsubscribe(this);
        }
    }

    /**
     * Stores the last block time, then cancels the deferred timer. It then drops the adapter and
     * watcher and clears mIsWork through stop(), so later play calls return early. Only after all
     * that is the listener told, using a local copy in case the field changes.
     */
    private void fireOnFinishBlock() {
        if (mLastPlayedAdv != null) {
            saveLastAdvBlockTimeToDB(mLastPlayedAdv);
        }

        mHandler.removeCallbacks(mFireOnFinishRunnable);

        mPlaybackWatcher = null;
        mMediaPlayer = null;

        stop();
        final AdvBlockListener listener = mListener;
        L.l5(listener);
        if (listener != null) {
            listener.onFinishBlock(mType, AdvBlock.this);
        }
    }

    /**
     * True only while a load is running and no ad has been added yet.
     */
    public boolean isEmpty() {
        return mIsLoading && (mAdvList == null || ArrayUtils.isEmpty(mAdvList.advs));
    }

    /**
     * Preloads the block without asking for playback.
     */
    public void loadAdv() {
        L.l4(this);
        loadAdv(false);
    }

    public void setMraidPlayer(MraidPlayer mraidPlayer) {
        L.l4(mraidPlayer);
        mMraidPlayer = mraidPlayer;
    }

    /**
     * OR-ing keeps an earlier play request alive; a preload followed by start(true) still plays.
     * Only the first call sends a request, because mIsLoading blocks the rest until a reply.
     * trailerId is sent only when positive and is otherwise null.
     */
    private void loadAdv(boolean play) {
        L.l5(play, mIsLoading);
        mPlayAfterLoad |= play;
        if (!mIsLoading) {
            mIsLoading = true;

            final EventAdvLoad msg = new EventAdvLoad();
            msg.sender = this;
            msg.rpcContext = mRpcContext;
            msg.videoId = mVideoId;
            msg.type = mType;
            msg.pixelAudits = mVideoFull.pixelAudits;
            msg.rpcAdvContextFactory = mRpcAdvContextFactory;
            msg.databaseFactory = mDatabaseFactory;
            msg.advErrorListener = mAdvErrorListener;

            msg.isMraidEnabled = MraidUtils.needMraid(mAppData.versionInfo, mRemoteDeviceController);
            msg.advTimeoutParams = getAdvTimeoutParams();
            msg.isRemote = hasRemoteConnectedDevice();
            msg.trailerId = mTrailerId > 0 ? String.valueOf(mTrailerId) : null;

            final EventBus eventBus = EventBus.getInst();

            if (eventBus != null) {
                // запрос загрузки рекламы
                eventBus.sendModelMessage(18400, msg);
            }
        }
    }

    /**
     * Takes one speed sample: the first time progress reaches 100 after onLoad or onLoaded has
     * stamped a start. The value is the content length divided by the elapsed milliseconds.
     * Example: 3,000,000 bytes over 1500 ms gives 2000. A result of 0, for example a length
     * smaller than the elapsed milliseconds, is not sent.
     */
    @Override
    public void onBufferingUpdate(int session, int bufferingProgress, PlaybackSessionController.SessionStage stage, boolean isStillBuffering) {
        L.l5(bufferingProgress, stage, isStillBuffering);
        if (bufferingProgress == 100 && mBufferingStartTime > 0 && mBufferingEndTime == 0) {
            mBufferingEndTime = System.currentTimeMillis();

            if (mCurrentSize > 0) {
                final int diffTimeMill = (int) (mBufferingEndTime - mBufferingStartTime);
                if (diffTimeMill > 0) {
                    final int kbs = mCurrentSize / diffTimeMill;
                    if (kbs > 0) {
                        if (mStatistics != null) {
                            mStatistics.sendKbs(mRpcContext, kbs, hasRemoteConnectedDevice());
                        }
                    }
                }
            }
        }
    }

    /**
     * A natural end of the video counts as finished, so completion statistics and the database
     * record follow.
     */
    @Override
    public void onCompletion(@NonNull MediaPlayerProxy mp, int session) {
        L.l4();
        finishAdv(true);
    }

    /**
     * Reports the failure with the current ad's ids, or 0 and null when there is no ad. Offline,
     * the error goes to the media-player error listener and the block stays on this ad. Online,
     * playback skips to the next ad. It always returns true.
     */
    @Override
    public boolean onError(@Nullable MediaPlayerProxy mp, int session, @NonNull PlayerError playerError, @NonNull PlaybackProblems playbackProblems) {
        L.l4(playerError);
        L.ee("Error occurred while playing adv, play next add or finish block");
        L.ee("Error: ", playerError);
        final Adv adv = getCurrentAdv();
        int orderId = 0, adId = 0;
        String adIdStr = null;
        if (adv != null) {
            orderId = adv.order_id;
            adId = adv.id;
            adIdStr = adv.adId;
        }

        if (mAdvErrorListener != null) {
            mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.PLAYER_ERROR, playerError.toString(), mCurrentVideoAdvUrl, orderId, adId, adIdStr);
        }
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            if (mMediaPlayerErrorListener != null) {
                mMediaPlayerErrorListener.onMediaPlayerError(playerError);
            }
        } else {
            playNext();
        }
        return true;
    }

    /**
     * Shared exit for completed and failed ads. onEndAdv fires for any current ad. Completion
     * statistics and the database record are written only when finished is true and an RPC context
     * exists. The MRAID ticker is destroyed before playNext, so its callbacks cannot reach the
     * next ad.
     */
    private void finishAdv(boolean finished) {
        L.l5();
        synchronized (mLock) {
            final Adv currentAdv = getCurrentAdv();
            if (currentAdv != null) {
                if (mListener != null)
                    mListener.onEndAdv(currentAdv, this);
                if (mRpcContext != null) {
                    if (finished) {
                        if (currentAdv.advStatistics != null) {
                            currentAdv.advStatistics.onVideoCompletion(mType,currentAdv);
                        }
                        saveAdvToDB(currentAdv);
                    }
                }
            }
            if (mMraidAdvTicker != null) {
                mMraidAdvTicker.destroy();
                mMraidAdvTicker = null;
            }
            mCurrentMraidAdvPlayingTime = 0;
            playNext();
        }
    }

    /**
     * Handles a close by the user. It closes an MRAID view, sends close statistics and advances.
     * Unlike finishAdv, it neither calls onEndAdv nor saves to the database.
     */
    public void onCompletionUser() {
        L.l4();
        synchronized (mLock) {
            if (mRpcContext != null) {
                final Adv currentAdv = getCurrentAdv();
                if (currentAdv != null) {
                    if (currentAdv.getType() == Adv.AdvType.MRAID && mMraidPlayer != null) {
                        mMraidPlayer.close();
                    }
                    if (currentAdv.advStatistics != null) {
                        currentAdv.advStatistics.onVideoClose(currentAdv);
                    }
                }
            }
            playNext();
        }
    }

    /**
     * Replies whose sender is another block are ignored. A success reply carries a single ad,
     * which is appended and the list rebuilt. Either reply clears loading and marks the load
     * finished. On success the deferred timer is cancelled and any pending play starts with the
     * per-ad timeout and the stored offset. On error a pending play ends the block instead. The
     * refresh request goes out only for the last played ad and only when no load is running. The
     * method returns false.
     */
    @Override
    public boolean handleMessage(Message rawMessage) {
        switch (rawMessage.what) {
            // реклама загружена
            case 18401:
                final EventAdvLoad loadedEvent = (EventAdvLoad) rawMessage.obj;
                if (loadedEvent.sender == this) {
                    L.l4("adv loaded msg", this, loadedEvent.adv);
                    mAdvLoader = loadedEvent.advLoader;
                    if (loadedEvent.adv != null) {
                        if (mReceivedAdv == null) {
                            mReceivedAdv = new ArrayList<>();
                        }
                        mReceivedAdv.add(loadedEvent.adv);
                        updateAdvList();
                    }
                    mIsLoading = false;
                    mIsLoadFinished = true;

                    mHandler.removeCallbacks(mFireOnFinishRunnable);
                    if (mPlayAfterLoad) {
                        mPlayAfterLoad = false;
                        play(getAdvTimeout(), mTime);
                    }
                }
                break;

            // ошибка загрузки рекламы
            case 18402:
                final EventAdvLoad adv = (EventAdvLoad) rawMessage.obj;
                if (adv.sender == this) {
                    L.l4("adv error msg", mType);
                    mIsLoading = false;
                    mIsLoadFinished = true;

                    if (mPlayAfterLoad) {
                        fireOnFinishBlock();
                    }
                }
                break;
            // началось воспроизведение рекламы, запрашиваем обновление блока
            case 18404:
                final Adv lastAdv = (Adv) rawMessage.obj;
                if (mLastPlayedAdv == lastAdv) {
                    if (!mIsLoading) {
                        mIsLoading = true;
                        final EventAdvLoad msg = new EventAdvLoad();
                        msg.advLoader = mAdvLoader;
                        msg.advErrorListener = mAdvErrorListener;
                        msg.sender = this;
                        final EventBus eventBus = EventBus.getInst();
                        if (eventBus != null) {
                            eventBus.sendModelMessage(18403, msg);
                        }
                    }
                }

                break;
        }

        return false;
    }

    /**
     * Creates the list object once and then replaces its array with a snapshot of every received
     * ad. Because the index persists, ads appended later extend the queue this block can still
     * play. A null conversion becomes EMPTY_ADVS.
     */
    private void updateAdvList() {
        if (mAdvList == null) {
            mAdvList = new AdvList();
            mAdvList.blockType = mType;
        }
        final Adv[] advArray = ArrayUtils.toArray(mReceivedAdv);
        mAdvList.advs = (advArray == null) ? AdvList.EMPTY_ADVS : advArray;
    }

    /**
     * Falls back to the defaults when version info or its timeout settings are absent.
     */
    @NonNull
    private AdvTimeoutParams getAdvTimeoutParams() {
        return (mAppData.versionInfo != null && mAppData.versionInfo.advTimeoutParams != null) ? mAppData.versionInfo.advTimeoutParams :
                AdvTimeoutParams.DEFAULT;
    }

    // в секундах
    private int getTotalTimeout() {
        // Integer division truncates, so a configured 2500 ms becomes 2 s.
        return getAdvTimeoutParams().adv_wait_time / 1000;
    }

    // в секундах
    private int getAdvTimeout() {
        return getAdvTimeoutParams().adv_show_wait_time / 1000;
    }

    public void setMediaPlayerErrorListener(PlaybackSessionController.MediaPlayerErrorListener listener) {
        L.l4(listener);
        mMediaPlayerErrorListener = listener;
    }

    public void setPlaybackWatcher(PlaybackWatcher playbackWatcher) {
        mPlaybackWatcher = playbackWatcher;
    }

    /**
     * Cancels the timer, unsubscribes, and drops listeners, players and loaded ads. It also clears
     * every state flag, so stray callbacks find nothing to notify and play returns early.
     */
    public void destroy() {
        mHandler.removeCallbacks(mFireOnFinishRunnable);

        mPlaybackWatcher = null;
        mMediaPlayer = null;

        mMediaPlayerErrorListener = null;
        mAdvList = null;
        mReceivedAdv = null;
        mMraidPlayer = null;
        mStatistics = null;
        mIsWork.set(false);

        final EventBus eb = EventBus.getInst();
        if (eb != null) {
            eb.unsubscribe(this);
        }
        mIsStarted = false;
        mIsLoading = false;
        mIsLoadFinished = false;

        mPlayAfterLoad = false;
        mListener = null;
        mAdvErrorListener = null;
        mAdvLoader = null;
        mContext = null;
    }

    /**
     * Opens a database from the factory on each call. The subsite id is stored with an "s" prefix,
     * so 7 becomes "s7".
     */
    private void saveAdvToDB(Adv adv) {
        if (adv != null) {
            final IAdvDatabase advDatabase = mDatabaseFactory.create();
            advDatabase.addAdv(adv, mRpcContext.watchid, "s" + mRpcContext.actualSubsiteId);
        }
    }

    /**
     * Stamps the current wall-clock time against the given ad.
     */
    private void saveLastAdvBlockTimeToDB(Adv adv) {
        if (adv != null) {
            final IAdvDatabase advDatabase = mDatabaseFactory.create();
            advDatabase.saveLastAdvBlockTime(adv, System.currentTimeMillis());
        }
    }

    /**
     * Closes the player only when both conditions hold: a JavaScript error has been received and
     * more than 30 s have played. At 31 s with the error flag set, it closes; without the flag, it
     * never does.
     */
    private void onMraidAdvTick(MraidPlayer mraidPlayer, int currentMraidAdvPlayingTime) {
        mCurrentMraidAdvPlayingTime = currentMraidAdvPlayingTime;
        if ((mCurrentMraidAdvPlayingTime > MRAID_ADV_TIMEOUT) && mIsReceivedJsError) {
            L.l1("Closing mraid adv by timeout");
            mraidPlayer.close();
        }
    }

    /**
     * Позиция из mraid-плеера, или -1, если плеера нет
     */
    public long getCurrentMraidVpaidPosition() {
        if (mMraidPlayer != null) {
            return mMraidPlayer.getCurrentPosition();
        } else {
            return -1l;
        }
    }

    /**
     * Returns -1 when no MRAID player is attached. tick only uses the value when it is above zero.
     */
    public long getCurrentMraidVpaidDuration() {
        if (mMraidPlayer != null) {
            return mMraidPlayer.getDuration();
        } else {
            return -1l;
        }
    }

    /**
     * Tolerates a null controller and returns false in that case.
     */
    private boolean hasRemoteConnectedDevice() {
        final RemoteDeviceController remoteDeviceController = mRemoteDeviceController;
        return remoteDeviceController != null && remoteDeviceController.hasConnectedDevice();
    }

    @Override
    public String toString() {
        return "AdvBlock{" +
                "mType=" + mType +
                ", mCurrentAdvIndex=" + mCurrentAdvIndex +
                ", mIsWork=" + mIsWork +
                ", mIsStarted=" + mIsStarted +
                ", mIsLoading=" + mIsLoading +
                ", mIsLoadFinished=" + mIsLoadFinished +
                ", mPlayAfterLoad=" + mPlayAfterLoad +
                ", mCurrentSize=" + mCurrentSize +
                ", canPlay()=" + canPlay() +
                ", canPlayLoaded()=" + canPlayLoaded() +
                '}';
    }

    /**
     * onStartAdv fires in play before each ad is opened, and onEndAdv fires from finishAdv.
     * onFinishBlock comes from fireOnFinishBlock with this block, after it has already stopped.
     */
    public interface AdvBlockListener {
        void onStartAdv(AdvBlockType blockType, Adv adv);

        void onEndAdv(Adv adv, AdvBlock block);

        void onFinishBlock(AdvBlockType blockType, AdvBlock block);
    }
}
