/*
 * Reads system bar sizes in pixels from the platform's dimen resources by name; each public getter
 * passes one resource name to the shared lookup below.
 */
package ru.valvonex.utils;

import android.app.Activity;
import android.content.res.Resources;

/** Sizes of the system bars, from the platform's own dimensions (0 where the platform has none). */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getStatusBarHeight(Activity activity) {
        return systemDimension(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return systemDimension(activity, "navigation_bar_height");
    }

    public static int getNavigationBarHeightLandscape(Activity activity) {
        return systemDimension(activity, "navigation_bar_height_landscape");
    }

    public static int getNavigationBarWidth(Activity activity) {
        return systemDimension(activity, "navigation_bar_width");
    }

    private static int systemDimension(Activity activity, String name) {
        final Resources resources = activity.getResources();
        // The name is looked up at run time in the android package; getIdentifier gives 0 when no
        // such resource exists, so that bar size reads 0.
        final int id = resources.getIdentifier(name, "dimen", "android");
        // getDimensionPixelSize converts the dimension to whole pixels for the display's density.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
