/*
 * Turns player callbacks into statistics messages posted to the EventBus singleton, each tagged
 * with one of the integer ids declared here and carrying either a Bundle keyed by the PARAMETER_
 * names or a model object. Playback progress enters through tick, which advances a per-instance
 * VideoStatisticData record, asks needToSendContentTime and contentTimeRule whether this second
 * deserves a content-time ping, and then posts a watch-history update and a one-time CPA view
 * action. Events meant to go out only once (watched, start, finish, CPA view) are guarded by flags
 * in that same record, and no shown code clears them. Every send is skipped silently when
 * EventBus.getInst() returns null. Several methods are empty hooks left for subclasses to fill.
 */
package ru.valvonex.player.statistics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ru.valvonex.logging.L;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.IviWatchHistory;
import ru.valvonex.models.VideoStatisticData;
import ru.valvonex.models.WatchHistory;
import ru.valvonex.models.adv.AdvProblemContext;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.statistics.VideoStatistics;
import ru.valvonex.tools.EventBus;
import ru.valvonex.utils.Assert;

/**
 * Default statistics implementation: builds payloads and hands them to the EventBus model side,
 * keeping only the small per-instance state needed to throttle and deduplicate.
 */
public class VideoStatisticsBase implements VideoStatistics {

    /**
     * Message ids for player lifecycle events; receivers of the bus dispatch on these values, so
     * changing one breaks that link.
     */
    public final static int SEND_CONTENT_WATCHED = 6117;
    public final static int SEND_VIDEO_START = 6118;
    public final static int SEND_VIDEO_FINISH = 6122;
    public final static int SEND_VIDEO_PAUSE = 6123;
    public final static int SEND_VIDEO_LINK_NOT_VALID = 6124;

    /**
     * Message ids for logger events; each is posted with zero int arguments, a null object and the
     * data in the Bundle.
     */
    public static final int SEND_LOGGER_CONTENT_TIME = 6133;
    public static final int SEND_LOGGER_CONTENT_BUFFERING = 6135;
    public static final int SEND_LOGGER_BANDWIDTH_SPEED = 6136;
    public static final int SEND_LOGGER_PROBLEM_PLAY = 6137;
    public static final int SEND_LOGGER_START_LOADING_TIME = 6138;
    public static final int SEND_LOGGER_SEEK_BUFFERING_TIME = 6139;
    public static final int SEND_LOGGER_BUFFERING_START = 6140;
    public static final int SEND_CONTENT_WATCHED_OFFLINE = 6199;
    //Сохраняет время просмотра в watch_history
    public static final int UPDATE_WATCH_HISTORY = 6203;
    /**
     * Unlike the logger ids above, this one is posted with the AdvProblemContext object itself
     * rather than a Bundle.
     */
    public static final int SEND_LOGGER_PROBLEM_ADV = 6141;
    public static final int MSG_CPA_SEND_ACTION_VIEW = 70400;


