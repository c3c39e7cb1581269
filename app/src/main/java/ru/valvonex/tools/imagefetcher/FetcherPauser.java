package ru.valvonex.tools.imagefetcher;

import ru.valvonex.utils.ThreadUtils;

/**
 * Pauses the image fetcher while a list moves fast. A resume waits for the resume delay, and a
 * pause lasts at least the minimal pause, so short stops of a fling don't start loads.
 */
public class FetcherPauser {
    private final long mMinPauseMillis;
    private final long mResumeDelayMillis;
    private final Runnable mResume = () -> ImageFetcher.getInstance().setPaused(false);
    private long mPausedAt;
    private boolean mPaused;

    public FetcherPauser(long minPauseMillis, long resumeDelayMillis) {
        mMinPauseMillis = minPauseMillis;
        mResumeDelayMillis = resumeDelayMillis;
    }

    public void pauseIfNeeded() {
        ThreadUtils.removeUiCallback(mResume);
        if (!mPaused) {
            mPaused = true;
            mPausedAt = System.currentTimeMillis();
            ImageFetcher.getInstance().setPaused(true);
        }
    }

    public void resume() {
        if (mPaused) {
            mPaused = false;
            final long pausedFor = System.currentTimeMillis() - mPausedAt;
            ThreadUtils.MAIN_THREAD_HANDLER.postDelayed(mResume, Math.max(mResumeDelayMillis, mMinPauseMillis - pausedFor));
        }
    }
}
