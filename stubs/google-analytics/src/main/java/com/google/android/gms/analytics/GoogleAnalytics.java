package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.UUID;

/**
 * Stand-in for Google Analytics, whose service is not rebuilt here: it makes the trackers the app
 * asks for, and they write each hit to the log (tag "GoogleAnalytics") instead of sending it.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    /** The app install's id in every hit ("&cid"). */
    final String clientId = UUID.randomUUID().toString();
    boolean dryRun;
    private final Logger logger = new Logger();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    /** A tracker for the property that the xml resource's string "ga_trackingId" names. */
    public Tracker newTracker(int configResId) {
        try (XmlResourceParser xml = context.getResources().getXml(configResId)) {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(xml.getAttributeValue(null, "name"))) {
                    return newTracker(xml.nextText());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable analytics configuration " + configResId, e);
        }
        throw new IllegalArgumentException("No ga_trackingId in analytics configuration " + configResId);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** In a dry run the hits are written as not to be sent. */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The app's own trackers report its screens here; no callbacks are kept. */
    public void enableAutoActivityReports(Application application) {
    }

    /** The level of the service's own log messages, kept as set. */
    public static final class Logger {
        int level;

        public void setLogLevel(int level) {
            this.level = level;
        }
    }
}
