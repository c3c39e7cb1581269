package com.talnemex.host;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host part: the media router library keeps one router per process (MediaRouter.sGlobal), bound to
 * the application that made it and to the framework's router of that application. Robolectric
 * starts an application (and resets the framework's router) for each test in one process, so this
 * shadow makes a new router for each application, as a new process would.
 */
@Implements(MediaRouter.class)
public class ShadowMediaRouterLibrary {

    @Implementation
    protected static MediaRouter getInstance(Context context) {
        Object global = ReflectionHelpers.getStaticField(MediaRouter.class, "sGlobal");
        if (global != null && ReflectionHelpers.getField(global, "mApplicationContext") != context.getApplicationContext()) {
            ReflectionHelpers.setStaticField(MediaRouter.class, "sGlobal", null);
        }
        return Shadow.directlyOn(MediaRouter.class, "getInstance", ClassParameter.from(Context.class, context));
    }
}