    /**
     * Bundle keys shared by every payload built here; a receiver reads values back by these exact
     * strings.
     */
    public final static String PARAMETER_SESSION_ID = "sessionid";
    public final static String PARAMETER_VERSION = "version";
    public final static String PARAMETER_PLATFORM = "platform";
    public final static String PARAMETER_OS_VERSION = "os_version";
    public final static String PARAMETER_PLATFORM_VERSION = "platform_version";
    public final static String PARAMETER_MANUFACTURER = "manufacturer";
    public final static String PARAMETER_PLATFORM_MANUFACTURER = "platform_manufacturer";
    public final static String PARAMETER_DEVICE = "device";
    public final static String PARAMETER_CPU_ARC = "cpu_arc";
    public final static String PARAMETER_UID = "uid";
    public final static String PARAMETER_IVI_UID = "iviuid";
    public final static String PARAMETER_APP_VERSION = "app_version";
    public final static String PARAMETER_SITE = "site";
    public final static String PARAMETER_SUBSITE = "subsite";
    public final static String PARAMETER_WATCH_ID = "watchid";
    public final static String PARAMETER_CONTENT_ID = "contentid";
    public final static String PARAMETER_CONTENT_URL = "content_url";
    public final static String PARAMETER_CONTENT_FORMAT = "content_format";
    public final static String PARAMETER_VIDEO_SEGMENT_URL = "video_segment_url";
    public final static String PARAMETER_AUDIO_SEGMENT_URL = "audio_segment_url";
    public final static String PARAMETER_ERROR_MESSAGE = "error_message";
    public final static String PARAMETER_ERROR_TIME_SEC = "error_time_sec";
    public final static String PARAMETER_FROMSTART = "fromstart";
    public final static String PARAMETER_SECONDS = "seconds";
    public final static String PARAMETER_SPEED = "speed";
    public final static String PARAMETER_DURATION = "duration";
    public final static String PARAMETER_ORDER_ID = "order_id";
    public final static String PARAMETER_ERROR_TYPE = "error_type";
    public final static String PARAMETER_ERROR_ID = "errorId";
    public final static String PARAMETER_CREATIVE_ID = "creative_id";
    public final static String PARAMETER_ADV_VIDEO_ID = "adv_video_id";
    public final static String PARAMETER_ADV_ERROR_TYPE = "adv_error_type";
    public final static String PARAMETER_ADV_ERROR_ID = "adv_error_id";
    public final static String PARAMETER_IS_ADAPTIVE = "is_adaptive";
    public final static String PARAMETER_CURRENT_VIDEO_BITRATE = "current_video_bitrate";
    public final static String PARAMETER_CURRENT_AUDIO_BITRATE = "current_audio_bitrate";
    public static final String PARAMETER_HISTORY_TYPE = "history_type";
    public static final String PARAMETER_COLLECTION_CATEGORY_ID = "collection_category_id";
    public static final String PARAMETER_COLLECTION_ID = "collection_id";
    public static final String PARAMETER_LINK = "link";

    /**
     * tick hands reportTimeToSecond to sendCpaViewAction, which fires once that value reaches this
     * many seconds, e.g. at second 60 but not at 59.
     */
    private static final int CPA_VIEW_ACTION_SEND_DELAY_SECS = 60;

    /**
     * Created in both constructors and never replaced, so LastSec, SecCount and the sent flags
     * live as long as this instance.
     */
    private final VideoStatisticData mVideoStatisticData;
    /**
     * Stays null when the no-argument constructor is used; createVideoWatchedEvent calls create()
     * on it, so it must be set before sendVideoWatched runs.
     */
    protected IAdvDatabase.Factory mDatabaseFactory;

    /**
     * Returns false here; subclasses may override it to mark trailer playback.
     */
    protected boolean isTrailer() {
        return false;
    }

    public VideoStatisticsBase() {
        mVideoStatisticData = new VideoStatisticData();
    }

    public VideoStatisticsBase(IAdvDatabase.Factory databaseFactory) {
        mDatabaseFactory = databaseFactory;
        mVideoStatisticData = new VideoStatisticData();
    }

    /**
     * Empty here; overriding classes can react to the end of playback.
     */
    public void onVideoCompletion() {

    }

    /**
     * videoFull must be non-null, since its credits_begin_time is read whenever a second is
     * accepted.
     */
    @Override
    public void tick(RpcContext rpcContext, VideoFull videoFull, Video video, boolean purchased,
                     int timePastSec, int durationSec, boolean forceSend, String contentFormat,
                     boolean isOffline, int reportTimeToSecond) {

        // Accepts a report second only if every value is positive and it is strictly greater than
        // the last one accepted; ticks of 10, 10, 11 process 10 and 11 once each, and a seek
        // backwards is ignored until the count passes the old maximum.
        if (durationSec > 0 && reportTimeToSecond > 0 && timePastSec > 0 && mVideoStatisticData.LastSec < reportTimeToSecond) {
            mVideoStatisticData.LastSec = reportTimeToSecond;
            mVideoStatisticData.SecCount++;
            Assert.assertTrue(reportTimeToSecond >= 0);
            // The content-time ping and the extra data hook are rate-limited together, so
            // sendAdditionalData fires exactly when a ping is sent.
            if (needToSendContentTime(reportTimeToSecond, timePastSec, durationSec, videoFull.credits_begin_time)) {
                sendContentTime(rpcContext, reportTimeToSecond, timePastSec, purchased);
                sendAdditionalData(rpcContext, reportTimeToSecond, durationSec, timePastSec, videoFull.credits_begin_time);
            }
            // Watch history is posted for every accepted second, not only for those that pass the
            // rate rule.
            sendWatchHistory(rpcContext, video, reportTimeToSecond, durationSec, timePastSec);
            sendCpaViewAction(video, reportTimeToSecond);
        }
    }

