/*
 * Adds navigation bar coloring on top of the KitKat hider. setup paints the bar with the initial
 * color and makes the window draw its own system bar backgrounds. destroy restores the default
 * color and the translucent status bar, then hands over to the base cleanup.
 */
package ru.valvonex.tools.view.systemui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SystemUiHiderLollipop extends SystemUiHiderKitkat {
    private final int mDefaultNavigationBarColor;
    private final int mInitialNavigationColor;

    public SystemUiHiderLollipop(Activity activity, int initialNavigationColor, int defaultNavigationColor) {
        super(activity);
        mInitialNavigationColor = initialNavigationColor;
        mDefaultNavigationBarColor = defaultNavigationColor;
    }

    @Override
    public void setup() {
        super.setup();
        Window window = mActivity.getWindow();
        window.setNavigationBarColor(mInitialNavigationColor);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window only applies setNavigationBarColor while it draws its own system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    public void destroy() {
        // Guarded because a second destroy finds mActivity already null; super.destroy must come
        // last since it clears mActivity.
        if (mActivity != null) {
            Window window = mActivity.getWindow();
            window.setNavigationBarColor(mDefaultNavigationBarColor);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        super.destroy();
    }
}
