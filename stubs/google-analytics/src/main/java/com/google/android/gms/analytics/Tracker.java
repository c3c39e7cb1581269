package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a Google Analytics tracker: keeps the parameters set on it and writes each hit,
 * with them, to the log (tag "GoogleAnalytics") instead of sending it.
 */
public class Tracker {
    public static final String LOG_TAG = "GoogleAnalytics";

    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new TreeMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
        params.put("&cid", analytics.clientId);
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public String get(String key) {
        return params.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setAppId(String appId) {
        set("&aid", appId);
    }

    public void setAppVersion(String appVersion) {
        set("&av", appVersion);
    }

    /** The app's own trackers report its screens here: kept as a setting with no effect. */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    /** Writes the hit, over the tracker's parameters, as "hit {key=value, ...}". */
    public void send(Map<String, String> hit) {
        Map<String, String> all = new TreeMap<>(params);
        all.putAll(hit);
        Log.i(LOG_TAG, (analytics.dryRun ? "dry run hit " : "hit ") + all);
    }
}
