package com.talnemex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.norvolin.tv.push.v2.interfaces.PushManager;
import com.norvolin.tv.push.v2.interfaces.PushTokenManager;
import com.talnemex.app.Page;
import com.talnemex.pagemanager.PageManager;
import com.talnemex.pagemanager.PagesLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)

public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushTokenAndPayloadReachTheirHandlers() {
        // The app's module init has set push up and registered the pages.

        assertNotNull(app.getSharedPreferences(PushTokenRegistrationCallbackImpl.PREFERENCES, Context.MODE_PRIVATE)
                .getString(PushTokenRegistrationCallbackImpl.KEY_TOKEN, null));

        // A payload that names a page opens it, with the payload as its arguments.
        Bundle faq = new Bundle();
        faq.putString(PushDataHandlerImpl.KEY_PAGE, Page.FAQ);
        faq.putString("id", "42");
        PushManager.getInstance().onPushReceived(app, faq);
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(com.talnemex.v3.activity.FaqActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("42", page.getStringExtra("id"));

        // Any other payload goes to the push data handling activity.
        Bundle message = new Bundle();
        message.putString("message", "New episodes");
        PushManager.getInstance().onPushReceived(app, message);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(com.talnemex.smartphone.screens.main.MainScreenActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("New episodes", main.getStringExtra("message"));
    }
}
