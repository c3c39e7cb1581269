/*
 * Pauses the shared image FetcherPauser while a RecyclerView flings and resumes it when the fling
 * slows or scrolling stops. onScrollStateChanged marks whether a fling is running and starts the
 * clock. During a fling, onScrolled measures the speed of each step and decides again whether to
 * pause or resume.
 */
package ru.valvonex.tools.view;

import androidx.recyclerview.widget.RecyclerView;

import ru.valvonex.tools.imagefetcher.FetcherPauser;

public class FetcherPauserOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * скорость надо подбирать под конкретный UI,
     * это может быть либо чистая скорость,
     * либо пропорция preloadRadius -> время_подгрузки_следующей_картинки
     */
    private static final double SPEED_TO_RESUME_FETCHER = 0.02;

    /**
     * Static, so every instance of this listener drives the same pauser.
     */
    private static final FetcherPauser FETCHER_PAUSER = new FetcherPauser(50L, 100L);

    private boolean mIsFling = false;
    private long mLastTime;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only SCROLL_STATE_SETTLING counts as a fling; both dragging and idle resume fetching.
        mIsFling = newState == RecyclerView.SCROLL_STATE_SETTLING;
        if(mIsFling) {
            FETCHER_PAUSER.pauseIfNeeded();
            mLastTime = System.currentTimeMillis();
        } else {
            FETCHER_PAUSER.resume();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if(mIsFling) {
            final long currentTime = System.currentTimeMillis();
            final long dtimeLong = currentTime - mLastTime;
            final double dtime = dtimeLong;
            // Speed is in pixels per millisecond. A dy of 10 over 100 ms gives 0.1, so fetching
            // stays paused; a dy of 1 over 100 ms gives 0.01, so it resumes. When both times fall
            // in the same millisecond, the result is Infinity or NaN, and both of those pause.
            final double speed = Math.abs(dy) / dtime;
            mLastTime = currentTime;
            if(speed < SPEED_TO_RESUME_FETCHER) {
                FETCHER_PAUSER.resume();
            } else {
                FETCHER_PAUSER.pauseIfNeeded();
            }
        }
    }
}