    /**
     * Empty hook; receives credits as the credits start time that tick passes in.
     */
    protected void sendAdditionalData(RpcContext rpcContext, int reportTimeToSecond, int durationSec, int timePastSec, int credits) {

    }

    @Override
    public void sendWatchHistory(RpcContext rpcContext, Video video, int watchDuration, int durationSec, int watchTime) {
        final WatchHistory watchHistory = prepareWatchHistory(rpcContext, video, watchDuration, durationSec, watchTime);

        final EventBus eventBus = EventBus.getInst();
        // The same WatchHistory object goes to both the model and the view side, so receivers
        // share that one instance.
        if (eventBus != null) {
            //noinspection deprecation
            eventBus.sendModelMessage(UPDATE_WATCH_HISTORY, watchHistory);
            //noinspection deprecation
            eventBus.sendViewMessage(UPDATE_WATCH_HISTORY, watchHistory);
        }
    }

    /**
     * With durationSec 600 and no credits, timePastSec 597 and report second 300 hit the first
     * branch and return true, while timePastSec 601 returns false; timePastSec 560 with report 300
     * hits the second branch and returns true, but report 301 returns false. Reassigning
     * durationSec changes only the local copy.
     */
    protected boolean needToSendContentTime(int reportTimeToSecond, int timePastSec, int durationSec, int creditsBeginTime) {
        // начало титров считается концом видео
        if (creditsBeginTime != 0)
            durationSec = creditsBeginTime;
        // в последние 5 секунд отправляем каждую секунду, пока не досмотрели до конца
        if ((timePastSec > durationSec - 5) && (reportTimeToSecond > 5)) {
            // Once the position passes the end this returns false; with credits at 500,
            // timePastSec 510 enters this branch because 510 exceeds 495 and stops the pings.
            return timePastSec <= durationSec;
        }
        // в последние 60 секунд отправляем каждый 5 ивент
        if ((timePastSec > durationSec - 60) && (reportTimeToSecond > 60)) {
            // Strict less-than here, so at exactly the end position only the first branch can
            // still send.
            return timePastSec < durationSec && reportTimeToSecond % 5 == 0;
        }
        // Early in playback, or outside the last minute, the decision depends only on the report
        // second.
        return contentTimeRule(reportTimeToSecond);
    }

    /**
     * Логика следующая - рассмотрим следующие интервалы:
     *
     * #1. Отправляем каждую секунду с 0 по 5.
     * #2. Отправляем каждые три секунды с 5 по 15. Итого в этом интервале 4 пинга.
     * #3. Отправляем каждые пять секунд с 15 по 60. Итого в этом интервале 9 пингов.
     * #4. Отправляем каждые 60 секунд после 60.
     */
    public static boolean contentTimeRule(int reportTimeToSecond) {
        // Traces: 3 passes the first clause, 6 passes the second (6 % 3 == 0) while 7 fails, 20
        // passes the third, 61 fails, 120 passes the last; a negative value fails every clause.
        return reportTimeToSecond >= 0 && reportTimeToSecond <= 5 ||
                reportTimeToSecond > 5 && reportTimeToSecond <=15 && reportTimeToSecond % 3 == 0 ||
                reportTimeToSecond > 15 && reportTimeToSecond <= 60 && reportTimeToSecond % 5 == 0 ||
                reportTimeToSecond > 60 && reportTimeToSecond % 60 == 0;
    }

