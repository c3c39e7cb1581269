/*
 * Adds a collapse-on-scroll effect to the standard app-bar scrolling behavior: a fast enough
 * vertical pre-scroll collapses, or expands, the sibling view placed just before the scrolling
 * target. onNestedPreScroll finds that sibling, stores its id and starts the animation through
 * ViewUtils. mCanAnimate then blocks further toggles until the animation listener reports the end.
 * The expanded flag and the id go into SavedState, and on restore a collapsed view is collapsed
 * again at once, with no animation.
 */
package ru.valvonex.tools.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.customview.view.AbsSavedState;

import com.google.android.material.appbar.AppBarLayout;

import ru.valvonex.tools.SimpleAnimationListener;
import ru.valvonex.utils.ViewUtils;

public class ExpandCollapseScrollBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * Compared with the absolute dy of one pre-scroll event, in pixels: a step of 20 px never
     * toggles the view, while a step of 31 px can.
     */
    private static final int DRAG_THRESHOLD = 30;

    /**
     * Starts as true, so the first toggle has to be a collapse, which needs a positive dy.
     */
    private boolean mIsExpanded = true;
    /**
     * Cleared when an animation starts and set again only in its onAnimationEnd, so a second
     * toggle cannot start while one is running.
     */
    private boolean mCanAnimate = true;
    /**
     * Holds the id of the view that was last toggled; it stays 0 until the first toggle.
     */
    private int mExpandId;

    public ExpandCollapseScrollBehavior() {
        super();
    }

    public ExpandCollapseScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRestoreInstanceState(final CoordinatorLayout parent, final View child,
                                       final Parcelable state) {
        // The cast works only on a state built by onSaveInstanceState below.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(parent, child, savedState.getSuperState());
        mIsExpanded = savedState.isExpanded;
        mExpandId = savedState.expandId;
        // An expanded view needs no work; a collapsed one is looked up by the saved id among the
        // siblings of child and collapsed without animation.
        if (!mIsExpanded) {
            final ViewGroup viewGroup = (ViewGroup) child.getParent();
            ViewUtils.collapseImmediately(viewGroup.findViewById(mExpandId));
        }
    }

    @Override
    public Parcelable onSaveInstanceState(final CoordinatorLayout parent, final View child) {
        Parcelable superState = super.onSaveInstanceState(parent, child);
        return new SavedState(superState, mIsExpanded, mExpandId);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // A negative dy means expand and a positive one means collapse; the threshold check below
        // keeps dy of 0 from counting.
        boolean isExpanded = dy < 0;
        // Toggles only when the direction differs from the current state, no animation is running
        // and the step beats the threshold. For example, dy of -40 while collapsed expands the
        // view, but dy of -10 does nothing.
        if (mIsExpanded != isExpanded && mCanAnimate && Math.abs(dy) > DRAG_THRESHOLD) {
            mIsExpanded = isExpanded;
            final ViewGroup viewGroup = (ViewGroup) target.getParent();
            // the view right before the scrolling target is the one that gets expanded or collapsed
            View toFade = null;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                final View tmpChild = viewGroup.getChildAt(i);
                if (tmpChild == target) {
                    // If the target is the first child there is nothing to toggle, so the previous
                    // state is restored and the scroll is ignored.
                    if (toFade == null) {
                        mIsExpanded = !isExpanded;
                        return;
                    }
                    mExpandId = toFade.getId();
                    expandOrCollapse(toFade, isExpanded);
                    return;
                }
                // Keeps the last child seen, so that when the target is reached this holds the
                // sibling just before it.
                toFade = tmpChild;
            }
        }
    }

    /**
     * Locks out further toggles until the animation listener fires onAnimationEnd.
     */
    private void expandOrCollapse(final View toFade, final boolean isExpand) {
        mCanAnimate = false;
        ViewUtils.expandOrCollapse(toFade, isExpand, new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                super.onAnimationEnd(animation);
                mCanAnimate = true;
            }
        });
    }

    /**
     * Accepts only vertical nested scrolls and does not ask the superclass.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return axes == View.SCROLL_AXIS_VERTICAL;
    }

    /**
     * Stores the superclass state plus the expanded flag and view id. writeToParcel and the Parcel
     * constructor must keep the same field order.
     */
    protected static class SavedState extends AbsSavedState {

        public boolean isExpanded;
        public int expandId;

        protected SavedState(final Parcelable superState, final boolean expanded, final int expandId) {
            super(superState);
            this.isExpanded = expanded;
            this.expandId = expandId;
        }

        protected SavedState(final Parcel source) {
            this(source, null);
        }

        protected SavedState(final Parcel source, final ClassLoader loader) {
            super(source, loader);
            // The flag is stored as 1 or 0, so any positive int reads back as expanded.
            isExpanded = source.readInt() > 0;
            expandId = source.readInt();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(isExpanded ? 1 : 0);
            dest.writeInt(expandId);
        }

        public static final Creator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {

            @Override
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(final Parcel source, final ClassLoader loader) {
                return new SavedState(source, loader);
            }
        };

    }
}
