/*
 * Receives ExoPlayer player, DRM, media-source, renderer and bandwidth callbacks and passes the
 * relevant ones on to an ExoPlayerAdapter, mostly by reading and writing its fields and calling
 * its process methods. Each handler copies the volatile adapter reference into a local once, and
 * forwards nothing after release() has cleared it, though it still logs. Preparation is reported
 * only when STATE_READY has been seen and the adapter has both renderers and a player, checked
 * under the adapter's lock; DRM key loading runs the same check. The first completed video media
 * loads feed a throughput average posted to the event bus, and media load errors become an
 * AdaptiveError posted there as well.
 */
package ru.valvonex.player.adapter;

import android.os.Build;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.util.Map;

import ru.valvonex.logging.L;
import ru.valvonex.player.error.CommonDrmError;
import ru.valvonex.player.error.ExoPlayerError;
import ru.valvonex.tools.EventBus;
import ru.valvonex.utils.ExceptionsUtils;
import ru.valvonex.utils.ReflectUtils;

/**
 * Обработчик событий сторонних классов
 */
public class ExoPlayerInnerListener implements ExoPlayerListener {

    /**
     * Number of completed video media loads summed before the average is computed; the average is
     * then posted on each later video load completion.
     */
    private static final int CHUNK_COUNT_FOR_BANDWIDTH = 3;

    /**
     * Set true on the first STATE_READY and never reset in this class; processOnPrepared does
     * nothing until it is true.
     */
    private volatile boolean mIsReady = false;
    /**
     * Volatile so a release() on another thread is seen; handlers copy it to a local so the
     * reference cannot turn null partway through a method.
     */
    private volatile ExoPlayerAdapter mAdapter;
    /**
     * Running totals of load time in ms and bytes for the first CHUNK_COUNT_FOR_BANDWIDTH video
     * chunks, written only from onLoadCompleted and without locking.
     */
    private long mLoadDuration;
    private long mBytesLoaded;
    private int mVideoChunkCounter;

    public ExoPlayerInnerListener(ExoPlayerAdapter adapter) {
        mAdapter = adapter;
    }

    public void release() {
        // After this call, handlers skip every adapter update and only log.
        mAdapter = null;
    }

    // Player.EventListener

    @Override
    public void onTimelineChanged(Timeline timeline,
                                  Object manifest, int reason) {
        L.eTag(ExoPlayerAdapter.TAG, "onTimelineChanged");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
                                TrackSelectionArray trackSelections) {
        L.eTag(ExoPlayerAdapter.TAG, "onTracksChanged");
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        final ExoPlayerAdapter adapter = mAdapter;
        if (adapter != null) {
            switch (playbackState) {
                case Player.STATE_READY:
                    L.l6("ready");
                    // mIsReady is set under the adapter's lock, and processOnPrepared takes the
                    // same lock again; Java monitors are reentrant, so the nested lock does not
                    // block.
                    synchronized (adapter.mLock) {
                        mIsReady = true;
                        if (adapter.mPlayer != null) {
                            processOnPrepared();
                        }
                    }
                    break;
                case Player.STATE_BUFFERING:
                    L.l6("buffering");
                    synchronized (adapter.mLock) {
                        // A buffering start is reported only once the adapter is prepared and not
                        // already buffering, so repeated BUFFERING states give one start event
                        // until processOnPrepared clears the flag.
                        if (!(adapter.mIsBuffering) && adapter.mIsPrepared) {
                            adapter.mIsBuffering = true;
                            if (adapter.mPlayer != null) {
                                adapter.processBufferingStart();
                            }
                        }
                    }
                    break;
                case Player.STATE_ENDED:
                    L.l6("ended");
                    synchronized (adapter.mLock) {
                        if (adapter.mPlayer != null) {
                            adapter.processCompletion();
                        }
                    }
                    break;
                // STATE_IDLE is only logged; no adapter state changes.
                case Player.STATE_IDLE:
                    L.l6("idle");
                    break;
            }
        }
        L.eTag(ExoPlayerAdapter.TAG, "onPlayerStateChanged: ", playbackState);
    }