    /**
     * fromstart carries the playback position and seconds carries the report second count; the
     * purchased flag selects which app version and site ids rpcContext reports.
     */
    protected void sendContentTime(RpcContext rpcContext, int reportTimeToSecond, int timePastSec, boolean purchased) {

        final Bundle bundle = new Bundle();
        bundle.putInt(PARAMETER_APP_VERSION, rpcContext.getAppVersion(purchased));
        bundle.putInt(PARAMETER_SITE, rpcContext.getSubsiteId(purchased));
        bundle.putString(PARAMETER_UID, rpcContext.uid);
        bundle.putString(PARAMETER_IVI_UID, rpcContext.iviuid);
        bundle.putInt(PARAMETER_CONTENT_ID, rpcContext.contentid);
        bundle.putString(PARAMETER_WATCH_ID, rpcContext.watchid);
        bundle.putInt(PARAMETER_FROMSTART, timePastSec);
        bundle.putInt(PARAMETER_SECONDS, reportTimeToSecond);
        Assert.assertTrue(reportTimeToSecond >= 0);

        final EventBus eventBus = EventBus.getInst();
        if (eventBus != null) {
            eventBus.sendModelMessage(SEND_LOGGER_CONTENT_TIME, 0, 0, null, bundle);
        }
    }

    /**
     * The flag is set before the free check, so a video without free access never posts this
     * action, and no later second retries it on this instance.
     */
    private void sendCpaViewAction(Video video, int reportTimeToSecond) {
        if (!mVideoStatisticData.IsCpaViewActionSent && reportTimeToSecond >= CPA_VIEW_ACTION_SEND_DELAY_SECS) {
            mVideoStatisticData.IsCpaViewActionSent = true;
            if (video.hasFree()) {
                //noinspection deprecation
                final EventBus eventBus = EventBus.getInst();
                if (eventBus != null) {
                    //noinspection deprecation
                    eventBus.sendModelMessage(MSG_CPA_SEND_ACTION_VIEW, video.id);
                }
            }
        }
    }

    /**
     * Fills an IviWatchHistory with content id from rpcContext and season, episode and compilation
     * from the video; subclasses can override it to change the record that sendWatchHistory posts.
     */
    protected WatchHistory prepareWatchHistory(RpcContext rpcContext, Video video, int watchDuration, int durationSec, int watchTime) {
        final IviWatchHistory watchHistory = new IviWatchHistory();
        watchHistory.id = rpcContext.contentid;
        watchHistory.watch_time = watchTime;
        // Whole minutes by integer division, so 5999 seconds becomes 99 and anything under 60
        // seconds becomes 0.
        watchHistory.duration = durationSec / 60;
        // Stamped with the current wall-clock time in milliseconds since the epoch.
        watchHistory.watch_date = Calendar.getInstance().getTimeInMillis();
        watchHistory.watch_duration = watchDuration;
        watchHistory.season = video.season;
        watchHistory.episode = video.episode;
        watchHistory.compilation_id = video.compilation;
        return watchHistory;
    }

    @Override
    public void sendBufferedEvent(RpcContext rpcContext, String contentFormat, int currentTime, int durationSec, int buffTimeSec, boolean purchased) {
        // A null context drops the event, because sendBufferingInternal reads its fields without a
        // check.
        if (rpcContext == null) return;
        // Zero or negative buffering time is reported through Assert and then discarded, so it is
        // never posted.
        if (buffTimeSec < 1) {
            Assert.assertFalse("impossible buffering event with type=" + 2 + " and seconds<1, consider research " + currentTime + " " + durationSec + " " + buffTimeSec, true);
            return;
        }
        L.d(1, "currentTime: " + currentTime + " durationInSec: " + durationSec + " seconds: " + buffTimeSec + " contentFormat: " + contentFormat);
        sendBufferingInternal(SEND_LOGGER_CONTENT_BUFFERING, rpcContext, contentFormat, currentTime, durationSec, buffTimeSec, purchased);
    }

    @Override
    public void sendVideoWatchedOffline(int watchId, int timePastSec, int durationSec) {
    }

    @Override
    public void sendSeekBufferingTime(RpcContext rpcContext, String contentFormat, int currentTime, int durationSec, int buffTimeSec, boolean purchased) {
        if (rpcContext == null) return;
        L.d(1, "currentTime: " + currentTime + " durationInSec: " + durationSec + " seconds: " + buffTimeSec + " contentFormat: " + contentFormat);
        sendBufferingInternal(SEND_LOGGER_SEEK_BUFFERING_TIME, rpcContext, contentFormat, currentTime, durationSec, buffTimeSec, purchased);
    }

