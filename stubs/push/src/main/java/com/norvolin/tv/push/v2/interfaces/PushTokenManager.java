package com.norvolin.tv.push.v2.interfaces;

import java.util.UUID;

/**
 * Stand-in for the push library's token manager; the push service is not rebuilt. It registers
 * the device when the app sets its callback: it issues a token, kept for the process, and hands
 * it to the callback.
 */
public final class PushTokenManager {
    private static final PushTokenManager instance = new PushTokenManager();

    private String token;

    public static PushTokenManager getInstance() {
        return instance;
    }

    public synchronized void setPushTokenRegistrationCallback(PushTokenRegistrationCallback callback) {
        if (token == null) token = UUID.randomUUID().toString();
        callback.onPushTokenRegistered(token);
    }
}