    @Override
    public void onPlayerError(final ExoPlaybackException e) {
        L.l4(e);
        final ExoPlayerAdapter adapter = mAdapter;
        if (adapter != null) {
            // The error goes to the adapter only while it still has a player, but the logging
            // below runs in every case.
            if (adapter.mPlayer != null) {
                adapter.processPlayerException(e, adapter.createErrorEventCustomParams());
            }
        }
        L.eTag(ExoPlayerAdapter.TAG, "onPlayerError: ", e);
        L.l4(ReflectUtils.describeFields(e));
        L.l4(ExceptionsUtils.getStackTrace(e));
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        L.dTag(ExoPlayerAdapter.TAG, "onPositionDiscontinuity");
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        L.dTag(ExoPlayerAdapter.TAG, "onPlaybackParametersChanged speed = ", playbackParameters.speed, " pitch = ", playbackParameters.pitch);
    }

    // DefaultDrmSessionEventListener

    @Override
    public void onDrmKeysLoaded() {
        final ExoPlayerAdapter adapter = mAdapter;
        if (adapter != null) {
            // Runs the same readiness check as STATE_READY. Because processOnPrepared also needs
            // mIsReady, preparation completes on whichever of the two events comes last, provided
            // renderers and player are present by then.
            synchronized (adapter.mLock) {
                if (adapter.mPlayer != null) {
                    processOnPrepared();
                }
            }
        }
        L.dTag(ExoPlayerAdapter.TAG, "onDrmKeysLoaded");
    }

    @Override
    public void onDrmKeysRestored() {

    }

    @Override
    public void onDrmKeysRemoved() {

    }

    @Override
    public void onDrmSessionManagerError(Exception error) {
        // Any Throwable from the Crashlytics call is swallowed so that the error still reaches the
        // adapter.
        try {
            Crashlytics.log(ExceptionsUtils.getStackTrace(error));
        } catch (Throwable ignored) {
        }

        final ExoPlayerAdapter adapter = mAdapter;
        if (adapter != null) {
            // Adds a "drm" entry to the adapter's usual error parameters. Unlike onPlayerError,
            // this path does not check adapter.mPlayer first.
            final Map<String, String> errorParams = adapter.createErrorEventCustomParams();
            errorParams.put("drm", "session manager error");
            adapter.processPlayerError(new CommonDrmError(CommonDrmError.TYPE_EXCEPTION, error.getMessage()), errorParams);
        }
        L.eTag(ExoPlayerAdapter.TAG, "onDrmSessionManagerError: ", error);
        L.l4(error);
        L.l4(ExceptionsUtils.getStackTrace(error));
    }

    /**
     * Needs all four conditions: mIsReady, a video renderer, an audio renderer and a player.
     * processPrepared is called only while adapter.mIsPrepared is false. A pending buffering state
     * is then ended, and the flag is cleared before processBufferingEnd runs.
     */
    private void processOnPrepared() {
        final ExoPlayerAdapter adapter = mAdapter;
        if (adapter != null) {
            synchronized (adapter.mLock) {
                if (mIsReady
                    && adapter.mVideoRenderer != null && adapter.mAudioRenderer != null
                    && adapter.mPlayer != null) {
                    if (!adapter.mIsPrepared) {
                        adapter.processPrepared();
                    }
                    if (adapter.mIsBuffering) {
                        adapter.mIsBuffering = false;
                        adapter.processBufferingEnd();
                    }
                }
            }
        }
    }