    @Override
    public void sendBufferingStartEvent(RpcContext rpcContext, String contentFormat, int currentTime, int buffTimeSec, boolean purchased) {
        if (rpcContext == null) return;
        L.d(1, "currentTime: " + currentTime + " seconds: " + buffTimeSec + " contentFormat: " + contentFormat);
        // Duration is sent as 0 because this call is not given one.
        sendBufferingInternal(SEND_LOGGER_BUFFERING_START, rpcContext, contentFormat, currentTime, 0, buffTimeSec, purchased);
    }

    /**
     * Callers must pass a non-null rpcContext; unlike sendContentTime, the payload also carries
     * device, content format and duration.
     */
    protected void sendBufferingInternal(int messageId, RpcContext rpcContext, String contentFormat, int currentTime, int durationSec, int buffTimeSec, boolean purchased) {
        final Bundle bundle = new Bundle();

        bundle.putString(PARAMETER_DEVICE, rpcContext.device);
        bundle.putInt(PARAMETER_APP_VERSION, rpcContext.getAppVersion(purchased));
        bundle.putInt(PARAMETER_SITE, rpcContext.getSubsiteId(purchased));
        bundle.putString(PARAMETER_UID, rpcContext.uid);
        bundle.putString(PARAMETER_IVI_UID, rpcContext.iviuid);
        bundle.putInt(PARAMETER_CONTENT_ID, rpcContext.contentid);
        bundle.putString(PARAMETER_CONTENT_FORMAT, contentFormat);
        bundle.putString(PARAMETER_WATCH_ID, rpcContext.watchid);
        bundle.putInt(PARAMETER_FROMSTART, currentTime);
        bundle.putInt(PARAMETER_DURATION, durationSec);
        bundle.putInt(PARAMETER_SECONDS, buffTimeSec);

        Assert.assertTrue(buffTimeSec >= 0);
        final EventBus eventBus = EventBus.getInst();
        if (eventBus != null) {
            eventBus.sendModelMessage(messageId, 0, 0, null, bundle);
        }
    }

    @Override
    public void sendStartLoadingTime(RpcContext rpcContext, String contentFormat, int currentTime, int durationSec, int buffTimeSec, boolean purchased) {
        if (rpcContext == null) return;
        L.d(1, "duration: " + durationSec + " contentFormat: " + contentFormat);

        final Bundle bundle = new Bundle();
        bundle.putString(PARAMETER_DEVICE, rpcContext.device);
        bundle.putInt(PARAMETER_APP_VERSION, rpcContext.getAppVersion(purchased));
        bundle.putInt(PARAMETER_SITE, rpcContext.getSubsiteId(purchased));
        bundle.putString(PARAMETER_UID, rpcContext.uid);
        bundle.putString(PARAMETER_IVI_UID, rpcContext.iviuid);
        bundle.putInt(PARAMETER_CONTENT_ID, rpcContext.contentid);
        bundle.putString(PARAMETER_CONTENT_FORMAT, contentFormat);
        bundle.putString(PARAMETER_WATCH_ID, rpcContext.watchid);
        bundle.putInt(PARAMETER_FROMSTART, currentTime);
        bundle.putInt(PARAMETER_SECONDS, buffTimeSec);
        bundle.putInt(PARAMETER_DURATION, durationSec);

        Assert.assertTrue(buffTimeSec >= 0);
        final EventBus eventBus = EventBus.getInst();
        if (eventBus != null) {
            eventBus.sendModelMessage(SEND_LOGGER_START_LOADING_TIME, 0, 0, null, bundle);
        }
    }

