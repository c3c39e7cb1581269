/*
 * Replaces the side paddings for phones in landscape that have a navigation bar and are not in
 * multi-window mode. It picks left or right from the pair of previous rotation (mRotation) and new
 * rotation, and any pair not listed gives no padding on that side.
 */
package ru.valvonex.tools.view.systemui;

import android.annotation.TargetApi;
import android.app.Activity;

import ru.valvonex.utils.ResourceUtils;

@TargetApi(25)
public class SystemUiHiderNougat extends SystemUiHiderLollipop {

    public SystemUiHiderNougat(Activity activity, int initialNavigationColor, int defaultNavigationColor) {
        super(activity, initialNavigationColor, defaultNavigationColor);
    }

    @Override
    protected int getLeftPadding(int rotation, boolean hasNavigationBar, boolean isTablet, boolean isLand) {
        if (hasNavigationBar && !isTablet && isLand && !mIsInMultiWindowMode) {
            // E.g. previous 0 and new 90 give left padding of the bar width; previous 90 and new
            // 270 match neither list, so both sides get 0.
            if ((mRotation == ROTATION_180 && rotation == ROTATION_90)
                    || (mRotation == ROTATION_90 && rotation == ROTATION_180)
                    || (mRotation == ROTATION_90 && rotation == ROTATION_90)
                    || (mRotation == ROTATION_90 && rotation == ROTATION_0)
                    || (mRotation == ROTATION_0 && rotation == ROTATION_90)) {
                return ResourceUtils.getNavigationBarWidth(mActivity);
            }
        }
        return super.getLeftPadding(rotation, hasNavigationBar, isTablet, isLand);
    }

    @Override
    protected int getRightPadding(int rotation, boolean hasNavigationBar, boolean isTablet, boolean isLand) {
        if (hasNavigationBar && !isTablet && isLand && !mIsInMultiWindowMode) {
            // The first report from setup passes 0 while mRotation is 0, so a phone started in
            // landscape gets right padding.
            if ((mRotation == ROTATION_270 && rotation == ROTATION_270)
                    || (mRotation == ROTATION_270 && rotation == ROTATION_180)
                    || (mRotation == ROTATION_270 && rotation == ROTATION_0)
                    || (mRotation == ROTATION_180 && rotation == ROTATION_270)
                    || (mRotation == ROTATION_0 && rotation == ROTATION_270)
                    || (mRotation == ROTATION_0 && rotation == ROTATION_0)) {
                return ResourceUtils.getNavigationBarWidth(mActivity);
            }
        }
        // Unlike the left side, this does not fall back to super, so the base's landscape right
        // padding never applies here.
        return 0;
    }
}
