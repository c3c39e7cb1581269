/*
 * Shows and hides a fixed set of views with fade animations, prebuilding one show and one hide
 * animation per view at the view's index. Builder collects unique views with their animation types
 * into aligned lists, turns them into arrays for the constructor, then passes listeners and the
 * hide delay on. show and hide run on the UI thread, cancel any pending delayed hide, drop a
 * view's other running animation, and start the matching fade only where the view is not already
 * in the target state. A per-view listener sets visibility and enabled state when a fade starts
 * and ends.
 */
package ru.valvonex.tools.view;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.Collection;

import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.ThreadUtils;

public final class AnimVisibleController extends VisibleController {

    /**
     * Entry i belongs to the view at index i of mViews; the hide array follows the same indexing.
     */
    private final Animation[] mShowAnimations;
    private final Animation[] mHideAnimations;

    private static final long DEFAULT_ANIMATION_DURATION = 200;

    /**
     * ALPHA is the only type, and generateAnimation treats every value as ALPHA.
     */
    public enum AnimType {
        ALPHA
    }

    /**
     * Both type arrays are read at every index of mViews, so they must be at least as long;
     * Builder builds all three from lists that grow together.
     */
    private AnimVisibleController(View[] views, AnimType[] showAnimTypes, AnimType[] hideAnimTypes) {
        super(views);
        mShowAnimations = new Animation[mViews.length];
        mHideAnimations = new Animation[mViews.length];

        for (int i = 0; i < mViews.length; i++) {
            initAnimations(mViews[i], i, showAnimTypes[i], hideAnimTypes[i]);
        }
    }

    /**
     * Each animation gets its own listener bound to the view, so a finished hide leaves the view
     * GONE and a finished show leaves it VISIBLE.
     */
    private void initAnimations(final View view, int index, AnimType showAnimType, AnimType hideAnimType) {
        final Animation showAnimation = generateAnimation(showAnimType, false);
        showAnimation.setAnimationListener(new AnimationListener(view, false));
        mShowAnimations[index] = showAnimation;

        final Animation hideAnimation = generateAnimation(hideAnimType, true);
        hideAnimation.setAnimationListener(new AnimationListener(view, true));
        mHideAnimations[index] = hideAnimation;
    }

    @Override
    public void show(final boolean hideAfterShow) {
        ThreadUtils.runOnUiThread(() -> {

            // Cancelling a pending delayed hide first keeps an earlier show(true) from hiding the
            // views right after this show.
            cancelHideDelayed();

            for (int i = 0; i < mViews.length; i++) {
                View view = mViews[i];
                Animation animation = mShowAnimations[i];
                Animation prevAnimation = view.getAnimation();
                // A different animation still attached, such as the hide fade, is cancelled and
                // detached before the start check.
                if ((prevAnimation != null) && (prevAnimation != animation)) {
                    cancelAnimation(view);
                }
                // The fade starts if nothing was attached, a different animation was there, or
                // this same fade has ended, and only while the view is not already VISIBLE; a show
                // fade still running is left alone.
                if (((prevAnimation == null) || (prevAnimation != animation) || prevAnimation.hasEnded()) && (view.getVisibility() != View.VISIBLE)) {
                    view.clearAnimation();
                    view.startAnimation(animation);
                }
            }
            // The listener fires as soon as the fades are started, not when they finish, and also
            // when no view needed animating.
            if (mOnShowListener != null) {
                mOnShowListener.onShow();
            }

            // With hideAfterShow, hideDelayed is requested only after every view has been handled.
            if (hideAfterShow) {
                hideDelayed();
            }
        });
    }

    @Override
    public void hide() {
        ThreadUtils.runOnUiThread(() -> {

            cancelHideDelayed();

            for (int i = 0; i < mViews.length; i++) {
                View view = mViews[i];
                Animation animation = mHideAnimations[i];
                Animation prevAnimation = view.getAnimation();
                if ((prevAnimation != null) && (prevAnimation != animation)) {
                    cancelAnimation(view);
                }

                // The same rule as in show, but the target state is GONE, so views that are
                // already gone are not animated.
                if (((prevAnimation == null) || (prevAnimation != animation) || prevAnimation.hasEnded()) && (view.getVisibility() != View.GONE)) {
                    view.clearAnimation();
                    view.startAnimation(animation);
                }
            }
            // onHide fires on request, before the fades end.
            if (mOnHideListener != null) {
                mOnHideListener.onHide();
            }
        });
    }

