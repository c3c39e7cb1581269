/*
 * Starts AppsFlyer tracking when this receiver gets its broadcast, then forwards the app's local
 * analytics broadcasts to AppsFlyer. onReceive turns on the library's debug log only when app
 * logging is on, starts tracking with the key from resources, and registers two local receivers:
 * one for action events and one for purchase events. Each receiver unpacks its intent extras and
 * passes them to a send method that builds the AppsFlyer event.
 */
package com.talnemex.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.talnemex.libapplication.ApplicationBase;
import com.talnemex.libcommonutils.Analytics;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.TvLocalBroadcastManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LibraryInit extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String appsFlyerKey = context.getString(R.string.app_flyer_key);

        AppsFlyerLib.getInstance().setDebugLog(LogTv.isLogEnabled());
        AppsFlyerLib.getInstance().startTracking(ApplicationBase.getInstance(), appsFlyerKey);

        TvLocalBroadcastManager manager = TvLocalBroadcastManager.getInstance();

        manager.registerReceiver(new ActionsHandler(), new IntentFilter("if_analytics_action"));
        manager.registerReceiver(new EcommerceHandler(), new IntentFilter("if_analytics_ecommerce"));
    }

    private final class ActionsHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String category = intent.getStringExtra("cat");
            // A missing "val" extra reads as 0.
            final long value = intent.getLongExtra("val", 0L);
            final String action = intent.getStringExtra("act");
            final String label = intent.getStringExtra("labl");
            sendAction(category, action, label, value);
        }
    }

    /**
     * The action becomes the key and the label its value in a one-entry map sent as a content-view
     * event; for example, action "play" with label "film" sends {play=film}.
     */
    private void sendAction(String category, String action, String label, long value) {
        // Only the action and its label are reported
        AppsFlyerLib.getInstance().trackEvent(ApplicationBase.getInstance(), "af_content_view", Collections.singletonMap(action, label));
    }


    private final class EcommerceHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String orderId = intent.getStringExtra("ord");
            final String id = intent.getStringExtra("sku");
            final String label = intent.getStringExtra("labl");

            // The price arrives as formatted text in "val" and is parsed into a value and a
            // currency; a null result makes sendEcommerce return without sending an event.
            String formattedPrice = intent.getStringExtra("val");
            Analytics.Price price = Analytics.parsePrice(formattedPrice);

            sendEcommerce(orderId, id, label, price);
        }
    }

    private void sendEcommerce(String orderId, String id, String label, Analytics.Price price) {
        if (price == null) return;

        String currency = price.getCurrency();
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_description", label);
        eventValues.put("af_revenue", price.getValue());
        eventValues.put("af_content_id", id);
        // The currency is left out when empty or null, so the event then carries only the
        // description, revenue and content id.
        if (!TextUtils.isEmpty(currency))
            eventValues.put("af_currency", currency);

        AppsFlyerLib.getInstance().trackEvent(ApplicationBase.getInstance(), "af_purchase", eventValues);
    }

}