    // MediaSourceEventListener

    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        final ExoPlayerAdapter adapter = mAdapter;
        // Only formats with positive dimensions count; audio formats in ExoPlayer carry
        // Format.NO_VALUE (-1) here. The size is updated only when both width and height differ
        // from the stored ones: stored 1280x720 and new 1920x1080 updates, but new 1280x1080 does
        // not.
        if (adapter != null && mediaLoadData.trackFormat != null && mediaLoadData.trackFormat.width > 0 && mediaLoadData.trackFormat.height > 0) {
            if (adapter.mVideoWidth != mediaLoadData.trackFormat.width
                    && adapter.mVideoHeight != mediaLoadData.trackFormat.height && adapter.mPlayer != null) {
                adapter.updateVideoSize(mediaLoadData.trackFormat.width, mediaLoadData.trackFormat.height);
            }
        }
    }

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        final ExoPlayerAdapter adapter = mAdapter;
        // Only media data counts, not manifests or other load types, and only video tracks feed
        // the average.
        if (mediaLoadData.dataType == C.DATA_TYPE_MEDIA && adapter != null) {
            if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
                // Counter values 0, 1 and 2 add their chunk to the totals. At 3 the counter stops
                // growing, so every later video chunk posts the same average, e.g. 1,500,000 bytes
                // over 3,000 ms gives 500. The mLoadDuration > 0 test prevents division by zero.
                if (mVideoChunkCounter < CHUNK_COUNT_FOR_BANDWIDTH) {
                    mLoadDuration += loadEventInfo.loadDurationMs;
                    mBytesLoaded += loadEventInfo.bytesLoaded;
                    mVideoChunkCounter++;
                } else if (mVideoChunkCounter == CHUNK_COUNT_FOR_BANDWIDTH && mLoadDuration > 0) {
                    // Long integer division gives bytes per millisecond, rounded down and then
                    // cast to int.
                    final int lastFewChunksBandwidth = (int) (mBytesLoaded / mLoadDuration);
                    final EventBus inst = EventBus.getInst();
                    if (inst != null) {
                        inst.sendModelMessage(6146, lastFewChunksBandwidth);
                    }
                }
            }
        }
        L.l8(loadEventInfo.dataSpec);
    }

    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        L.dTag(ExoPlayerAdapter.TAG, "onLoadCanceled: ", loadEventInfo.dataSpec);
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                            IOException error, boolean wasCanceled) {
        final ExoPlayerAdapter adapter = mAdapter;
        // Error reports are built only for media data loads; other load errors are only logged
        // below.
        if (mediaLoadData.dataType == C.DATA_TYPE_MEDIA && adapter != null) {
            final ExoPlayerAdapter.AdaptiveError adaptiveError = new ExoPlayerAdapter.AdaptiveError();
            adaptiveError.Url = adapter.getVideoUrl().url;
            final ExoPlayerError adaptiveErrorDescription;
            // An HTTP response-code error is classed as a missing segment, and any other
            // IOException is classed as a timeout.
            if (error instanceof HttpDataSource.InvalidResponseCodeException) {
                adaptiveErrorDescription = new ExoPlayerError(ExoPlayerError.TYPE_MISSING_SEGMENT);
            } else {
                //TODO here we lose info about rest of exceptions
                adaptiveErrorDescription = new ExoPlayerError(ExoPlayerError.TYPE_TIMEOUT);
            }
            adaptiveError.Type = adaptiveErrorDescription.Type.Text;
            adaptiveError.ErrorId = adaptiveErrorDescription.Id;

            // Bitrate and segment URL are filled in only for video or audio tracks; for other
            // track types those fields keep their defaults.
            if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
                adaptiveError.CurrentVideoBitrate = mediaLoadData.trackFormat.bitrate;
                adaptiveError.VideoSegmentUrl = loadEventInfo.dataSpec.uri.toString();
            } else if (mediaLoadData.trackType == C.TRACK_TYPE_AUDIO) {
                adaptiveError.CurrentAudioBitrate = mediaLoadData.trackFormat.bitrate;
                adaptiveError.AudioSegmentUrl = loadEventInfo.dataSpec.uri.toString();
            }

            adaptiveError.ErrorMessage = error.getMessage();
            if (adapter.mPlayer != null) {
                // Integer division turns the position in ms into whole seconds, e.g. 65,432 ms
                // gives 65.
                adaptiveError.ErrorTimeSec = adapter.mPlayer.getCurrentPosition() / 1000;
            }
            adaptiveError.ContentFormat = adapter.getVideoUrl().contentFormat;

            final EventBus inst = EventBus.getInst();
            if (inst != null) {
                inst.sendModelMessage(6145, adaptiveError);
            }
        }
        L.dTag(ExoPlayerAdapter.TAG, "onLoadError: ", loadEventInfo.dataSpec);
        L.eTag(ExoPlayerAdapter.TAG, "ExtractorMediaSource.onLoadError: ", error);
        // error is null-checked for the message only; the other log calls above pass it as it is.
        L.l4(ReflectUtils.describeFields(mediaLoadData), error == null ? "" : error.getMessage(), error);
    }

    @Override
    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        L.dTag(ExoPlayerAdapter.TAG, "onUpstreamDiscarded: ", mediaLoadData.trackType);
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        final ExoPlayerAdapter adapter = mAdapter;
        // Same size rule as onLoadStarted: positive dimensions, both differing from the stored
        // size, and a player present.
        if (adapter != null && mediaLoadData.trackFormat != null && mediaLoadData.trackFormat.width > 0 && mediaLoadData.trackFormat.height > 0) {
            if (adapter.mVideoWidth != mediaLoadData.trackFormat.width
                    && adapter.mVideoHeight != mediaLoadData.trackFormat.height && adapter.mPlayer != null) {
                adapter.updateVideoSize(mediaLoadData.trackFormat.width, mediaLoadData.trackFormat.height);
            }
        }
        L.dTag(ExoPlayerAdapter.TAG, "onDownstreamFormatChanged: ", mediaLoadData.trackFormat);
    }

    @Override
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        L.l4();
        final ExoPlayerAdapter adapter = mAdapter;
        if (adapter != null) {
            // mIsAudioEnabled follows the audio renderer's enable and disable callbacks;
            // onAudioDisabled clears it.
            adapter.mIsAudioEnabled = true;
        }
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        L.dTag(ExoPlayerAdapter.TAG, "onAudioSessionId: ", audioSessionId);
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        L.l4(decoderName);
        L.dTag(ExoPlayerAdapter.TAG, decoderName);
        final ExoPlayerAdapter adapter = mAdapter;
        if (adapter != null) {
            // The decoder name is stored on the adapter, and the video decoder name is stored the
            // same way further down.
            adapter.mAudioDecoderName = decoderName;
        }
        L.dTag(ExoPlayerAdapter.TAG, "onAudioDecoderInitialized: ", decoderName);
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        L.l4(format);
        L.dTag(ExoPlayerAdapter.TAG, String.valueOf(format));
    }

    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        L.d();
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        L.l4();
        final ExoPlayerAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.mIsAudioEnabled = false;
        }
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        L.l4();
        L.dTag(ExoPlayerAdapter.TAG, counters);
        final ExoPlayerAdapter adapter = mAdapter;
        if (adapter != null) {
            // mIsVideoEnabled is set here and cleared in onVideoDisabled.
            adapter.mIsVideoEnabled = true;
        }
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        L.l4(decoderName);
        L.dTag(ExoPlayerAdapter.TAG, decoderName);
        final ExoPlayerAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.mVideoDecoderName = decoderName;
        }
        L.dTag(ExoPlayerAdapter.TAG, "onVideoDecoderInitialized: ", decoderName);
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        L.l4(format);
        L.dTag(ExoPlayerAdapter.TAG, String.valueOf(format));
        // Unlike the load callbacks, this passes the format's size on without checking that it is
        // positive or that a player exists.
        if (format != null) {
            final ExoPlayerAdapter adapter = mAdapter;
            if (adapter != null) {
                adapter.updateVideoSize(format.width, format.height);
            }
        }
        L.dTag(ExoPlayerAdapter.TAG, "onVideoInputFormatChanged: ", String.valueOf(format));
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        L.l6(width, height);
        // The renderer's reported size reaches the adapter only on API 21 and later; on older
        // versions this callback only logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ExoPlayerAdapter adapter = mAdapter;
            if (adapter != null) {
                if (adapter.mPlayer != null) {
                    adapter.updateVideoSize(width, height);
                }
            }
        }
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        L.d();
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        L.l4();
        L.dTag(ExoPlayerAdapter.TAG, counters);
        final ExoPlayerAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.mIsVideoEnabled = false;
        }
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
        // Bandwidth meter samples are logged only; the throughput posted to the event bus comes
        // from onLoadCompleted.
        L.d(elapsedMs, bytes, bitrate);
        L.dTag(ExoPlayerAdapter.TAG, "onBandwidthSample: ", elapsedMs, " ", bytes, " ", bitrate);
    }

}
