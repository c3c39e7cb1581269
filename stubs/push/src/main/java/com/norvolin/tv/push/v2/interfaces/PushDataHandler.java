package com.norvolin.tv.push.v2.interfaces;

import android.content.Context;
import android.os.Bundle;

/** Handles a push's payload; false leaves it to the push data handling activity. */
public interface PushDataHandler {
    boolean handlePushData(Context context, Bundle data);
}
