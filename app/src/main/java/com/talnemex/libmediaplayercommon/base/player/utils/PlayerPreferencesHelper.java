package com.talnemex.libmediaplayercommon.base.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnemex.libapplication.ApplicationBase;

/** The player choices the user made, kept for the next playback: bandwidth and languages. */
public final class PlayerPreferencesHelper {
    /** The language code of no particular track. */
    public static final String UNDETERMINED = "und";

    private static final String BANDWIDTH = "bandwidth";
    private static final String AUDIO_LANGUAGE = "audio_language";
    private static final String TIMED_TEXT_LANGUAGE = "timed_text_language";

    private PlayerPreferencesHelper() {
    }

    /** The chosen bitrate, 0 for the automatic choice. */
    public static int getBandwidthValue() {
        return preferences().getInt(BANDWIDTH, 0);
    }

    public static void setBandwidthValue(int bitrate) {
        preferences().edit().putInt(BANDWIDTH, bitrate).apply();
    }

    /** The highest bitrate the automatic choice may take, 0 for none. */
    public static int getBandwidthLimit() {
        return 0;
    }

    public static String getAudioTrackDefaultLanguage() {
        return preferences().getString(AUDIO_LANGUAGE, UNDETERMINED);
    }

    public static void setAudioTrackDefaultLanguage(String language) {
        preferences().edit().putString(AUDIO_LANGUAGE, language).apply();
    }

    public static String getTimedTextTrackDefaultLanguage() {
        return preferences().getString(TIMED_TEXT_LANGUAGE, UNDETERMINED);
    }

    public static void setTimedTextTrackDefaultLanguage(String language) {
        preferences().edit().putString(TIMED_TEXT_LANGUAGE, language).apply();
    }

    private static SharedPreferences preferences() {
        return ApplicationBase.getInstance().getSharedPreferences("player_preferences", Context.MODE_PRIVATE);
    }
}
