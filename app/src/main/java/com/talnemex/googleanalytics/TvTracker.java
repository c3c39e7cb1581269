/*
 * Builds and holds one shared MultipleTracker that fans analytics calls out to a list of Google
 * Analytics trackers. Static setters store the app id, version and tracking key, which tracker
 * creation reads, so they must be set before getInstance or recreateInstance runs. createTracker
 * adds one tracker for the analytics xml resource, one for each numbered analytics xml found in
 * sequence, and one for the key, applying the user id, app settings and auto-activity mode to each
 * where they are set. MultipleTracker also keeps custom dimensions whose text templates are filled
 * in each time a hit builder passes through it.
 */
package com.talnemex.googleanalytics;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talnemex.libapplication.ApplicationBase;
import com.talnemex.utils.LogTv;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

class TvTracker {

    private static final String XML_RESOURCE_NAME = "analytics";
    private static final String USER_ID_KEY = "&uid";
    /**
     * Shared instance, reached through the synchronized methods below. It is null until created,
     * and also whenever createTracker yields none.
     */
    private static MultipleTracker sInstance;
    private static String mAppId;
    private static String mAppVerison;
    private static String mTrackerKey;
    /**
     * Auto-activity mode used by getInstance and the one-argument recreateInstance. Only the
     * two-argument recreateInstance changes it.
     */
    private static boolean sAutoActivityTracking = true;

    public static void setAppId(String appId) {
        mAppId = appId;
    }

    public static void setTrackerKey(String trackerKey) {
        mTrackerKey = trackerKey;
    }

    public static void setAppVersion(String appVersion) {
        mAppVerison = appVersion;
    }

    /**
     * Creates the instance lazily. If createTracker returns null, the field stays null and the
     * next call tries again.
     */
    public static synchronized MultipleTracker getInstance() {
        if (sInstance == null)
            sInstance = createTracker(null, sAutoActivityTracking);
        return sInstance;
    }

    /**
     * Replaces the shared instance, even with null, and keeps the stored auto-activity mode.
     */
    public static synchronized MultipleTracker recreateInstance(String userId) {
        sInstance = createTracker(userId, sAutoActivityTracking);
        return sInstance;
    }

    public static synchronized MultipleTracker recreateInstance(String userId, boolean autoActivityTracking) {
        sAutoActivityTracking = autoActivityTracking;
        sInstance = createTracker(userId, sAutoActivityTracking);
        return sInstance;
    }

    /**
     * Dry run keeps hits from being dispatched, and log level 0 is passed to the analytics logger.
     */
    public void setDebugMode(GoogleAnalytics analytics) {
        analytics.setDryRun(true);
        analytics.getLogger().setLogLevel(0);
    }

    private static MultipleTracker createTracker(String userId, boolean autoActivityTracking) {
        MultipleTracker tracker = null;
        try {
            ApplicationBase app = ApplicationBase.getInstance();
            // getIdentifier returns 0 when the package has no xml resource named analytics.
            int resid = app.getResources().getIdentifier(XML_RESOURCE_NAME, "xml", app.getPackageName());
            // A MultipleTracker is created only if the base xml, a numbered xml or a key exists;
            // otherwise the result is null.
            if (resid != 0 || !TextUtils.isEmpty(mTrackerKey)) {
                tracker = new MultipleTracker();
            }
            // A non-zero resid here means the tracker was created just above.
            if (resid != 0) {
                tracker.CreateNewTracker(app, resid, userId, autoActivityTracking);
            }

            // additional trackers come from analytics1, analytics2, ... resources
            int i = 1;
            // The scan starts at analytics1 and stops at the first missing number, so with only
            // analytics1 and analytics3 present, analytics3 is ignored.
            while ((resid = app.getResources().getIdentifier(XML_RESOURCE_NAME + i, "xml", app.getPackageName())) != 0) {
                if (tracker == null) {
                    tracker = new MultipleTracker();
                }
                tracker.CreateNewTracker(app, resid, userId, autoActivityTracking);
                i++;
            }

            // The key tracker is added last, after all xml-based trackers.
            if (!TextUtils.isEmpty(mTrackerKey)) {
                tracker.CreateNewTracker(app, mTrackerKey, userId, autoActivityTracking);
            }
        } catch (Throwable e) {
            LogTv.e(TvTracker.class.getName(), e);
        }
        return tracker;
    }

    /**
     * Holds the created trackers and forwards send, setScreenName and set to each one in creation
     * order.
     */
    public static class MultipleTracker {
        private ArrayList<Tracker> mTracker = new ArrayList<>();

