/*
 * Configures analytics when its broadcast arrives. It reads the app id, tracking key and version,
 * stores them in TvTracker's static settings, rebuilds the shared tracker, then registers one
 * local receiver for each enabled resource flag. The settings must be stored before
 * recreateInstance, because tracker creation reads them. Each receiver listens for its own action
 * on TvLocalBroadcastManager, so other code drives each tracker through local broadcasts.
 */
package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.talnemex.libapplication.ApplicationBase;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.TvLocalBroadcastManager;
import com.talnemex.utils.lifecycle.ActivityLifecycleCompat;

public class LibraryInit extends BroadcastReceiver {
    /**
     * These are the action names the trackers listen for on the local broadcast manager. The view
     * filter also requires the data scheme defined below.
     */
    private static final String INTENT_FILTER_ACTION = "if_analytics_action";
    private static final String INTENT_FILTER_VIEW = "if_analytics_view";
    private static final String INTENT_FILTER_VIEW_SCHEME = "SCHEME_viewname";
    private static final String INTENT_FILTER_LOGIN = "if_analytics_login";
    private static final String INTENT_FILTER_TIMINGS = "if_analytics_timings";
    private static final String INTENT_FILTER_PROMO = "if_analytics_promo";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every call registers fresh receivers, so a second broadcast adds a second set alongside
        // the first.
        ApplicationBase application = ApplicationBase.getInstance();
        Resources resources = application.getResources();
        TvLocalBroadcastManager localBroadcastManager = TvLocalBroadcastManager.getInstance();

        // An empty override or key leaves the TvTracker value as it was, so a value stored earlier
        // stays in effect.
        String appId = resources.getString(R.string.ga_tracker_override_app_id);
        if (!TextUtils.isEmpty(appId)) {
            TvTracker.setAppId(appId);
        }
        String trackerKey = resources.getString(R.string.ga_trackingId);
        if (!TextUtils.isEmpty(trackerKey)) {
            TvTracker.setTrackerKey(trackerKey);
        }

        String appVersion = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // For example, versionName 1.2 with versionCode 574 yields "1.2(574)". If the lookup
            // fails the string stays empty, and TvTracker then skips setting a version.
            appVersion = info.versionName + "(" + info.versionCode + ")";
        } catch (Exception e) {
            LogTv.e(this, e);
        }
        TvTracker.setAppVersion(appVersion);

        // Rebuilds the tracker with no user id. The ga_tracker_activity flag also becomes the
        // stored auto-activity setting for later recreations.
        TvTracker.recreateInstance(null, resources.getBoolean(R.bool.ga_tracker_activity));
        // The custom-fields receiver is registered regardless of any flag.
        localBroadcastManager.registerReceiver(new CustomFieldsTracker(), new IntentFilter("if_custom_fields"));

        if (resources.getBoolean(R.bool.ga_tracker_activity)) {
            ActivityLifecycleCompat.registerActivityLifecycleCallbacks(application, new ActivityEventsTracker(context));
        }

        if (resources.getBoolean(R.bool.ga_tracker_showView)) {
            IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_VIEW);
            // Only broadcasts whose data Uri uses this scheme reach ShowViewTracker.
            intentFilter.addDataScheme(INTENT_FILTER_VIEW_SCHEME);
            localBroadcastManager.registerReceiver(new ShowViewTracker(), intentFilter);
        }

        if (resources.getBoolean(R.bool.ga_tracker_events)) {
            IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_ACTION);
            localBroadcastManager.registerReceiver(new EventsTracker(), intentFilter);
        }

        if (resources.getBoolean(R.bool.ga_tracker_timings)) {
            IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_TIMINGS);
            localBroadcastManager.registerReceiver(new TimingsTracker(), intentFilter);
        }

        if (resources.getBoolean(R.bool.ga_tracker_login)) {
            IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_LOGIN);
            localBroadcastManager.registerReceiver(new LoginTracker(), intentFilter);
        }

        if (resources.getBoolean(R.bool.ga_tracker_ecommerce)) {
            // Registers two separate EcommerceTracker instances, one for each action, so both
            // action names are handled.
            localBroadcastManager.registerReceiver(new EcommerceTracker(), new IntentFilter("if_analytics_ecommerce"));
            // for ecommerce v4
            localBroadcastManager.registerReceiver(new EcommerceTracker(), new IntentFilter("if_analytics_ecommerce_v4"));
        }

        if (resources.getBoolean(R.bool.ga_tracker_promo)) {
            IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_PROMO);
            localBroadcastManager.registerReceiver(new PromoTracker(), intentFilter);
        }
    }
}
