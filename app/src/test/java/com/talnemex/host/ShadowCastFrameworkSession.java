package com.talnemex.host;

import android.content.Context;

import com.google.android.gms.cast.framework.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: the cast framework's sessions bind to Google Play services' cast module, which this
 * host doesn't have (constructing one fails); in a test that names this shadow (and instruments
 * com.google.android.gms.cast.framework), a session is made without that binding.
 */
@Implements(Session.class)
public class ShadowCastFrameworkSession {
    @Implementation
    protected void __constructor__(Context context, String category, String sessionId) {
    }
}