        /**
         * Pairs of dimension index and template, filled by setCustomFields. The list is null until
         * that method is first called.
         */
        ArrayList<Map.Entry<Integer, String>> mCustomFields;
        /**
         * Client id read from the most recently added tracker, because each createTrackerInternal
         * call overwrites it.
         */
        String mClientId;

        public void CreateNewTracker(Application app, int resid, String userId, boolean autoActivityTracking) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
            Tracker tracker = analytics.newTracker(resid);
            createTrackerInternal(app, analytics, tracker, userId, autoActivityTracking);
        }

        public void CreateNewTracker(Application app, String trackerKey, String userId, boolean autoActivityTracking) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
            Tracker tracker = analytics.newTracker(trackerKey);
            createTrackerInternal(app, analytics, tracker, userId, autoActivityTracking);
        }

        public String getClientId() {
            return mClientId;
        }

        public void send(Map<String, String> params) {
            for (Tracker tracker : mTracker) {
                tracker.send(params);
            }
        }

        public void setScreenName(String screenName) {
            for (Tracker tracker : mTracker) {
                tracker.setScreenName(screenName);
            }
        }

        public void set(String key, String value) {
            for (Tracker tracker : mTracker) {
                tracker.set(key, value);
            }
        }

        /**
         * Sets one custom dimension for each stored pair and fills the templates at call time, so
         * the timestamp reflects when the hit is built. With no fields stored, the builder is
         * returned unchanged.
         */
        public HitBuilders.EventBuilder appendCustomFields(HitBuilders.EventBuilder builder) {
            if (mCustomFields != null) {
                for (Map.Entry<Integer, String> item : mCustomFields) {
                    builder = builder.setCustomDimension(item.getKey(), AppendTemplates(item.getValue()));
                }
            }
            return builder;
        }

        public HitBuilders.ScreenViewBuilder appendCustomFields(HitBuilders.ScreenViewBuilder builder) {
            if (mCustomFields != null) {
                for (Map.Entry<Integer, String> item : mCustomFields) {
                    builder = builder.setCustomDimension(item.getKey(), AppendTemplates(item.getValue()));
                }
            }
            return builder;
        }

        /**
         * Applies the user id, app id and version only when they are non-empty, then turns
         * auto-activity tracking on or off for this tracker. Turning it on also enables activity
         * reports on the whole GoogleAnalytics instance.
         */
        private void createTrackerInternal(Application app, GoogleAnalytics analytics, Tracker tracker, String userId, boolean autoActivityTracking) {
            if (!TextUtils.isEmpty(userId))
                tracker.set(USER_ID_KEY, userId);

            if (!TextUtils.isEmpty(mAppId)) {
                tracker.setAppId(mAppId);
            }
            if (!TextUtils.isEmpty(mAppVerison)) {
                tracker.setAppVersion(mAppVerison);
            }
            mClientId = tracker.get("&cid");
            if (autoActivityTracking) {
                tracker.enableAutoActivityTracking(true);
                analytics.enableAutoActivityReports(app);
            } else {
                tracker.enableAutoActivityTracking(false);
            }
            mTracker.add(tracker);
        }

        private String AppendTemplates(String text) {
            // Converts milliseconds to whole seconds; for example, 5999 ms becomes "5".
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            // Replaces every occurrence of both placeholders, so the template
            // "%GA_CLIENT_ID%-%GA_UNIX_TIMESTAMP%" becomes the client id, a dash and the seconds
            // value.
            return text.replaceAll("%GA_CLIENT_ID%", mClientId).replaceAll("%GA_UNIX_TIMESTAMP%", timeStamp);
        }

        /**
         * Replaces any earlier list. A null Bundle leaves an empty list, so appendCustomFields
         * then adds nothing.
         */
        public void setCustomFields(Bundle fields) {
            mCustomFields = new ArrayList<>();
            if (fields != null) {
                for (String key : fields.keySet()) {
                    try {
                        // Keys must parse as integers, such as "3", and other keys are skipped.
                        // getString yields null for a missing or non-string value, which
                        // AppendTemplates cannot process, so such entries are skipped.
                        String value = fields.getString(key);
                        if (value != null) {
                            mCustomFields.add(new AbstractMap.SimpleEntry<>(Integer.parseInt(key), value));
                        }
                    } catch (NumberFormatException e) {
                        // keys that are not dimension indexes are skipped
                    }
                }
            }
        }
    }
}
