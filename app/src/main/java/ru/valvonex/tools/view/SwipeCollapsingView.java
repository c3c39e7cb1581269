/*
 * Shows content that collapses its own height when flung right, left or down, then tells the
 * callbacks the user dismissed it, while a tap is passed on as onClick. Touches go to a
 * GestureDetector backed by FlingGestureListener, which calls back into this view. collapse() and
 * expand() animate the height through ViewUtils and keep a single animator, so starting one
 * cancels the one still running. The expanded and collapsed states are read straight from the
 * current height.
 */
package ru.valvonex.tools.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import ru.valvonex.utils.ViewUtils;

/**
 * Кастомная вьюшка, которая по свайпу вправо, влево или вниз сворачивает себя и вызывает колбэк.
 * На onClick - вызывает колбэк
 */
public final class SwipeCollapsingView extends RelativeLayout implements FlingGestureListener.OnFlingListener {

    private static final long DEFAULT_ANIMATION_DURATION = 225;
    /**
     * Compared directly with getHeight(), which is in pixels, to detect the expanded state.
     */
    private static final int DEFAULT_EXPANDED_HEIGHT = 112;

    private long mAnimationDuration = DEFAULT_ANIMATION_DURATION;
    private int mExpandedHeight = DEFAULT_EXPANDED_HEIGHT;

    private GestureDetector mSimpleGestureListener;

    private OnSwipeCollapsingCallbacks mOnSwipeCollapsingCallbacks;

    private Animator mAnimator;

    public SwipeCollapsingView(final Context context) {
        super(context);
        init();
    }

    public SwipeCollapsingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeCollapsingView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SwipeCollapsingView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        mSimpleGestureListener = new GestureDetector(getContext(), new FlingGestureListener(this));
    }

    public void setAnimationDuration(long animationDuration) {
        mAnimationDuration = animationDuration;
    }

    public void setExpandedHeight(int expandedHeight) {
        mExpandedHeight = expandedHeight;
    }

    public void setOnSwipeCollapsingCallbacks(final OnSwipeCollapsingCallbacks onSwipeCollapsingCallbacks) {
        mOnSwipeCollapsingCallbacks = onSwipeCollapsingCallbacks;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        //нужно для корректной работы с onClick'ом
        mSimpleGestureListener.onTouchEvent(event);

        // Returning true for every event, including the down, keeps the rest of the gesture coming
        // to this view, so the detector sees complete flings and taps.
        return true;
    }

    @Override
    public void onClick() {
        if (mOnSwipeCollapsingCallbacks != null) {
            mOnSwipeCollapsingCallbacks.onClick();
        }
    }

    @Override
    public void onFlingRight() {
        dismissByUser();
    }

    @Override
    public void onFlingLeft() {
        dismissByUser();
    }

    @Override
    public void onFlingDown() {
        dismissByUser();
    }

    /**
     * The callback fires even when the view is already collapsed, since collapse() then returns
     * without animating.
     */
    private void dismissByUser() {
        collapse();

        if (mOnSwipeCollapsingCallbacks != null) {
            mOnSwipeCollapsingCallbacks.onDismissedByUser();
        }
    }

    public void collapse() {
        if (isCollapsed()) return;

        // Cancelling first keeps two animators from driving the height at the same time.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }

        mAnimator = ViewUtils.collapse(this, mAnimationDuration, 0);
    }

    public void expand() {
        if (isExpanded()) return;

        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }

        mAnimator = ViewUtils.expand(this, mAnimationDuration, mExpandedHeight, null);
    }

    public boolean isExpanded() {
        // An exact match: during an animation the height lies between 0 and the target, so neither
        // isExpanded nor isCollapsed holds, and both collapse() and expand() go ahead.
        return getHeight() == mExpandedHeight;
    }

    public boolean isCollapsed() {
        return getHeight() == 0;
    }

    /**
     * An upward fling is ignored and neither collapses the view nor calls a callback.
     */
    @Override
    public void onFlingUp() {
    }

    public interface OnSwipeCollapsingCallbacks {
        void onClick();

        void onDismissedByUser();
    }
}
