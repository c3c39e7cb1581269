package ru.valvonex.tools.view.systemui;

import android.app.Activity;
import android.os.Build;

/**
 * SystemUiHider factory.
 */
public class SystemUiHiderFactory {

    /**
     * Creates and returns an instance of {@link ISystemUiHider} that is appropriate
     * for this device's API level.
     *
     * @param activity The activity whose window's system UI should be
     *                 controlled by this class.
     * @param initialNavigationColor color of navigation bar set in setup
     * @param defaultNavigationBarColor color of navigation bar set in destroy
     */
    public static ISystemUiHider getInstance(Activity activity, int initialNavigationColor, int defaultNavigationBarColor) {
        // Picks the most specific hider for the running API level. Only the Lollipop and Nougat
        // variants use the two colors; the others ignore them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return new SystemUiHiderNougat(activity, initialNavigationColor, defaultNavigationBarColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new SystemUiHiderLollipop(activity, initialNavigationColor, defaultNavigationBarColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new SystemUiHiderKitkat(activity);
        } else {
            return new SystemUiHiderBase(activity);
        }
    }
}
