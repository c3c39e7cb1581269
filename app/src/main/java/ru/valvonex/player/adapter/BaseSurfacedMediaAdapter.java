/*
 * Drives a video player's output SurfaceView: it attaches the view, listens to its surface
 * lifecycle and layout changes, and holds back playback until a surface is ready. Surface
 * callbacks are passed to enque as tasks, where fireSurfaceReady sets the ready flag and runs a
 * start that was requested earlier. fireAwaitSurface clears the flag and sets a five-second
 * deadline that forces readiness if no surface arrives. setSurfaceSize, isNeedAdjust and
 * adjustSurfaceRatio letterbox the surface inside its parent by giving it a size and symmetric
 * margins that match the video aspect ratio. Subclasses do the real player work through the
 * abstract *InnerInner methods and updateSurface.
 */
package ru.valvonex.player.adapter;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.valvonex.logging.L;
import ru.valvonex.player.adapter.adaptermodel.PlayerContentData;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.ThreadUtils;
import ru.valvonex.utils.ViewUtils;

public abstract class BaseSurfacedMediaAdapter extends BaseMediaAdapter {

    /**
     * How long fireAwaitSurface waits for a surface before it reports a non-fatal error and forces
     * readiness anyway.
     */
    private static final long AWAIT_SURFACE_DEADLINE_DELAY_MILLIS = 5000;
    /**
     * Tolerance for comparing height/width ratios in isNeedAdjust; for example, a video ratio of
     * 0.5625 against a layout ratio of 0.5620 differs by 0.0005, so no re-layout happens.
     */
    private static final double RATIO_THRESHOLD = 0.005;
    /**
     * Pixel tolerance for size and margin checks, because the integer casts and halving in
     * adjustSurfaceRatio can leave off-by-one results.
     */
    private static final int PIXEL_THRESHOLD = 3;

