package ru.valvonex.sdk;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** The library set up for a test as the app sets it up (IviSdk.init), and torn down after it. */
public final class IviSdkRule extends ExternalResource {
    @Override
    protected void before() {
        IviSdk.init(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        IviSdk.deInit();
        IviSdk.setCurrentSession(null);
    }
}
