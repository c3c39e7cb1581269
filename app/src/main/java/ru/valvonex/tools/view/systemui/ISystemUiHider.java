/*
 * Contract for a helper that hides and restores an activity's system bars, tracks screen rotation
 * and reports the padding content needs around those bars.
 */
package ru.valvonex.tools.view.systemui;

import android.view.View;

public interface ISystemUiHider extends View.OnSystemUiVisibilityChangeListener {

    void setup();

    void destroy();

    void hide();

    void show();

    void showInitial();

    void onOrientationChangedInner(int rotation);

    void addOnViewPaddingChangedListener(OnViewPaddingChangedListener listener);

    interface OnViewPaddingChangedListener {
        void onViewPaddingChanged(int left, int top, int right, int bottom);
    }
}
