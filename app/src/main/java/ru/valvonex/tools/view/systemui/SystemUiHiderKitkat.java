/*
 * Works like the base hider, except that hiding, including the hide done in setup, also sets the
 * immersive flag, so hidden bars stay hidden while the user interacts until an edge swipe brings
 * them back.
 */
package ru.valvonex.tools.view.systemui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SystemUiHiderKitkat extends SystemUiHiderBase {
    /**
     * Flags for {@link View#setSystemUiVisibility(int)} to use when hiding the UI.
     */
    @SuppressLint("InlinedApi")
    private static final int UI_VISIBILITY_FULLSCREEN = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE
            | View.SYSTEM_UI_FLAG_LOW_PROFILE;

    protected SystemUiHiderKitkat(Activity activity) {
        super(activity);
    }

    /**
     * Needed because the base constant is private; the base's setup and hide both read their flags
     * through this getter.
     */
    @Override
    protected int getFullscreenFlags() {
        return UI_VISIBILITY_FULLSCREEN;
    }
}
