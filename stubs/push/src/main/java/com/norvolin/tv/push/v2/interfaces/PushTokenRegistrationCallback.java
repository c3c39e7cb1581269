package com.norvolin.tv.push.v2.interfaces;

/** Told the device's push token once the push service has registered the device. */
public interface PushTokenRegistrationCallback {
    void onPushTokenRegistered(String token);
}
