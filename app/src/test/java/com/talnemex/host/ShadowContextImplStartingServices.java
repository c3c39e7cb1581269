package com.talnemex.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Host part: Android starts a service that the manifest declares by creating it (once) on the main
 * thread and handing it each start; Robolectric only records the start. This shadow creates the
 * declared service that a start names and hands it the start, for the tests that name it (the video
 * library's download job starts the download library's service).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowContextImplStartingServices extends ShadowContextImpl {
    private final Map<ComponentName, Service> running = new HashMap<>();

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName component = super.startService(service);
        if (declared(service.getComponent())) {
            new Handler(Looper.getMainLooper()).post(() -> running.computeIfAbsent(service.getComponent(),
                    it -> Robolectric.buildService(serviceClass(it), service).create().get()).onStartCommand(service, 0, 1));
        }
        return component;
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent service) {
        return startService(service);
    }

    private static boolean declared(ComponentName component) {
        try {
            return component != null && RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(component, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Class<? extends Service> serviceClass(ComponentName component) {
        try {
            return Class.forName(component.getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
