/*
 * Base for showing and hiding a fixed set of views together. Subclasses implement show and hide,
 * and may call hideDelayed to post hide on the main thread after mHideDelay. cancelHideDelayed
 * drops that post. The default delay is 0, which hides on the next pass of the main loop.
 */
package ru.valvonex.tools.view;

import android.view.View;

import ru.valvonex.utils.ThreadUtils;

/** Shows and hides a group of views together; a show may hide them again after the hide delay. */
public abstract class VisibleController {
    public interface OnShowListener {
        void onShow();
    }

    public interface OnHideListener {
        void onHide();
    }

    protected final View[] mViews;
    protected OnShowListener mOnShowListener;
    protected OnHideListener mOnHideListener;
    private long mHideDelay;
    /**
     * One Runnable kept for the object's lifetime, so removeCallbacks matches the instance that
     * was posted.
     */
    private final Runnable mHideTask = this::hide;

    protected VisibleController(View[] views) {
        mViews = views;
    }

    public abstract void show(boolean hideAfterShow);

    public abstract void hide();

    public void setOnShowListener(OnShowListener listener) {
        mOnShowListener = listener;
    }

    public void setOnHideListener(OnHideListener listener) {
        mOnHideListener = listener;
    }

    public void setHideDelay(long delay) {
        mHideDelay = delay;
    }

    protected void hideDelayed() {
        // Each call posts another hide; cancelHideDelayed removes every pending post of mHideTask
        // at once.
        ThreadUtils.MAIN_THREAD_HANDLER.postDelayed(mHideTask, mHideDelay);
    }

    protected void cancelHideDelayed() {
        ThreadUtils.MAIN_THREAD_HANDLER.removeCallbacks(mHideTask);
    }
}
