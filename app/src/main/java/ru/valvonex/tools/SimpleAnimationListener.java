package ru.valvonex.tools;

import android.view.animation.Animation;

/** An animation listener that does nothing: subclasses override the callbacks they need. */
public class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