    @Override
    public void sendVideoWatched(RpcContext rpcContext, int contentId, boolean isPalyWindowsUp,
                                 int durationSec, int reportTimeToSecond, String contentFormat,
                                 boolean isOffline) {
        // The isOffline flag bypasses the once-only guard: the first online call posts, later
        // online calls are skipped, and every offline call posts and also sets the flag.
        if (!mVideoStatisticData.IsVideoWatchedSent || isOffline) {
            mVideoStatisticData.IsVideoWatchedSent = true;
            final VideoWatchedEvent videoWatchedEvent = createVideoWatchedEvent(rpcContext, contentId,
                    isPalyWindowsUp, durationSec, reportTimeToSecond, contentFormat);
            final EventBus eventBus = EventBus.getInst();
            if (eventBus != null) {
                eventBus.sendModelMessage(SEND_CONTENT_WATCHED, videoWatchedEvent);
            }
        }
    }

    @NonNull
    protected VideoWatchedEvent createVideoWatchedEvent(RpcContext rpcContext, int contentId,
                                                        boolean isPalyWindowsUp, int duration,
                                                        int watchDuration, String contentFormat) {
        final VideoWatchedEvent videoWatchedEvent = new VideoWatchedEvent();
        videoWatchedEvent.rpcContext = rpcContext;
        videoWatchedEvent.advDatabase = mDatabaseFactory.create();
        videoWatchedEvent.isRemote = isPalyWindowsUp;
        videoWatchedEvent.contentId = contentId;
        return videoWatchedEvent;
    }

    /**
     * Payload for SEND_CONTENT_WATCHED; extraFlags starts empty and is final, so callers add
     * entries rather than replace the map.
     */
    public static class VideoWatchedEvent {
        public int contentId;
        public final Map<String, Object> extraFlags = new HashMap<>();
        public RpcContext rpcContext;
        public IAdvDatabase advDatabase;
        public boolean isRemote;
        public boolean isOffline;
    }

    /**
     * Posts the tns_id at most once per instance, guarded by IsVideoStartSent.
     */
    private void sendVideoStart(VideoFull videoFull) {
        if (!mVideoStatisticData.IsVideoStartSent) {
            mVideoStatisticData.IsVideoStartSent = true;

            final EventBus eventBus = EventBus.getInst();
            if (eventBus != null) {
                eventBus.sendModelMessage(SEND_VIDEO_START, videoFull.tns_id);
            }
        }
    }

    @Override
    public void sendVideoFinish(RpcContext rpcContext, VideoFull videoFull, int timePastSec, int watchDuration, boolean purchased) {
        // Only the first call per instance does anything; it sends a final content-time ping with
        // watchDuration as the report second, bypassing the rate rule, and then the finish
        // message.
        if (!mVideoStatisticData.IsVideoFinishSent) {
            mVideoStatisticData.IsVideoFinishSent = true;
            sendContentTime(rpcContext, watchDuration, timePastSec, purchased);

            final EventBus eventBus = EventBus.getInst();
            if (eventBus != null) {
                eventBus.sendModelMessage(SEND_VIDEO_FINISH, videoFull.tns_id);
            }
        }
    }

    @SuppressWarnings({"UnusedParameters"})
    @Override
    public void sendVideoPause(int timePastSec, VideoFull videoFull) {
        final EventBus eventBus = EventBus.getInst();
        if (eventBus != null) {
            eventBus.sendModelMessage(SEND_VIDEO_PAUSE, videoFull.tns_id);
        }
    }

    @Override
    public void sendVideoResume(int timePastSec, VideoFull videoFull) {
    }

    @Override
    public void sendVideoLinkNotValid(VideoFull videoFull) {
        final EventBus eventBus = EventBus.getInst();
        if (eventBus != null) {
            eventBus.sendModelMessage(SEND_VIDEO_LINK_NOT_VALID, videoFull.tns_id);
        }
    }

    @Override
    public void sendError(RpcContext rpcContext, Video video, String url, boolean isTrailer, String errorType, int errorId, boolean isRemote) {
        // Trailer errors get a suffix on the type, e.g. "network" becomes "network_trailer", and
        // then go through the same path as other errors.
        sendError(rpcContext, video, url, isTrailer ? errorType + "_trailer" : errorType, errorId, isRemote);
    }

