/*
 * Reports a tap or a fling to an OnFlingListener when used as a GestureDetector's listener. onDown
 * returns true, so the touch stream is claimed and later events arrive. onFling picks the axis
 * with the larger speed and then its sign, and ignores flings slower than MIN_FLING_VELOCITY.
 */
package ru.valvonex.tools.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Tells a tap and a fling's main direction to its listener. */
public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    /** Slower flings (pixels per second) are no flings. */
    private static final float MIN_FLING_VELOCITY = 200;

    public interface OnFlingListener {
        void onClick();

        void onFlingRight();

        void onFlingLeft();

        void onFlingDown();

        void onFlingUp();
    }

    private final OnFlingListener mListener;

    public FlingGestureListener(OnFlingListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mListener.onClick();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The faster axis wins. Velocities (300, -250) are horizontal, and 300 > 0 gives right.
        // Equal speeds fall to the vertical branch, where positive Y means down on screen.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            // A slow fling returns false, so the event is not consumed and no listener method
            // runs.
            if (Math.abs(velocityX) < MIN_FLING_VELOCITY) return false;
            if (velocityX > 0) mListener.onFlingRight(); else mListener.onFlingLeft();
        } else {
            if (Math.abs(velocityY) < MIN_FLING_VELOCITY) return false;
            if (velocityY > 0) mListener.onFlingDown(); else mListener.onFlingUp();
        }
        return true;
    }
}
