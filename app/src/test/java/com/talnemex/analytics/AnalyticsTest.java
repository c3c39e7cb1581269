package com.talnemex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.analytics.Tracker;
import com.talnemex.beekztv.R;
import com.talnemex.libcommonutils.Analytics;
import com.talnemex.utils.TvLocalBroadcastManager;
import com.yandex.metrica.IMetricaService;
import com.yandex.metrica.MetricaService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The analytics handlers that the modules' init receivers register at the app's start, each
 * reached by local broadcasts. The AppMetrica SDK hands its reports to its service, which the test
 * binds to a recorder; AppsFlyer keeps its last event in its preferences; Google Analytics'
 * stand-in logs its hits.
 */
@RunWith(RobolectricTestRunner.class)

public class AnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TvLocalBroadcastManager broadcasts = TvLocalBroadcastManager.getInstance();
    /**
     * The AppMetrica service's stand-in for this test: the reports of the app's key, "[event: ...,
     * type: ..., value: ...]". The SDK keeps its connection to the service for the process, so one
     * recorder serves every test.
     */
    private static final List<String> appMetrica = Collections.synchronizedList(new ArrayList<>());
    private static final IMetricaService.a appMetricaService = new IMetricaService.a() {
        @Override
        public void d(Bundle report) {
            report.setClassLoader(getClass().getClassLoader());
            if (String.valueOf(report.get("COUNTER_CFG_OBJ")).contains(RuntimeEnvironment.getApplication().getString(R.string.yandex_api_key))) {
                appMetrica.add(String.valueOf(report.get("CounterReport.Object")));
            }
        }

        @Override
        public void a(String a, int b, String c, Bundle d) {
        }

        @Override
        public void b(Bundle bundle) {
        }

        @Override
        public void c(Bundle bundle) {
        }
    };

    @Before
    public void bindAppMetricaService() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MetricaService.class), appMetricaService);
        appMetrica.clear();
        ShadowLog.clear();
    }

    /** Runs the main looper until AppsFlyer has recorded an event of that name; its last event's values. */
    private JSONObject appsFlyerEvent(String name) throws Exception {
        SharedPreferences appsFlyer = app.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && !name.equals(appsFlyer.getString("prev_event_name", null)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(name, appsFlyer.getString("prev_event_name", null));
        return new JSONObject(appsFlyer.getString("prev_event_value", null));
    }

    /** Runs the main looper until AppMetrica has sent [count] reports of the given type. */
    private List<String> appMetricaReports(String type, int count) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> reports = new ArrayList<>();
            for (String report : new ArrayList<>(appMetrica)) if (report.contains("type: " + type + ",")) reports.add(report);
            if (reports.size() >= count) return reports;
            Thread.sleep(50);
        }
        throw new AssertionError("AppMetrica reports: " + appMetrica);
    }

    @Test
    public void actionReachesEachTracker() throws Exception {
        Analytics.sendAction("Player", "Lock screen", "landscape", 3L);
        shadowOf(Looper.getMainLooper()).idle();

        // Only this action's reports: the app's own screens may report theirs meanwhile.
        assertEquals(List.of("[event: Lock screen, type: Regular event, value: {\"Player\":{\"landscape\":3}}]"),
                appMetricaReports("Regular event", 1).stream().filter(r -> r.contains("event: Lock screen")).collect(java.util.stream.Collectors.toList()));
        assertEquals("landscape", appsFlyerEvent("af_content_view").getString("Lock screen"));
        List<String> hits = hits().stream().filter(h -> h.contains("&ea=Lock screen")).collect(java.util.stream.Collectors.toList());
        assertEquals(1, hits.size());
        assertHit(hits.get(0), "&t=event", "&ec=Player", "&ea=Lock screen", "&el=landscape", "&ev=3", "&tid=UA-00000000-1");
    }

    @Test
    public void ecommerceReachesEachTrackerInItsOwnFormat() throws Exception {
        broadcasts.sendBroadcast(new Intent("if_analytics_ecommerce").putExtra("ord", "o-1")
                .putExtra("sku", "sub-1").putExtra("labl", "Premium").putExtra("val", "1 990.50 KZT"));
        broadcasts.sendBroadcast(new Intent("if_analytics_ecommerce_v4").putExtra("ord", "o-2").putExtra("sku", "sub-2")
                .putExtra("labl", "Kino").putExtra("val", 2.5).putExtra("cur", "USD").putExtra("cat", "Subscription"));
        shadowOf(Looper.getMainLooper()).idle();

        // AppsFlyer takes the formatted price.
        JSONObject purchase = appsFlyerEvent("af_purchase");
        assertEquals(1990.5, purchase.getDouble("af_revenue"), 0);
        assertEquals("KZT", purchase.getString("af_currency"));
        assertEquals("sub-1", purchase.getString("af_content_id"));
        // AppMetrica takes the v4 number: a payment event and the revenue (with its payload).
        JSONObject payment = new JSONObject(appMetricaReports("Regular event", 1).get(0).replaceAll("(?s).*value: (.*)]", "$1"));
        assertEquals(2.5, payment.getDouble("Sum"), 0);
        assertEquals("o-2", payment.getString("Order"));
        assertTrue(appMetrica.get(0).startsWith("[event: Payment,"));
        String revenue = new String(Base64.decode(appMetricaReports("Send revenue event", 1).get(0)
                .replaceAll("(?s).*value: (.*)]", "$1"), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(revenue, revenue.contains("USD") && revenue.contains("sub-2")
                && revenue.contains("{\"Title\":\"Kino\", \"Category\":\"Subscription\", \"OrderID\":\"o-2\"}"));
        // Google Analytics takes both, as a transaction and its item.
        List<String> hits = hits();
        assertEquals(4, hits.size());
        assertHit(hits.get(0), "&t=transaction", "&ti=o-1", "&tr=1990.5", "&cu=KZT");
        assertHit(hits.get(1), "&t=item", "&ti=o-1", "&in=Premium", "&ic=sub-1", "&ip=1990.5", "&iq=1");
        assertHit(hits.get(2), "&t=transaction", "&ti=o-2", "&tr=2.5", "&cu=USD");
        assertHit(hits.get(3), "&t=item", "&iv=Subscription", "&ip=2.5");
    }

    @Test
    public void trackerFlagsAndUserFieldsShapeTheHits() {
        // This app turns the timings and promo trackers off.
        broadcasts.sendBroadcast(new Intent("if_analytics_timings").putExtra("cat", "Start").putExtra("val", 20L));
        broadcasts.sendBroadcast(new Intent("if_analytics_promo").putExtra("act", "view"));
        // The view tracker takes only views named by the view-name scheme.
        broadcasts.sendBroadcast(new Intent("if_analytics_view"));
        broadcasts.sendBroadcast(new Intent("if_analytics_view", Uri.parse("SCHEME_viewname:Main")));
        // Sign-in rebuilds the trackers with the user's id; custom fields fill their templates per hit, and one that is no text is skipped.
        broadcasts.sendBroadcast(new Intent("if_analytics_login").putExtra("uid", "user-7"));
        broadcasts.sendBroadcast(new Intent("if_custom_fields").putExtra("3", "client %GA_CLIENT_ID%").putExtra("x", "skipped")
                .putExtra("4", 5));
        shadowOf(Looper.getMainLooper()).idle();
        Analytics.sendAction("Menu", "Open", "", 0L);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(Activity.class).setup();

        List<String> hits = hits();
        assertEquals(hits.toString(), 3, hits.size());
        assertHit(hits.get(0), "&t=screenview", "&cd=Main");
        String clientId = hits.get(1).replaceAll(".*&cid=([^,}]*).*", "$1");
        assertHit(hits.get(1), "&t=event", "&ea=Open", "&uid=user-7", "&cd3=client " + clientId);
        assertTrue(hits.get(1), !hits.get(1).contains("&cdx") && !hits.get(1).contains("&cd4"));
        assertHit(hits.get(2), "&t=screenview", "&cd=Activity", "&uid=user-7");
    }

    @Test
    public void parsePriceReadsAmountAndCurrency() {
        Analytics.Price price = Analytics.parsePrice("1 990.50 KZT");
        assertEquals(1990.5, price.getValue(), 0);
        assertEquals("KZT", price.getCurrency());
        price = Analytics.parsePrice("USD 4,99");
        assertEquals(4.99, price.getValue(), 0);
        assertEquals("USD", price.getCurrency());
        assertNull(Analytics.parsePrice("100").getCurrency());
        assertNull(Analytics.parsePrice("free"));
        assertNull(Analytics.parsePrice(null));
    }

    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.LOG_TAG)) hits.add(item.msg);
        return hits;
    }

    private static void assertHit(String hit, String... params) {
        for (String param : params) {
            assertTrue(hit + " has " + param, hit.contains(param + ",") || hit.contains(param + "}"));
        }
    }
}
