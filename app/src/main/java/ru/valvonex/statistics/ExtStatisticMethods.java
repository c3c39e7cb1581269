/*
 * Turns TV-watching measurements into statistics events: each static method puts its arguments
 * into a fresh LinkedHashMap under fixed snake_case keys and hands that map, with a fixed logger
 * name, to the given StatSender. The class keeps no state and cannot be instantiated, so calls are
 * independent of one another.
 */
package ru.valvonex.statistics;

import java.util.LinkedHashMap;
import java.util.Map;

/** The loggers of TV channel watching: each builds its event's parameters and hands them to the sender. */
public final class ExtStatisticMethods {
    /** Sends a logger event with its parameters (the host's statistics channel). */
    public interface StatSender {
        /**
         * Receives the logger name and its parameters; keys are the strings put below and values
         * are boxed Integers or Strings, nulls included.
         */
        void send(String logger, Map<String, Object> params);
    }

    private ExtStatisticMethods() {
    }

    public static void loggerContentTimeTv(StatSender sender, int contentId, String contentHru, int startTime, int endTime, String site,
                                           String uid, String iviUid, int appVersion, int secondaryActions) {
        // A LinkedHashMap keeps insertion order, so the sender sees the keys in the order they are
        // put here.
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("content_id", contentId);
        params.put("content_hru", contentHru);
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("site", site);
        params.put("uid", uid);
        // The iviUid argument goes under the key iviuid, with no underscore, in all three events.
        params.put("iviuid", iviUid);
        params.put("app_version", appVersion);
        params.put("secondary_actions", secondaryActions);
        sender.send("content_time_tv", params);
    }

    public static void loggerLoadingTimeTv(StatSender sender, String contentHru, int sessionNum, int time, int bufferSize, String buffType,
                                           int bufferNum, String site, String device, String uid, int typeId, int appVersion, int bufferTime,
                                           String iviUid) {
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("content_hru", contentHru);
        params.put("session_num", sessionNum);
        params.put("time", time);
        params.put("buffer_size", bufferSize);
        params.put("buff_type", buffType);
        params.put("buffer_num", bufferNum);
        params.put("site", site);
        params.put("device", device);
        params.put("uid", uid);
        params.put("type_id", typeId);
        params.put("app_version", appVersion);
        // buffer_time is put after app_version, apart from the other buffer keys, and the map
        // keeps that order.
        params.put("buffer_time", bufferTime);
        params.put("iviuid", iviUid);
        sender.send("loading_time_tv", params);
    }

    public static void loggerProblemPlayTv(StatSender sender, int typeId, String uuidWithVersion, String problem, int appVersion, String iviUid,
                                           int duration, int videoDuration, String site, String uid, String codec, int width, String errorText,
                                           String player, String content, String session, String device) {
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("type_id", typeId);
        // The uuidWithVersion argument is sent under the plain key uuid.
        params.put("uuid", uuidWithVersion);
        params.put("problem", problem);
        params.put("app_version", appVersion);
        params.put("iviuid", iviUid);
        params.put("duration", duration);
        params.put("video_duration", videoDuration);
        params.put("site", site);
        params.put("uid", uid);
        params.put("codec", codec);
        params.put("width", width);
        params.put("error_text", errorText);
        params.put("player", player);
        params.put("content", content);
        params.put("session", session);
        params.put("device", device);
        // Sixteen parameters go out, the most of the three events; none is checked, so nulls and
        // zeros are sent as they are.
        sender.send("problem_play_tv", params);
    }
}