    /**
     * Only an animation still running is cancelled, but whatever animation the view holds is
     * always detached.
     */
    private static void cancelAnimation(View view) {
        Animation animation = view.getAnimation();
        if ((animation != null) && !animation.hasEnded()) {
            animation.cancel();
        }
        view.clearAnimation();
    }

    /**
     * disappear picks the direction: true fades from 1 to 0 and false from 0 to 1, both over 200
     * ms with ease-in-out; any value reaches the ALPHA branch through default.
     */
    private static Animation generateAnimation(AnimType anyType, boolean disappear) {
        switch (anyType) {
            case ALPHA:
            default: {
                float from = disappear ? 1 : 0;
                float to = disappear ? 0 : 1;
                final Animation alphaAnimation = new AlphaAnimation(from, to);
                alphaAnimation.setDuration(DEFAULT_ANIMATION_DURATION);
                alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                return alphaAnimation;
            }
        }
    }


    private static final class AnimationListener implements Animation.AnimationListener {
        private final View mTargetView;
        private final boolean mIsHideAnimation;

        private AnimationListener(View targetView, boolean hideAnimation) {
            mTargetView = targetView;
            mIsHideAnimation = hideAnimation;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The view is made VISIBLE at start even for a hide so the fade-out can be seen, and
            // is disabled so it takes no clicks mid-fade.
            mTargetView.setVisibility(View.VISIBLE);
            mTargetView.setEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Detaching here makes getAnimation return null, which lets the next show or hide
            // start a fresh fade.
            mTargetView.clearAnimation();
            mTargetView.setEnabled(!mIsHideAnimation);
            mTargetView.setVisibility(mIsHideAnimation ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    public static class Builder {

        private final Collection<View> mViews = new ArrayList<>();
        private final Collection<AnimType> mShowAnimationTypes = new ArrayList<>();
        private final Collection<AnimType> mHideAnimationTypes = new ArrayList<>();

        /**
         * The default hide delay of 1800, used unless setHideDelay is called.
         */
        private long mHideDelay = 1800;

        private VisibleController.OnShowListener mOnShowListener = null;

        private VisibleController.OnHideListener mOnHideListener = null;

        public AnimVisibleController.Builder addView(final View view) {
            return addView(view, AnimType.ALPHA, AnimType.ALPHA);
        }

        public AnimVisibleController.Builder addView(final View view, AnimType showAnimType, AnimType hideAnimType) {
            // A view that was already added is ignored together with its animation types, which
            // keeps the three lists the same length and aligned.
            if (!mViews.contains(view)) {
                mViews.add(view);
                mShowAnimationTypes.add(showAnimType);
                mHideAnimationTypes.add(hideAnimType);
            }
            return this;
        }

        public AnimVisibleController.Builder setHideDelay(final long delay) {
            mHideDelay = delay;
            return this;
        }

        public AnimVisibleController.Builder setOnShowListener(final VisibleController.OnShowListener listener) {
            mOnShowListener = listener;
            return this;
        }

        public AnimVisibleController.Builder setOnHideListener(final VisibleController.OnHideListener listener) {
            mOnHideListener = listener;
            return this;
        }

        /**
         * The lists are converted in insertion order, so index i of each array refers to the same
         * view.
         */
        public AnimVisibleController build() {
            final View[] viewArray = ArrayUtils.toArray(mViews, View.class);
            final AnimType[] showAnimTypeArray = ArrayUtils.toArray(mShowAnimationTypes, AnimType.class);
            final AnimType[] hideAnimTypeArray = ArrayUtils.toArray(mHideAnimationTypes, AnimType.class);
            final AnimVisibleController controller = new AnimVisibleController(viewArray, showAnimTypeArray, hideAnimTypeArray);
            controller.setOnHideListener(mOnHideListener);
            controller.setOnShowListener(mOnShowListener);
            controller.setHideDelay(mHideDelay);
            return controller;
        }
    }
}
