/*
 * Switches an activity's system bars between fullscreen, stable and initial states through decor
 * view visibility flags, and tells registered listeners how much padding content needs around the
 * status and navigation bars. setup applies the fullscreen flags, reads multi-window mode and
 * sends a first padding report; after that, an orientation sensor listener snaps readings to
 * quarter turns and reports padding again on each change. Subclasses change flags or padding by
 * overriding the getters. destroy restores the visibility captured at construction and drops the
 * activity, after which visibility and padding calls do nothing.
 */
package ru.valvonex.tools.view.systemui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;

import java.util.Collection;
import java.util.HashSet;

import ru.valvonex.utils.DeviceUtils;
import ru.valvonex.utils.ResourceUtils;

/**
 * Base {@link ISystemUiHider} implementation that relies on system UI visibility flags.
 */
public class SystemUiHiderBase implements ISystemUiHider {
    protected static final int ROTATION_0 = 0;
    protected static final int ROTATION_45 = 45;
    protected static final int ROTATION_90 = 90;
    protected static final int ROTATION_135 = 135;
    protected static final int ROTATION_180 = 180;
    protected static final int ROTATION_225 = 225;
    protected static final int ROTATION_270 = 270;
    protected static final int ROTATION_315 = 315;

    private static final int UI_VISIBILITY_NORMAL = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    private static final int UI_VISIBILITY_FULLSCREEN = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LOW_PROFILE);

    /**
     * Captured in the constructor, before setup changes the flags, so destroy and showInitial can
     * return to it.
     */
    protected final int mInitialVisibility;

    protected Activity mActivity;


    protected int mRotation;
    protected WindowManager mWindowManager;
    protected OrientationEventListener mOrientationEventListener;

    /**
     * True only while the last reported visibility had no flags set.
     */
    protected boolean mVisible = true;

    /**
     * Read once in setup and only on Android N or later; otherwise it stays false.
     */
    protected boolean mIsInMultiWindowMode;

    /**
     * A set, so registering the same listener twice has no effect; notification order is
     * unspecified.
     */
    private final Collection<OnViewPaddingChangedListener> mOnViewPaddingChangedListeners = new HashSet<>();

    protected SystemUiHiderBase(Activity activity) {
        mRotation = ROTATION_0;

        mActivity = activity;
        //noinspection deprecation
        mInitialVisibility = mActivity.getWindow().getDecorView().getSystemUiVisibility();

        mWindowManager = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE));
        mOrientationEventListener = new OrientationEventListener(mActivity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Snaps sensor degrees to the nearest quarter turn: 100 becomes 90 and 320 becomes
                // 0; a negative unknown reading is below 45 and also becomes 0.
                if (orientation >= ROTATION_315 || orientation < ROTATION_45) {
                    orientation = ROTATION_0;
                } else if (orientation >= ROTATION_45 && orientation < ROTATION_135) {
                    orientation = ROTATION_90;
                } else if (orientation >= ROTATION_135 && orientation < ROTATION_225) {
                    orientation = ROTATION_180;
                } else if (orientation >= ROTATION_225 && orientation < ROTATION_315) {
                    orientation = ROTATION_270;
                }
                // Only a change of quarter turn triggers work, so jitter within one sector is
                // ignored.
                if (mRotation != orientation) {
                    onOrientationChangedInner(orientation);
                }
            }
        };
    }

    @Override
    @CallSuper
    public void setup() {
        Window window = mActivity.getWindow();
        final View decorView = window.getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(this);
        // Applied at once here, unlike setUiVisibility, which posts the change.
        int flags = getFullscreenFlags();
        //noinspection deprecation
        decorView.setSystemUiVisibility(flags);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mIsInMultiWindowMode = mActivity.isInMultiWindowMode();
        }

        // mRotation is still the constructor's 0 here, so the first padding report assumes the
        // natural orientation.
        resetPadding(mRotation);
        // Without a usable sensor, no later padding reports come from rotation.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    private boolean isLand(final Configuration configuration) {
        final int codeRotation = mWindowManager.getDefaultDisplay().getRotation();
        // Counts as landscape if the configuration says so or the display is turned a quarter turn
        // either way.
        return DeviceUtils.isLand(configuration)
                || (codeRotation == Surface.ROTATION_90) || (codeRotation == Surface.ROTATION_270);
    }

    /**
     * Сообщает слушателям отступы для указанного поворота экрана.
     */
    protected void resetPadding(final int displayRotation) {
        // Null after destroy, so late rotation callbacks report nothing.
        if (mActivity != null) {
            final Configuration configuration = mActivity.getApplicationContext().getResources().getConfiguration();
            final boolean hasNavigationBar = DeviceUtils.hasNavigationBar(mActivity.getBaseContext());
            final boolean isLand = isLand(configuration);
            final boolean isTablet = DeviceUtils.isTablet(configuration);

            for (OnViewPaddingChangedListener listener : mOnViewPaddingChangedListeners) {
                if (listener != null) {
                    // Each side is recomputed for each listener, so subclass getters can run
                    // several times per report.
                    listener.onViewPaddingChanged(getLeftPadding(displayRotation, hasNavigationBar, isTablet, isLand),
                            getTopPadding(displayRotation, hasNavigationBar, isTablet, isLand),
                            getRightPadding(displayRotation, hasNavigationBar, isTablet, isLand),
                            getBottomPadding(displayRotation, hasNavigationBar, isTablet, isLand));
                }
            }
        }
    }

    /**
     * The rotation parameter carries the new rotation; the mRotation field still holds the previous one.
     */
    protected int getLeftPadding(final int rotation, final boolean hasNavigationBar, final boolean isTablet, final boolean isLand) {
        return 0;
    }

    protected int getTopPadding(final int rotation, final boolean hasNavigationBar, final boolean isTablet, final boolean isLand) {
        // This class always reports the status bar height at the top, whatever the rotation.
        return ResourceUtils.getStatusBarHeight(mActivity);
    }

    protected int getRightPadding(final int rotation, final boolean hasNavigationBar, final boolean isTablet, final boolean isLand) {
        // Only phones in landscape with a navigation bar get right padding, equal to the bar's
        // width.
        return hasNavigationBar && !isTablet && isLand ? ResourceUtils.getNavigationBarWidth(mActivity) : 0;
    }

    protected int getBottomPadding(final int rotation, final boolean hasNavigationBar, final boolean isTablet, final boolean isLand) {
        // In multi-window mode or without a navigation bar, no bottom padding is reported.
        if (hasNavigationBar && !mIsInMultiWindowMode) {
            if (!isTablet) {
                // A landscape phone gets 0 here; its bar width goes to the side getters instead.
                if (!isLand) {
                    return ResourceUtils.getNavigationBarHeight(mActivity);
                } else {
                    return 0;
                }
            } else {
                // Tablets get bottom padding in both orientations, using the landscape height
                // resource when in landscape.
                return isLand ? ResourceUtils.getNavigationBarHeightLandscape(mActivity)
                        : ResourceUtils.getNavigationBarHeight(mActivity);
            }
        } else {
            return 0;
        }
    }

    @Override
    @CallSuper
    public void destroy() {
        // Must run before mActivity is cleared, since setUiVisibility does nothing once it is
        // null.
        setUiVisibility(mInitialVisibility);
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
        mActivity = null;
    }

    @Override
    public void hide() {
        setUiVisibility(getFullscreenFlags());
    }

    @Override
    public void show() {
        setUiVisibility(getStableFlags());
    }

    @Override
    public void showInitial() {
        setUiVisibility(mInitialVisibility);
    }

    protected int getStableFlags() {
        return UI_VISIBILITY_NORMAL;
    }

    protected int getFullscreenFlags() {
        return UI_VISIBILITY_FULLSCREEN;
    }

    private void setUiVisibility(int visibility) {
        if (mActivity != null) {
            //noinspection deprecation
            final View mDecorView = mActivity.getWindow().getDecorView();
            // Posting defers the change to the UI thread's queue; the captured view is still used
            // if destroy runs first.
            mDecorView.post(() -> mDecorView.setSystemUiVisibility(visibility));
        }

    }

    @Override
    public void onOrientationChangedInner(int rotation) {
        // This order lets the getters see both the old and the new rotation; swapping the two
        // lines would make them equal.
        resetPadding(rotation);
        mRotation = rotation;
    }

    @Override
    @CallSuper
    public void onSystemUiVisibilityChange(int visibility) {
        mVisible = visibility == 0;
    }

    @Override
    public void addOnViewPaddingChangedListener(final OnViewPaddingChangedListener listener) {
        mOnViewPaddingChangedListeners.add(listener);
    }

}