    /**
     * Registered on both the SurfaceView and its parent, so a size change in either re-runs
     * letterboxing. The single layout pass caused by adjustSurfaceRatio's own setLayoutParams is
     * consumed through the one-shot skip flag.
     */
    private final View.OnLayoutChangeListener mLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            L.l6(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            if (mSkipSurfaceLayoutChange) {
                mSkipSurfaceLayoutChange = false;
                return;
            }

            setSurfaceSize(mVideoWidth, mVideoHeight);
        }
    };
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            L.l5(holder, mSurfaceView);
            // The view is captured now so the queued task can check, when it runs, that the view
            // has not been replaced or detached in the meantime.
            final SurfaceView sv = mSurfaceView;
            if (sv != null) {
                enque(() -> {
                    if (sv == mSurfaceView) {
                        // Re-applies sizing with the stored video dimensions, because the surface
                        // may have been created after the last size update.
                        updateVideoSize(mVideoWidth, mVideoHeight);
                        updateSurface(sv);
                        fireSurfaceReady();
                        if (!sv.getHolder().getSurface().isValid()) {
                            logSurfaceProblem("MSG_SURFACE_CREATED");
                        }
                    }
                });
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            L.l5(holder, format, width, height, mSurfaceView);
            final SurfaceView sv = mSurfaceView;
            if (sv != null) {
                enque(() -> {
                    // Unlike surfaceCreated, the size update here runs even if the view was
                    // replaced; only the surface handoff is guarded.
                    updateVideoSize(mVideoWidth, mVideoHeight);
                    if (sv == mSurfaceView) {
                        updateSurface(sv);
                        fireSurfaceReady();
                        if (!sv.getHolder().getSurface().isValid()) {
                            logSurfaceProblem("MSG_SURFACE_CHANGED");
                        }
                    }
                });
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            L.l5(holder, mSurfaceView);
            // Runs directly, not through enque, so the ready flag drops at once and later starts
            // are deferred.
            if (mSurfaceView != null) {
                fireAwaitSurface();
            }
        }
    };
    protected volatile SurfaceView mSurfaceView;
    /**
     * True between fireSurfaceReady and fireAwaitSurface; startInner starts at once only while
     * this is set.
     */
    private volatile boolean mIsSurfaceReady;
    /**
     * Position saved by startInner and passed to processPlay when a deferred start finally runs.
     */
    private volatile int mStartAfterSurfaceReadyMsec;
    /**
     * Pending-start flag: set when startInner cannot start yet, cleared by startAfterSurfaceReady
     * and by done.
     */
    private volatile boolean mStartAfterSurfaceReady;
    private boolean mNeedToInvalidateSurface;
    /**
     * Records a pause so that the next deferred start resumes instead of playing from the saved
     * position.
     */
    private volatile boolean mIsPaused;
    /**
     * One-shot flag set right before adjustSurfaceRatio changes the layout, so the listener
     * ignores that one change.
     */
    private boolean mSkipSurfaceLayoutChange;

    protected BaseSurfacedMediaAdapter(Context context) {
        super(context);
    }

    @Override
    public void init(final PlayerContentData playerContentData, final int startMsec) {
        L.l5(playerContentData);
        mNeedToInvalidateSurface = true;
        mIsPaused = false;
        super.init(playerContentData, startMsec);
    }

    @Override
    protected void uninitInner() {
        L.l5();
        mIsPaused = false;
        super.uninitInner();
    }

    @Override
    protected boolean initInner(final Context context) {
        L.l5();
        if (mNeedToInvalidateSurface) {
            mNeedToInvalidateSurface = false;
        }
        // Makes the surface visible again for the new content; clearSurface and done may have
        // hidden it.
        ViewUtils.showView(mSurfaceView);
        return true;
    }

    @Override
    protected boolean initPlayer(final Context context) {
        L.l5();
        L.dTag("Back", "Opening video", " ", this);
        return true;
    }

    /**
     * Detaches the old view completely: recreates its surface, tells the player to drop it, and
     * removes both listeners. The parent must be a FrameLayout, or the cast throws.
     */
    private void beforeSurfaceChanged(final SurfaceView oldSurfaceView, final SurfaceView newSurfaceView) {
        L.l5(oldSurfaceView, newSurfaceView);
        if (oldSurfaceView != null) {
            clearSurface(oldSurfaceView);
            updateSurface(null);
            oldSurfaceView.getHolder().removeCallback(mSurfaceCallback);
            oldSurfaceView.removeOnLayoutChangeListener(mLayoutListener);
            ((FrameLayout)oldSurfaceView.getParent()).removeOnLayoutChangeListener(mLayoutListener);
        }
    }

    @Override
    public void setSurfaceView(final SurfaceView sv) {
        L.l5(mSurfaceView, sv);
        ViewUtils.showView(sv);
        // The swap runs as a queued task so it is ordered with the surface callback tasks, while
        // the view is shown at once on the caller's thread.
        enque(() -> {
            if (mSurfaceView != sv) {
                final SurfaceView oldSurfaceView = mSurfaceView;
                if (sv != oldSurfaceView) {
                    beforeSurfaceChanged(oldSurfaceView, sv);
                    mSurfaceView = sv;
                    afterSurfaceChanged(oldSurfaceView, sv);
                }
            }
        });
    }

    /**
     * If the new view's surface is already valid, it is handed to the player now, because
     * surfaceCreated has already fired for it. A null view puts the player into the await-surface
     * state.
     */
    private void afterSurfaceChanged(final SurfaceView oldSurfaceView, final SurfaceView newSurfaceView) {
        L.l5(oldSurfaceView, newSurfaceView);
        if (newSurfaceView != null) {
            newSurfaceView.getHolder().addCallback(mSurfaceCallback);
            newSurfaceView.addOnLayoutChangeListener(mLayoutListener);
            ((FrameLayout)newSurfaceView.getParent()).addOnLayoutChangeListener(mLayoutListener);
            clearSurface(newSurfaceView);
            if (newSurfaceView.getHolder().getSurface().isValid()) {
                updateSurface(newSurfaceView);
                fireSurfaceReady();
            }
        } else {
            fireAwaitSurface();
        }
    }

    @Override
    protected void destroyInner() {
        super.destroyInner();
        L.l5(mSurfaceView);
        final SurfaceView sv = mSurfaceView;
        // Nulled first so any queued callback task, which compares its captured view with this
        // field, does nothing.
        mSurfaceView = null;
        if (sv != null) {
            updateSurface(null);
            sv.getHolder().removeCallback(mSurfaceCallback);
            sv.removeOnLayoutChangeListener(mLayoutListener);
            ((FrameLayout)sv.getParent()).removeOnLayoutChangeListener(mLayoutListener);
        }
    }

    @Override
    protected void afterInitPlayer(final Context context) {
        super.afterInitPlayer(context);
        L.l5(mIsSurfaceReady);
        // Covers a surface that became ready before the player existed, so the player gets it
        // right after creation.
        if (mIsSurfaceReady) {
            final SurfaceView surfaceView = mSurfaceView;
            if (surfaceView != null && surfaceView.getHolder().getSurface().isValid()) {
                updateSurface(surfaceView);
            }
        }
    }

    @Override
    protected void afterPrepare() {
        L.l5();
        setSurfaceSize(mVideoWidth, mVideoHeight);
        afterPrepareInner(true);
    }

    @Override
    protected final void startInner(final int startMsec) {
        L.l5(startMsec, mSurfaceView, mIsSurfaceReady);
        // A negative start position means no seek. A seek only happens when the whole seconds
        // differ: a start of 12500 against a current 12100 gives 12 and 12, so no seek; 13000
        // against 12900 gives 13 and 12, so it seeks.
        if (startMsec >= 0) {
            final int msec = getCurrentPositionInner();
            if (startMsec / 1000 != msec / 1000) {
                seekToInnerInner(startMsec);
            }
        }
        mStartAfterSurfaceReadyMsec = startMsec;
        final SurfaceView sv = mSurfaceView;
        if (sv != null && mIsSurfaceReady) {
            startAfterSurfaceReady();
        } else {
            // The start is deferred; fireSurfaceReady will run startAfterSurfaceReady later.
            mStartAfterSurfaceReady = true;
        }
    }

    @Override
    protected void done(final boolean isStillPlaying) {
        L.l5(isStillPlaying);
        // Cancels any deferred start; the surface is recreated only when playback has actually
        // stopped.
        mStartAfterSurfaceReady = false;
        if (!isStillPlaying) {
            clearSurface(mSurfaceView);
        }
        super.done(isStillPlaying);
    }

    private void startAfterSurfaceReady() {
        L.l5(mIsPaused);
        // The flag is cleared before starting, so a later fireSurfaceReady cannot start playback
        // twice.
        mStartAfterSurfaceReady = false;
        startInnerInner();
        if (mIsPaused) {
            mIsPaused = false;
            processResume();
        } else {
            processPlay(mStartAfterSurfaceReadyMsec);
        }
    }

    @Override
    protected final void pauseInner() {
        L.l5();
        mIsPaused = true;
        pauseInnerInner();
    }

    @Override
    protected boolean seekToInner(final int msec) {
        L.l5(msec);
        Assert.assertTrue("seek to negative " + msec, msec >= 0);
        // After the assertion, a negative value is still clamped to 0 so the player never receives
        // it.
        seekToInnerInner(msec >= 0 ? msec : 0);
        return true;
    }

    @Override
    protected void startBufferingInner() {
        startBufferingInnerInner();
    }

    /**
     * The ratio is height over width, so 1920x1080 gives 0.5625. The parent's current size is
     * checked first and the work is posted to the parent's thread. If the parent has not been
     * measured (zero size), it is measured first, and that measured size is used.
     */
    private void setSurfaceSize(final int width, final int height) {
        L.l5(width, height);
        final SurfaceView sv = mSurfaceView;

        if (sv != null && width > 0 && height > 0) {
            final double videoRatio = (double) height / width;
            final View parent = (View)sv.getParent();
            if (parent != null) {
                final int viewWidth = parent.getWidth();
                final int viewHeight = parent.getHeight();
                if (isNeedAdjust(videoRatio, viewWidth, viewHeight, sv)) {
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            L.l5(width, height);
                            // Uses the parent size captured before the post, but reads
                            // mSurfaceView again at run time in case the view was replaced.
                            if (viewWidth <= 0 || viewHeight <= 0) {
                                ViewUtils.measureView(parent, new ViewUtils.ViewMeasuredListener() {
                                    @Override
                                    public void onViewMeasured(final View view, final int width, final int height) {
                                        L.l5(width, height);
                                        adjustSurfaceRatio(width, height, videoRatio, mSurfaceView);
                                    }
                                });
                            } else {
                                adjustSurfaceRatio(viewWidth, viewHeight, videoRatio, mSurfaceView);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Worked example: parent 1920x800 with ratio 0.5625 gives a view ratio of 0.4167, so diff > 0.
     * The width becomes 800/0.5625 = 1422, with margins (1920-1422)/2 = 249 left and right. With a
     * parent of 1000x1000, diff < 0, so the height becomes 562, with margins 219 top and bottom.
     */
    private void adjustSurfaceRatio(final int viewWidth, final int viewHeight, final double videoRatio, final SurfaceView sv) {
        if (viewWidth <= 0 || viewHeight <= 0 || sv == null || !isNeedAdjust(videoRatio, viewWidth, viewHeight, sv)) {
            return;
        }
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)sv.getLayoutParams();
        if (lp == null) {
            return;
        }
        final double viewRatio = (double)viewHeight / viewWidth;
        final double diff = videoRatio - viewRatio;
        if (diff > 0) {  //adjust by width
            int targetWidth = (int) ((double) viewHeight / videoRatio);
            lp.width = targetWidth;
            lp.height = viewHeight;
            int marginHorizontal = (viewWidth - targetWidth) / 2;
            lp.setMargins(marginHorizontal, 0, marginHorizontal, 0);
            // Set before setLayoutParams, because that call triggers the layout listener.
            mSkipSurfaceLayoutChange = true;
            sv.setLayoutParams(lp);
            L.l6(viewWidth, viewHeight, videoRatio, viewRatio);
        } else { //adjust by height
            int targetHeight = (int) ((double) viewWidth * videoRatio);
            lp.width = viewWidth;
            lp.height = targetHeight;
            int marginVertical = (viewHeight - targetHeight) / 2;
            lp.setMargins(0, marginVertical, 0, marginVertical);
            mSkipSurfaceLayoutChange = true;
            sv.setLayoutParams(lp);
            L.l6(viewWidth, viewHeight, videoRatio, viewRatio);
        }
    }

    protected void updateVideoSize(final int width, final int height) {
        L.l5(width, height);
        // Stores the dimensions in the shared fields that the layout listener and the surface
        // callbacks read later.
        mVideoWidth = width;
        mVideoHeight = height;
        setSurfaceSize(mVideoWidth, mVideoHeight);
    }

    protected void logSurfaceProblem(final String msg) {
        L.l5(msg);
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("isNull=%s ", mSurfaceView == null));
        if (mSurfaceView != null) {
            sb.append(String.format("isValid=%s ", mSurfaceView.getHolder().getSurface().isValid()));
        }
        sb.append(String.format("isStarting=%s ", mIsStarting));
        sb.append(String.format("isPrepared=%s ", mIsPrepared));
        sb.append(String.format("isPlaying=%s ", isPlaying()));
        // The caller's message is used as the Log tag, and the same snapshot also goes to the app
        // logger.
        Log.d(msg, sb.toString());
        L.l1(sb.toString());
    }

    /**
     * Called by startAfterSurfaceReady only after the surface is ready, before processPlay or
     * processResume.
     */
    protected abstract void startInnerInner();

    /**
     * Receives the current surface view, or null when the player must stop using the surface.
     */
    protected abstract void updateSurface(SurfaceView sv);

    protected abstract void setPlayerAwaitSurface();

    protected abstract void seekToInnerInner(int msec);

    protected abstract void pauseInnerInner();

    protected abstract void startBufferingInnerInner();

    /**
     * Each call schedules its own deadline, and none is cancelled. The deadline first goes to the
     * main handler and then to the queue, and it acts only if a view is attached and still not
     * ready at that time, so an early ready surface makes it a no-op.
     */
    private void fireAwaitSurface() {
        L.l5();
        mIsSurfaceReady = false;
        setPlayerAwaitSurface();
        ThreadUtils.MAIN_THREAD_HANDLER.postDelayed(() -> enque(() -> {
            if (mSurfaceView != null && !mIsSurfaceReady) {
                Assert.nonFatal(new Error("too long waiting for surface in player"));
                fireSurfaceReady();
            }
        }), AWAIT_SURFACE_DEADLINE_DELAY_MILLIS);
    }

    private void fireSurfaceReady() {
        L.l5();
        mIsSurfaceReady = true;
        // Starts playback only if startInner asked for it while no surface was ready.
        if (mStartAfterSurfaceReady) {
            startAfterSurfaceReady();
        }
    }

    /**
     * Hiding a SurfaceView and showing it again on the next post destroys its surface and creates
     * a new one, which fires surfaceDestroyed and then surfaceCreated. Views that are already GONE
     * are left alone.
     */
    private static void clearSurface(final SurfaceView surfaceView) {
        L.l5(surfaceView);
        if (surfaceView != null) {
            surfaceView.post(() -> {
                if (surfaceView.getVisibility() != View.GONE) {
                    surfaceView.setVisibility(View.GONE);
                    surfaceView.post(() -> {
                        try {
                            surfaceView.setVisibility(View.VISIBLE);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    });
                }
            });
        }
    }

    private static boolean isNeedAdjust(final double videoRatio, final int viewWidth, final int viewHeight, final SurfaceView sv) {
        // The method returns true whenever it cannot check (zero size, no view, no params or a
        // ratio of 0 or less), so callers go on to adjust.
        boolean result = true;
        if (viewWidth > 0 && viewHeight > 0 && sv != null && videoRatio > 0) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)sv.getLayoutParams();
            if (lp != null) {
                final int marginTopBottom = lp.topMargin + lp.bottomMargin;
                final int marginLeftRight = lp.leftMargin + lp.rightMargin;
                final int layoutHeight = viewHeight - marginTopBottom;
                final int layoutWidth = viewWidth - marginLeftRight;
                final int currentHeight = lp.height;
                final int currentWidth = lp.width;
                final boolean isCorrectWidth = Math.abs(currentWidth - layoutWidth) < PIXEL_THRESHOLD;
                final boolean isCorrectHeight = Math.abs(currentHeight - layoutHeight) < PIXEL_THRESHOLD;
                // Checks whether the surface is smaller than the parent on both axes by more than
                // the pixel tolerance, meaning neither side fills the parent.
                final boolean isFullFillAdjust = Math.abs(viewWidth - currentWidth) > PIXEL_THRESHOLD && Math.abs(viewHeight - currentHeight) > PIXEL_THRESHOLD;
                final double layoutRatio = (double) layoutHeight / layoutWidth;
                final boolean hasVerticalMarkup = lp.topMargin > 0 || lp.bottomMargin > 0;
                final boolean isVerticalMarkupEquals = !hasVerticalMarkup || Math.abs(lp.topMargin - lp.bottomMargin) <= PIXEL_THRESHOLD;
                final boolean hasHorizontalMarkup = lp.leftMargin > 0 || lp.rightMargin > 0;
                final boolean isHorizontalMarkupEquals = !hasHorizontalMarkup || Math.abs(lp.leftMargin - lp.rightMargin) <= PIXEL_THRESHOLD;
                // Example of no adjustment: a 1000x1000 parent with params 1000x562 and margins
                // 219/219 gives a layout of 1000x562, ratio 0.562 against 0.5625. Everything is
                // within tolerance and the margins are on one axis, so the result is false.
                if ((layoutHeight <= 0 || layoutWidth <= 0) || // layout params weren't measured before
                    (isFullFillAdjust) || // neither side fills the view
                    (!isCorrectHeight || !isCorrectWidth) || // markup params were calculated wrong
                    (!isHorizontalMarkupEquals || !isVerticalMarkupEquals) || // markup params were calculated wrong
                    (hasVerticalMarkup && hasHorizontalMarkup) || // markup could be set one by one
                    (Math.abs(videoRatio - layoutRatio) > RATIO_THRESHOLD)) { // video and layout ratio not equals
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

}
