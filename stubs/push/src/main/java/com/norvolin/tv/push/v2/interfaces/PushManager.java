package com.norvolin.tv.push.v2.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the push library's manager; the push service is not rebuilt. A push is handed in
 * through {@link #onPushReceived}: the app's data handler gets its payload, and a payload that the
 * handler leaves starts the push data handling activity with the payload as extras.
 */
public final class PushManager {
    private static final PushManager instance = new PushManager();

    private Class<? extends Activity> pushDataHandlingActivity;
    private PushDataHandler pushDataHandler;

    public static PushManager getInstance() {
        return instance;
    }

    public void registerPushDataHandlingActivity(Class<? extends Activity> activityClass) {
        pushDataHandlingActivity = activityClass;
    }

    public void setPushDataHandler(PushDataHandler handler) {
        pushDataHandler = handler;
    }

    /** A push arrives with its payload. */
    public void onPushReceived(Context context, Bundle data) {
        if (pushDataHandler != null && pushDataHandler.handlePushData(context, data)) return;
        if (pushDataHandlingActivity == null) return;
        context.startActivity(new Intent(context, pushDataHandlingActivity)
                .putExtras(data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
