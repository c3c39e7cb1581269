package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.talnemex.libcommonutils.Analytics;

/**
 * Sends a purchase as a transaction hit and an item hit. The broadcast carries "ord", "sku",
 * "labl", "cat" and the price "val": a formatted price text on "if_analytics_ecommerce", a number
 * with its currency "cur" on "if_analytics_ecommerce_v4". A price that can't be read sends nothing.
 */
class EcommerceTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TvTracker.MultipleTracker tracker = TvTracker.getInstance();
        if (tracker == null) return;
        double price;
        String currency;
        if ("if_analytics_ecommerce_v4".equals(intent.getAction())) {
            price = intent.getDoubleExtra("val", 0.0);
            currency = intent.getStringExtra("cur");
        } else {
            Analytics.Price parsed = Analytics.parsePrice(intent.getStringExtra("val"));
            if (parsed == null) return;
            price = parsed.getValue();
            currency = parsed.getCurrency();
        }
        String orderId = intent.getStringExtra("ord");
        tracker.send(new HitBuilders.TransactionBuilder()
                .setTransactionId(orderId).setRevenue(price).setCurrencyCode(currency).build());
        tracker.send(new HitBuilders.ItemBuilder()
                .setTransactionId(orderId)
                .setName(intent.getStringExtra("labl"))
                .setSku(intent.getStringExtra("sku"))
                .setCategory(intent.getStringExtra("cat"))
                .setPrice(price)
                .setQuantity(1)
                .setCurrencyCode(currency).build());
    }
}
