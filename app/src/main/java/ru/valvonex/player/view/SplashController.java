package ru.valvonex.player.view;

import android.os.SystemClock;
import android.view.View;

import ru.valvonex.utils.ViewUtils;

/**
 * Shows the splash view, and hides it once it has shown for at least the minimum time: a hide
 * asked for earlier waits out the rest, and no longer than the maximum delay.
 */
public class SplashController {
    private final View mSplash;
    private final long mMinShowingTimeMs;
    private final long mMaxHideDelayMs;
    private long mShownAt = -1;
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            mShownAt = -1;
            ViewUtils.hideView(mSplash);
        }
    };

    public SplashController(View splash, long minShowingTimeMs, long maxHideDelayMs) {
        mSplash = splash;
        mMinShowingTimeMs = minShowingTimeMs;
        mMaxHideDelayMs = maxHideDelayMs;
    }

    public void showSplash() {
        mSplash.post(() -> {
            mSplash.removeCallbacks(mHide);
            mShownAt = SystemClock.uptimeMillis();
            ViewUtils.showView(mSplash);
        });
    }

    public void hideSplash() {
        mSplash.post(() -> {
            final long shownFor = mShownAt < 0 ? mMinShowingTimeMs : SystemClock.uptimeMillis() - mShownAt;
            mSplash.removeCallbacks(mHide);
            mSplash.postDelayed(mHide, Math.min(mMaxHideDelayMs, Math.max(0, mMinShowingTimeMs - shownFor)));
        });
    }
}
