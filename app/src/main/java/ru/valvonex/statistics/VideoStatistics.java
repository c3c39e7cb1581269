/*
 * Declares the calls the player makes to report one content's playback: ticks, buffering and
 * loading times, pause, resume, finish, watched and offline-watched events, errors and bitrate.
 * Most calls carry an RpcContext and a content format; what is sent, and when, is left to the
 * implementation.
 */
package ru.valvonex.statistics;

import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.IviWatchHistory;
import ru.valvonex.models.VideoStatisticData;
import ru.valvonex.models.WatchHistory;
import ru.valvonex.models.adv.AdvProblemContext;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.rpc.RpcContext;

/** The statistics of a content's playback: what the player reports of it as it plays. */
public interface VideoStatistics {
    /**
     * tick takes both the full and the short video model plus purchase and offline flags, so one
     * call carries everything an implementation may report.
     */
    void tick(RpcContext rpcContext, VideoFull videoFull, Video video, boolean purchased, int timePastSec, int durationSec, boolean forceSend, String contentFormat, boolean isOffline, int reportTimeToSecond);

    void sendWatchHistory(RpcContext rpcContext, Video video, int watchDuration, int durationSec, int watchTime);

    void sendBufferedEvent(RpcContext rpcContext, String contentFormat, int currentTime, int durationSec, int buffTimeSec, boolean purchased);

    /**
     * Unlike most calls here, it takes no RpcContext or content format, only a watch id and two
     * times.
     */
    void sendVideoWatchedOffline(int watchId, int timePastSec, int durationSec);

    void sendSeekBufferingTime(RpcContext rpcContext, String contentFormat, int currentTime, int durationSec, int buffTimeSec, boolean purchased);

    void sendBufferingStartEvent(RpcContext rpcContext, String contentFormat, int currentTime, int buffTimeSec, boolean purchased);

    void sendStartLoadingTime(RpcContext rpcContext, String contentFormat, int currentTime, int durationSec, int buffTimeSec, boolean purchased);

    void sendVideoWatched(RpcContext rpcContext, int contentId, boolean isPalyWindowsUp, int durationSec, int reportTimeToSecond, String contentFormat, boolean isOffline);

    void sendVideoFinish(RpcContext rpcContext, VideoFull videoFull, int timePastSec, int watchDuration, boolean purchased);

    void sendVideoPause(int timePastSec, VideoFull videoFull);

    void sendVideoResume(int timePastSec, VideoFull videoFull);

    void sendVideoLinkNotValid(VideoFull videoFull);

    /**
     * The two sendError overloads differ only by isTrailer; the shorter one leaves that value to
     * the implementation.
     */
    void sendError(RpcContext rpcContext, Video video, String url, boolean isTrailer, String errorType, int errorId, boolean isRemote);

    void sendError(RpcContext rpcContext, Video video, String url, String errorType, int errorId, boolean isRemote);

    /**
     * Adds the current video and audio bitrates, segments, an error message and a long
     * errorTimeSec to the plain error fields.
     */
    void sendErrorAdaptive(RpcContext rpcContext, Video video, String url, String errorType, int errorId, int currentVideoBitrate, int currentAudioBitrate, String videoSegment, String audioSegment, String errorMessage, long errorTimeSec, String contentFormat, boolean isRemote);

    void sendAdvError(AdvProblemContext advProblemContext);

    void sendEnquedEvents();

    /**
     * Reports a bandwidth figure for the content, local or remote according to isRemote.
     */
    void sendKbs(RpcContext rpcContext, int kbs, boolean isRemote);

    void sendTimelineChange(int currentTimePastSec, int watchDuration);
}
