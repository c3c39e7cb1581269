/*
 * Checks the push path from token to screen. The token saved at app start reaches the API with the
 * device id, and incoming payloads open screens. Each payload goes through
 * PushManager.getInstance().onPushReceived. One that names a page under
 * PushDataHandlerImpl.KEY_PAGE opens that page with the payload's other keys as extras, and the
 * message-only payload here opens MainScreenActivity. Started intents are read from the
 * Robolectric application's shadow, after idling the main looper where the handler posts its work.
 */
package com.talnemex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norvolin.tv.push.v2.interfaces.PushManager;
import com.norvolin.tv.push.v2.interfaces.PushTokenManager;
import com.talnemex.activity.WebViewActivity;
import com.talnemex.app.Page;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.ScreenHost;
import com.talnemex.libdeviceutils.DeviceIdUtils;
import com.talnemex.pagemanager.PageManager;
import com.talnemex.pagemanager.PagesLauncher;
import com.talnemex.smartphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)

public class PushTest {
    /**
     * Runs the server that receives the device's push token and serves the pages a push opens.
     */
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    /**
     * The Robolectric application, used both as the push context and to read started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushTokenAndPayloadReachTheirHandlers() throws Exception {
        // The app's module init has set push up and registered the pages.

        String token = app.getSharedPreferences(PushTokenRegistrationCallbackImpl.PREFERENCES, Context.MODE_PRIVATE)
                .getString(PushTokenRegistrationCallbackImpl.KEY_TOKEN, null);
        assertNotNull(token);
        // The device registers with the API, at its first call, with that token.
        ApiStandIn.signIn();
        // The server stores the token under the device id from DeviceIdUtils, so a lookup by that
        // id must return the saved token.
        assertEquals(token, api.server.pushToken(DeviceIdUtils.getDeviceId(app)));

        // A payload that names a page opens it, with the payload as its arguments.
        Bundle faq = new Bundle();
        faq.putString(PushDataHandlerImpl.KEY_PAGE, Page.FAQ);
        faq.putString("id", "42");
        PushManager.getInstance().onPushReceived(app, faq);
        // Idling the main looper lets the handler start its activity before the next started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        // The FAQ page resolves to FaqActivity, and the payload's "id" of "42" arrives as an
        // extra.
        assertEquals(com.talnemex.v3.activity.FaqActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("42", page.getStringExtra("id"));

        // Any other payload goes to the push data handling activity.
        Bundle message = new Bundle();
        message.putString("message", "New episodes");
        PushManager.getInstance().onPushReceived(app, message);
        // Without a page key, the payload's "message" is passed as an extra to MainScreenActivity.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(com.talnemex.smartphone.screens.main.MainScreenActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("New episodes", main.getStringExtra("message"));
    }

    @Test
    public void aNewsPushOpensTheNewsItemsPage() {
        // data/news.json
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        PushManager.getInstance().onPushReceived(app, payload(Page.NEWS_DETAILS, "id", "n1"));
        ScreenHost screens = new ScreenHost();
        // The news item n1 must show its title; the started screen is finished afterwards.
        ScreenHost.waitForTexts(screens.startNext(), "Astana and Kairat meet in the KZ Cup final");
        screens.finish();
    }

    @Test
    public void aWebViewPushOpensItsAddressOnTheWebViewPage() {
        // Builds a pages address from the server_url resource by replacing its "/api/" segment
        // with "/pages/feedback.html". A base ending in "/api/" therefore becomes one ending in
        // "/pages/feedback.html".
        String url = app.getString(com.talnemex.lib.R.string.server_url).replace("/api/", "/pages/feedback.html");
        PushManager.getInstance().onPushReceived(app, payload(Page.WEB_VIEW, WebViewActivity.EXTRA_URL, url));
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager checks that the manifest declares a screen for the
        // intent, not just that the intent names one.
        ResolveInfo screen = app.getPackageManager().resolveActivity(page, 0);
        assertNotNull("no screen declares " + page.getAction(), screen);
        assertEquals(WebViewActivity.class.getName(), screen.activityInfo.name);

        WebViewActivity webPage = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The WebView is the first child of the R.id.webView container, not the container itself.
        WebView webView = (WebView) ((ViewGroup) webPage.findViewById(R.id.webView)).getChildAt(0);
        // The page must load exactly the address the payload carried.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Builds a payload that names a page plus one extra key and value.
     */
    private static Bundle payload(String page, String key, String value) {
        Bundle payload = new Bundle();
        payload.putString(PushDataHandlerImpl.KEY_PAGE, page);
        payload.putString(key, value);
        return payload;
    }
}
