package com.talnemex.host;

import com.talnemex.api.ApiClient;
import com.talnemex.cache.ApiDefinedPagesCache;
import com.talnemex.v3.entities.payments.inapp.InAppBilling;

import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: on a device each start of the app is a new process; Robolectric runs the tests of a
 * sandbox in one, where state an earlier test left stays (and its screens stay alive). A test that
 * starts the app as new drops that state first: the server's pages loaded, the API client's
 * circuit breaker, the screens holding the app store's billing.
 */
public final class NewProcess {

    private NewProcess() {
    }

    public static void start() {
        Object pages = ReflectionHelpers.getStaticField(ApiDefinedPagesCache.class, "cache");
        ReflectionHelpers.setField(pages, "cached", null);
        Object breaker = ReflectionHelpers.getStaticField(ApiClient.class, "sBreakerInterceptor");
        ReflectionHelpers.setField(breaker, "failures", 0);
        ReflectionHelpers.setField(breaker, "openUntil", 0L);
        ReflectionHelpers.setField(breaker, "lastFailure", null);
        ReflectionHelpers.setField(InAppBilling.INSTANCE, "connections", 0);
    }
}