    /**
     * Here isRemote selects the app version and site ids, the content id comes from the video
     * rather than rpcContext, and errorId is stored under the adv_error_id key.
     */
    private Bundle getErrorBundle(RpcContext rpcContext, Video video, String url, String errorType, int errorId, boolean isRemote) {
        final Bundle bundle = new Bundle();
        bundle.putInt(PARAMETER_APP_VERSION, rpcContext.getAppVersion(isRemote));
        bundle.putInt(PARAMETER_SITE, rpcContext.getSubsiteId(isRemote));
        bundle.putInt(PARAMETER_CONTENT_ID, video.id);
        bundle.putString(PARAMETER_CONTENT_URL, url);
        bundle.putString(PARAMETER_ERROR_TYPE, errorType);
        bundle.putInt(PARAMETER_ADV_ERROR_ID, errorId);
        return bundle;
    }

    @Override
    public void sendError(RpcContext rpcContext, Video video, String url, String errorType, int errorId, boolean isRemote) {
        final Bundle bundle = getErrorBundle(rpcContext, video, url, errorType, errorId, isRemote);
        final EventBus eventBus = EventBus.getInst();
        if (eventBus != null) {
            eventBus.sendModelMessage(SEND_LOGGER_PROBLEM_PLAY, 0, 0, null, bundle);
        }
    }

    @Override
    public void sendErrorAdaptive(RpcContext rpcContext, Video video, String url, String errorType,
                                  int errorId, int currentVideoBitrate, int currentAudioBitrate,
                                  String videoSegment, String audioSegment, String errorMessage,
                                  long errorTimeSec, String contentFormat, boolean isRemote) {
        // Starts from the plain error bundle and adds bitrate, segment, message, time and format
        // details on top.
        final Bundle bundle = getErrorBundle(rpcContext, video, url, errorType, errorId, isRemote);
        bundle.putBoolean(PARAMETER_IS_ADAPTIVE, true);
        bundle.putInt(PARAMETER_CURRENT_VIDEO_BITRATE, currentVideoBitrate);
        bundle.putInt(PARAMETER_CURRENT_AUDIO_BITRATE, currentAudioBitrate);
        bundle.putString(PARAMETER_VIDEO_SEGMENT_URL, videoSegment);
        bundle.putString(PARAMETER_AUDIO_SEGMENT_URL, audioSegment);
        bundle.putString(PARAMETER_ERROR_MESSAGE, errorMessage);
        bundle.putLong(PARAMETER_ERROR_TIME_SEC, errorTimeSec);
        bundle.putString(PARAMETER_CONTENT_FORMAT, contentFormat);

        final EventBus eventBus = EventBus.getInst();
        if (eventBus != null) {
            eventBus.sendModelMessage(SEND_LOGGER_PROBLEM_PLAY, 0, 0, null, bundle);
        }
    }

    @Override
    public void sendAdvError(AdvProblemContext advProblemContext) {
        final EventBus eventBus = EventBus.getInst();
        if (eventBus != null) {
            eventBus.sendModelMessage(SEND_LOGGER_PROBLEM_ADV, advProblemContext);
        }
    }

    @Override
    public void sendEnquedEvents() {
    }

    @Override
    public void sendKbs(RpcContext rpcContext, int kbs, boolean isRemote) {
        final Bundle bundle = new Bundle();
        bundle.putString(PARAMETER_IVI_UID, rpcContext.iviuid);
        bundle.putString(PARAMETER_WATCH_ID, rpcContext.watchid);
        bundle.putInt(PARAMETER_SPEED, kbs);
        bundle.putInt(PARAMETER_CONTENT_ID, rpcContext.contentid);
        bundle.putInt(PARAMETER_SITE, rpcContext.getSubsiteId(isRemote));
        bundle.putInt(PARAMETER_APP_VERSION, rpcContext.getAppVersion(isRemote));
        bundle.putString(PARAMETER_UID, rpcContext.uid);
        final EventBus eventBus = EventBus.getInst();
        if (eventBus != null) {
            eventBus.sendModelMessage(SEND_LOGGER_BANDWIDTH_SPEED, 0, 0, null, bundle);
        }
    }

    @Override
    public void sendTimelineChange(int currentTimePastSec, int watchDuration) {

    }
}
