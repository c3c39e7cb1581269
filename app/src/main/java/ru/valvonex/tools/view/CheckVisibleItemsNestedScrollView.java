/*
 * Scroll view that tells a listener when registered child views become visible once scrolling
 * stops. On layout it stores its own visible rect. After a drag ends the check runs at once, while
 * after a fling a runnable polls the scroll position every 100 ms until it stops changing. Each
 * view is tested by passing its screen top plus half its height, shifted by the top and bottom
 * offsets, with that rect to ViewUtils. A per-view history makes scroll checks report only views
 * that were not visible before, while notifyShowedAgain reports every view visible now.
 */
package ru.valvonex.tools.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.ViewUtils;

public class CheckVisibleItemsNestedScrollView extends NestedScrollView {

    private final Rect mScrollRect = new Rect();
    /**
     * Scroll Y from the previous poll; an unchanged value means a fling has settled.
     */
    private int mPreviousPosition;

    private View[] mViewsToListen = null;
    /**
     * Same length as mViewsToListen; true means the view passed the last check.
     */
    private boolean[] mViewsVisibilityHistory = null;
    private OnViewVisibleListener mListener = null;

    private boolean mIsFlinged = false;

    private int mTopOffset = 0;
    private int mBottomOffset = 0;

    public CheckVisibleItemsNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public CheckVisibleItemsNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckVisibleItemsNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void listenViews(@Nullable View... viewsToListen) {
        mViewsToListen = viewsToListen;
        // Each call replaces the views and starts a fresh all-false history.
        mViewsVisibilityHistory = new boolean[ArrayUtils.sizeOf(viewsToListen)];
    }

    public void setBottomOffset(int offset) {
        mBottomOffset = offset;
    }

    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
    }

    public void setListener(OnViewVisibleListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The rect is refreshed on every layout so checks use the view's current position.
        getGlobalVisibleRect(mScrollRect);
    }

    @Override
    public void stopNestedScroll(int type) {
        super.stopNestedScroll(type);
        // After a fling, scrolling can go on past stopNestedScroll, so the check is handed to the
        // poller; removeCallbacks first keeps only one poller queued.
        if (mIsFlinged) {
            removeCallbacks(mScrollChecker);
            post(mScrollChecker);
        } else {
            notifyShowedFromScroll();
        }
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        mIsFlinged = true;
    }

    private static final int DELAY_MILLIS = 100;
    private final Runnable mScrollChecker = new Runnable() {
        @Override
        public void run() {
            // Two runs reading the same scroll Y end the fling: readings of 800 then 800 finish,
            // while 800 then 950 store 950 and poll again in 100 ms.
            if (mPreviousPosition - getScrollY() == 0) {
                onEndFling();
                removeCallbacks(mScrollChecker);
            } else {
                mPreviousPosition = getScrollY();
                postDelayed(mScrollChecker, DELAY_MILLIS);
            }
        }
    };

    private void onEndFling() {
        notifyShowedFromScroll();
        // The flag is reset only once the fling has settled, so stopNestedScroll calls during the
        // fling keep deferring to the poller.
        mIsFlinged = false;
    }

    private boolean checkViewVisibility(View view) {
        if (ViewUtils.isVisible(view)) {
            int[] viewPosInScreen = new int[2];
            view.getLocationOnScreen(viewPosInScreen);

            // Both bounds use the view's midpoint, so a 200 px view at screen y 500 with a top
            // offset of 50 and a bottom offset of 0 gives 550 and 600.
            return ViewUtils.isCompletelyVisibleVerticallyInRect(viewPosInScreen[1] - mTopOffset + view.getHeight() / 2,
                            viewPosInScreen[1] - mBottomOffset + view.getHeight() / 2, mScrollRect);
        } else {
            return false;
        }
    }

    private void notifyShowedFromScroll() {
        Assert.assertNotNull(mListener);
        Assert.assertNotNull(mViewsToListen);

        // Apart from the asserts, a missing listener, views or history makes this a no-op.
        if (mListener != null && mViewsVisibilityHistory != null && mViewsToListen != null) {

            for (int i = 0; i < mViewsToListen.length; i++) {
                if (checkViewVisibility(mViewsToListen[i])) {
                    // The callback fires only when a view goes from not visible to visible; a view
                    // that scrolls out is reset to false and is reported again when it returns.
                    if (!mViewsVisibilityHistory[i]) {
                        mListener.onViewVisible(mViewsToListen[i]);
                    }
                    mViewsVisibilityHistory[i] = true;
                } else {
                    mViewsVisibilityHistory[i] = false;
                }
            }
        }
    }

    /**
     * Unlike notifyShowedFromScroll, this reports every view visible now regardless of history,
     * and still refreshes the history.
     */
    public void notifyShowedAgain() {
        Assert.assertNotNull(mListener);
        Assert.assertNotNull(mViewsToListen);

        if (mListener != null && mViewsVisibilityHistory != null && mViewsToListen != null) {
            for (int i = 0; i < mViewsToListen.length; i++) {
                if (checkViewVisibility(mViewsToListen[i])) {
                    mListener.onViewVisible(mViewsToListen[i]);
                    mViewsVisibilityHistory[i] = true;
                } else {
                    mViewsVisibilityHistory[i] = false;
                }
            }
        }
    }

    public boolean isViewVisible(@NonNull View view) {
        Assert.assertNotNull(view);
        return checkViewVisibility(view);
    }

    public void clearViewsVisibilityHistory(){
        Assert.assertNotNull(mViewsToListen);

        // Setting every entry back to false makes the next scroll check report all visible views
        // again.
        mViewsVisibilityHistory = mViewsToListen == null ? null : new boolean[mViewsToListen.length];
    }

    public interface OnViewVisibleListener {
        void onViewVisible(View view);
    }
}
