/*
 * Keeps a layout view's background set to a downscaled, blurred copy of whatever another view
 * draws beneath it. `start` binds both views and posts `doBlur` to a background `HandlerThread`
 * that all instances share. `doBlur` then waits on the main thread three times: first to measure
 * screen positions (`obtainSizes`), then to draw the image view into the small bitmap
 * (`makeScreenshot`), and last to install the blurred, tinted result as the background
 * (`applyResultBackground`). Re-blurs come from a pre-draw listener throttled to one per 15 ms,
 * or, after the first scroll, from the RecyclerView scroll listener alone. Fields shared across
 * threads are volatile, and `stop` must follow `start` to drop the views and destroy RenderScript
 * on the worker.
 */
package ru.valvonex.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import ru.valvonex.utils.Assert;
import ru.valvonex.utils.BitmapUtils;
import ru.valvonex.utils.ThreadUtils;
import ru.valvonex.utils.Tracer;

/**
 * Прозрачный вью помещается поверх размываемого, указывается layout, и содержимое layout размывается. Запускается в Main Thread.
 */
public class Blurer {
    private static final boolean DEBUG = BuildConfig.DEBUG;
    /**
     * With the default factor of 10, each side shrinks tenfold, so a 1080x300 layout is blurred as
     * a 108x30 bitmap.
     */
    private static final int DEFAULT_BLUR_FACTOR = 10;
    private static final int MAX_BLUR_FACTOR = 10;
    /**
     * Blur radius indexed by blur factor, so factor 4 uses radius 8 and factor 10 uses radius 5;
     * factor 1 returns before the lookup, so the first two entries are never read.
     */
    private static final int[] RS_FINE_TUNED_RADIUS = {0, 6, 6, 7, 8, 9, 8, 7, 6, 5, 5};

    static {
        // One entry per factor from 0 to `MAX_BLUR_FACTOR`, so any clamped factor is a valid
        // index.
        Assert.assertEquals(RS_FINE_TUNED_RADIUS.length, MAX_BLUR_FACTOR + 1);
    }

    /**
     * After a new background is applied, this many throttled pre-draw events decrement the counter
     * instead of scheduling, so the redraw caused by the new background does not at once start
     * another blur.
     */
    private static final int FRAMES_TO_SKIP_ON_DRAW = 1;
    /**
     * Window length and tick limit for the guard in `doBlur`, which drops a blur whenever
     * `tickAndCheckCrossed` reports that the limit has been crossed.
     */
    private static final int PERF_INTERVAL_MS = 10_000;
    /**
     * Pre-draw events closer than this to the previous accepted one are ignored.
     */
    private static final int MIN_TIME_INTERVAL_MILLIS = 15;
    private static final int MAX_BLUR_COUNT_PER_PERF_INTERVAL = 1_000;

    /**
     * Размытие отключено на API ниже 23, при меньше 4 ядер или меньше 128 Мб доступного heap
     */
    public static final boolean DISABLED =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || ThreadUtils.AVAILABLE_PROCESSORS < 4
                    || Runtime.getRuntime().maxMemory() < 128L * 1024 * 1024;

    /**
     * Four bytes per pixel with alpha, so the CLEAR fill leaves transparent pixels where the image
     * view draws nothing.
     */
    private static final Bitmap.Config CONFIG_QUALITY = Bitmap.Config.ARGB_8888;

    /**
     * `start` adds 2 and then its own call to `stop` subtracts 1, so each active instance nets +1
     * and each later `stop` takes it back; it is touched only on the main thread.
     */
    private static int sInstanceRunningCounter = 0;
    /**
     * One worker thread for all instances, created by the first `start`; later starts build
     * handlers on its looper.
     */
    private static volatile HandlerThread sWorkThread = null;

    /**
     * Maps image view coordinates into the layout's scaled bitmap: translate by the difference in
     * screen positions, then scale by 1/factor.
     */
    private final Matrix mTranslateMatrix = new Matrix();

    /**
     * The Tmp arrays receive fresh screen positions, and the two arrays below keep the positions
     * the matrix was last built from, for comparison.
     */
    private final int[] mTmpLayoutLocation = new int[2];
    private final int[] mTmpImageLocation = new int[2];
    private final int[] mLayoutLocation = new int[2];
    private final int[] mImageLocation = new int[2];
    private final Rect mImageRect = new Rect();
    private final Rect mLayoutRect = new Rect();

    /**
     * Created on the worker in `doBlur` and drawn into on the main thread by `makeScreenshot`.
     */
    private volatile Canvas mScreenshotCanvas;

    private final CountTimerThreshold mCountTimerThreshold = new CountTimerThreshold(PERF_INTERVAL_MS, MAX_BLUR_COUNT_PER_PERF_INTERVAL);

    @ColorRes
    private int mBackgroundColorRes;
    @ColorRes
    private int mForegroundColorRes;
    private int mBackgroundColor;
    private int mForegroundColor;
    private int mBlurFactor = DEFAULT_BLUR_FACTOR;

    private volatile BitmapDrawable mResultBackground;
    private volatile Handler mWorkHandler;
    private volatile Context mContext;
    private volatile Resources mResources;
    private volatile RenderScript mRenderScript;

    private volatile View mImageView;
    private volatile View mLayoutView;

    /**
     * Reused by `doBlur` when its size matches the scaled rect; it is cleared on `start`, on
     * `stop` and when a result is applied.
     */
    private Bitmap mUnusedBitmap;
    private long mLastBlurMillis;
    /**
     * Set by the first scroll and never cleared by `start` or `stop`, so the instance stays
     * scroll-driven from then on.
     */
    private boolean mIsObserverDisabled;

    private volatile Rect mSrcRect;
    private volatile Rect mDstRect;
    /**
     * Cached layout rect divided by the factor; it is dropped whenever the factor or the layout
     * rect changes.
     */
    private volatile Rect mDstRectScaled;

    private final AtomicInteger mFramesToSkip = new AtomicInteger();

    /**
     * Runnables and the listener are kept as fields so the same instances can later be removed
     * from the handler, the UI queue and the observer.
     */
    private final Runnable mObtainSizesRunnable = this::obtainSizes;
    private final ViewTreeObserver.OnPreDrawListener mOnDrawListener = this::scheduleBlurTask;
    private final Runnable mMakeScreenshotRunnable = this::makeScreenshot;
    private final Runnable mApplyResultBackgroundRunnable = this::applyResultBackground;
    private final Runnable mBlurRunnable = this::doBlur;

    /**
     * @param imageView - вью, содержимое которого размывается
     * @param layoutView - вью, фоном которого становится размытое изображение
     *
     * После окончания использования - вызвать stop
     */
    @MainThread
    public void start(final View imageView, final View layoutView) {
        if (DISABLED) {
            return;
        }
        sInstanceRunningCounter += 2;
        // Detaches any previous views and drops queued work when `start` is called again on the
        // same instance.
        stop();
        Assert.assertNotNull(imageView);
        Assert.assertNotNull(layoutView);
        if (sWorkThread == null) {
            sWorkThread = new NamedThreadFactory("Blurer")
                    .slow()
                    .newHandlerThread();
            sWorkThread.start();
        }
        // A new handler is built on each start, bound to the shared looper.
        mWorkHandler = new Handler(sWorkThread.getLooper());
        mImageView = imageView;
        mLayoutView = layoutView;

        mContext = mImageView.getContext();
        mResources = mContext.getResources();

        // Colour resources set before `start` had no context to resolve against, so they are
        // resolved here.
        readColors();
        subscribePredrawListener();
        // Blurs once straight away instead of waiting for the next draw.
        doSchedule();
        mUnusedBitmap = null;
    }

    /**
     * Остановить планирование блюра, удалить обсервер предрисовки и освободить ссылки
     */
    @MainThread
    public void stop() {
        if (DISABLED) {
            return;
        }
        sInstanceRunningCounter--;
        unsubscribePredrawListener();
        clearBlurSchedule();
        ThreadUtils.removeUiCallback(mApplyResultBackgroundRunnable);
        mScreenshotCanvas = null;
        mResultBackground = null;
        mImageView = null;
        mLayoutView = null;
        mSrcRect = null;
        mDstRect = null;
        mContext = null;
        mResources = null;
        final RenderScript oldRenderScript = mRenderScript;
        // Destruction is queued on the worker so it runs after the blur tasks already queued
        // there, which may use this RenderScript; clearing the field lets the next `blurRs` create
        // a new one.
        if (oldRenderScript != null && mWorkHandler != null) {
            mWorkHandler.post(oldRenderScript::destroy);
        }
        mRenderScript = null;
        mUnusedBitmap = null;
    }

    @MainThread
    private void readColors() {
        if (mContext != null) {
            // Resource id 0 means none was set, so an explicit colour set through
            // `backgroundColor` or `foregroundColor` is kept.
            if (mBackgroundColorRes != 0) {
                mBackgroundColor = mContext.getResources().getColor(mBackgroundColorRes);
            }
            if (mForegroundColorRes != 0) {
                mForegroundColor = mContext.getResources().getColor(mForegroundColorRes);
            }
        }
    }

    @MainThread
    private void subscribePredrawListener() {
        if (mIsObserverDisabled) {
            return; // после первого скролла блюр планируется слушателем скролла
        }
        if (mImageView != null) {
            mImageView.getViewTreeObserver().addOnPreDrawListener(mOnDrawListener);
        }
    }

    /**
     * Если нужно принудительно отблюрить контент с поправкой на оффсеты, вызвать принудительно
     */
    @MainThread
    public void doSchedule() {
        // Removing the queued blur first means repeated calls within one burst leave a single
        // pending `doBlur`.
        clearBlurSchedule();
        final Handler tmpWorkHandler = mWorkHandler;
        if (tmpWorkHandler != null
                && tmpWorkHandler.getLooper() != null
                && sWorkThread != null
                && mLayoutView != null) {
            tmpWorkHandler.post(mBlurRunnable);
        }
    }

    @MainThread
    private void unsubscribePredrawListener() {
        if (mImageView != null) {
            mImageView.getViewTreeObserver().removeOnPreDrawListener(mOnDrawListener);
        }
    }

    @MainThread
    private void clearBlurSchedule() {
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacks(mBlurRunnable);
        }
    }

    @MainThread
    public Blurer backgroundColor(final int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    @MainThread
    public Blurer backgroundColorRes(@ColorRes final int backgroundColorRes) {
        mBackgroundColorRes = backgroundColorRes;
        readColors();
        return this;
    }

    @MainThread
    public Blurer foregroundColor(final int foregroundColor) {
        mForegroundColor = foregroundColor;
        return this;
    }

    @MainThread
    public Blurer foregroundColorRes(@ColorRes final int foregroundColorRes) {
        mForegroundColorRes = foregroundColorRes;
        readColors();
        return this;
    }

    /**
     * Фактор размытия, от 1 до {@link #MAX_BLUR_FACTOR}.
     * Во столько раз изображение уменьшается по каждой стороне перед размытием.
     */
    @MainThread
    public Blurer blurFactor(final int blurFactor) {
        mBlurFactor = blurFactor;
        // The factor is clamped to 1..MAX_BLUR_FACTOR, so 0 becomes 1 and 15 becomes 10. The
        // cached rects are dropped because the matrix and scaled rect depend on the factor.
        if (mBlurFactor < 1) mBlurFactor = 1;
        if (mBlurFactor > MAX_BLUR_FACTOR) mBlurFactor = MAX_BLUR_FACTOR;
        mSrcRect = null;
        mDstRectScaled = null;
        return this;
    }

    @MainThread
    private boolean scheduleBlurTask() {
        final long now = System.currentTimeMillis();
        if (now - mLastBlurMillis < MIN_TIME_INTERVAL_MILLIS) {
            return true;
        } else {
            mLastBlurMillis = now;
            if (mFramesToSkip.get() <= 0) {
                doSchedule();
            } else {
                decFramesToSkip();
            }
        }
        return true;
    }

    @MainThread
    private void decFramesToSkip() {
        ThreadUtils.assertMainThread();
        // Keeps the counter from going below zero.
        if (mFramesToSkip.decrementAndGet() < 0) {
            mFramesToSkip.set(0);
        }
    }

    @MainThread
    private void applyResultBackground() {
        ThreadUtils.assertMainThread();
        if (mResultBackground != null && mLayoutView != null) {
            // The listener is detached while the background is swapped, a frame is marked to skip,
            // and any blur queued in the meantime is dropped, so installing the result does not
            // feed straight back into a new blur; `subscribePredrawListener` below reattaches it
            // unless scrolling has taken over.
            unsubscribePredrawListener();
            incFramesToSkip();
            clearBlurSchedule();
            mUnusedBitmap = null;
            try {
                mLayoutView.setBackground(mResultBackground);
            } catch (final Throwable th) {
            }
            subscribePredrawListener();
        }
    }

    @MainThread
    private void incFramesToSkip() {
        ThreadUtils.assertMainThread();
        mFramesToSkip.set(FRAMES_TO_SKIP_ON_DRAW);
    }

    @MainThread
    private void makeScreenshot() {
        if (mImageView != null) {
            unsubscribePredrawListener();
            try {
                // Runs on the main thread while the worker waits; the canvas already carries the
                // clip and the translate-and-scale matrix, so the image lands at its offset and
                // size inside the layout's bitmap.
                mImageView.draw(mScreenshotCanvas);
            } catch (final Throwable th) {
            }
            subscribePredrawListener();
        }
    }

    @MainThread
    private void obtainSizes() {
        final View layoutView = mLayoutView;
        final View imageView = mImageView;
        if (layoutView == null || imageView == null) {
            mSrcRect = null;
            mDstRect = null;
            return;
        }
        // A first coordinate still at -1 after the calls below means no position was written.
        mTmpImageLocation[0] = -1; // -1 означает, что позиция не получена
        mTmpLayoutLocation[0] = -1;
        try {
            layoutView.getLocationOnScreen(mTmpLayoutLocation);
            imageView.getLocationOnScreen(mTmpImageLocation);
        } catch (final Throwable th) {
            mSrcRect = null;
            mDstRect = null;
            return;
        }
        if (mTmpImageLocation[0] == -1 || mTmpLayoutLocation[0] == -1) {
            mSrcRect = null;
            mDstRect = null;
            return;
        }

        // If neither view has moved and rects already exist, the cached matrix and rects stay
        // valid.
        if (mSrcRect != null &&
                Arrays.equals(mTmpLayoutLocation, mLayoutLocation) &&
                Arrays.equals(mTmpImageLocation, mImageLocation)) {
            return;
        }
        // Before the layout is measured, the previous state is kept; if `mSrcRect` is still null,
        // `doBlur` returns.
        if (layoutView.getMeasuredWidth() <= 0 || layoutView.getMeasuredHeight() <= 0) {
            return;
        }

        imageView.getDrawingRect(mImageRect);
        layoutView.getDrawingRect(mLayoutRect);

        // Both rects are the layout's own drawing rect, so the result bitmap covers exactly the
        // layout.
        mSrcRect = mLayoutRect;
        mDstRect = mLayoutRect;

        mLayoutLocation[0] = mTmpLayoutLocation[0];
        mLayoutLocation[1] = mTmpLayoutLocation[1];
        mImageLocation[0] = mTmpImageLocation[0];
        mImageLocation[1] = mTmpImageLocation[1];
        // Example: image at (0,100) and layout at (0,400) on screen give a translation of
        // (0,-300), and factor 10 then scales by 0.1, so image row 300, level with the layout's
        // top, lands at bitmap row 0.
        mTranslateMatrix.setTranslate(mImageLocation[0] - mLayoutLocation[0], mImageLocation[1] - mLayoutLocation[1]);
        final float blurFactorFract = (float) 1.0 / mBlurFactor;
        mTranslateMatrix.postScale(blurFactorFract, blurFactorFract);

        mDstRectScaled = null;
    }

    @WorkerThread
    private synchronized void doBlur() {
        if (mImageView == null || mLayoutView == null) {
            return;
        }
        if (mCountTimerThreshold.tickAndCheckCrossed()) {
            Tracer.logCallStack("skip due to long continuous work");
            return;
        }
        // Blocks the worker until `obtainSizes` has run on the main thread, so the rects and
        // matrix read below are current.
        ThreadUtils.runOnUiThreadAndAwait(mObtainSizesRunnable);
        final Rect srcRect = mSrcRect;
        final Rect dstRect = mDstRect;
        if (srcRect == null || dstRect == null) {
            return;
        }
        if (srcRect.width() == 0 || srcRect.height() == 0 || dstRect.width() == 0 || dstRect.height() == 0) {
            return;
        }

        Rect dstRectScaled = mDstRectScaled;
        if (dstRectScaled == null) {
            // Integer division, so a layout drawing rect of 0,0,1085,305 at factor 10 becomes
            // 0,0,108,30.
            dstRectScaled = new Rect(dstRect.left / mBlurFactor, dstRect.top / mBlurFactor, dstRect.right / mBlurFactor, dstRect.bottom / mBlurFactor);
            mDstRectScaled = dstRectScaled;
        }

        Bitmap resultBitmap = BitmapUtils.getIfSizesMatch(mUnusedBitmap, dstRectScaled.width(), dstRectScaled.height());
        mUnusedBitmap = null;
        if (resultBitmap == null) {
            resultBitmap = Bitmap.createBitmap(dstRectScaled.width(), dstRectScaled.height(), CONFIG_QUALITY);
        }

        final Canvas canvas = new Canvas(resultBitmap);
        mScreenshotCanvas = canvas;
        // The clip is set before the matrix, so it is in bitmap pixels rather than image view
        // coordinates.
        canvas.clipRect(dstRectScaled);
        canvas.setMatrix(mTranslateMatrix);
        if (mBackgroundColor != 0) {
            // A reused bitmap holds the previous frame, so it is cleared first; the background
            // colour sits under the screenshot and shows through the image view's transparent
            // parts.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawColor(mBackgroundColor);
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        ThreadUtils.runOnUiThreadAndAwait(mMakeScreenshotRunnable);
        blurRs(resultBitmap);

        // The tint is drawn after blurring, so it stays uniform over the blurred pixels.
        if (mForegroundColor != 0) {
            canvas.drawColor(mForegroundColor);
        }

        final Resources resources = mResources;
        // `stop` ran during the blur, so the result is discarded.
        if (resources == null) {
            return;
        }
        mResultBackground = new BitmapDrawable(resources, resultBitmap);
        ThreadUtils.runOnUiThreadAndAwait(mApplyResultBackgroundRunnable);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @WorkerThread
    private void blurRs(final Bitmap image) {
        if (mBlurFactor == 1) { // при 1 размытие не выполняется
            return;
        }
        final Context context = mContext;
        if (context == null) {
            return;
        }
        // Created lazily on the worker from the stored context and reused until `stop` destroys
        // it.
        if (mRenderScript == null) {
            mRenderScript = RenderScript.create(context);
        }
        final RenderScript rs = mRenderScript;
        if (rs == null) {
            return;
        }

        final Allocation inputAllocation = Allocation.createFromBitmap(rs, image);
        final int rsBlurRadius = RS_FINE_TUNED_RADIUS[mBlurFactor];
        // Passes the bitmap, an allocation made from it and an empty allocation of the same type,
        // with the radius for the current factor: factor 10 gives radius 5.
        BitmapUtils.blurRsInPlace(image, rs, inputAllocation, Allocation.createTyped(rs, inputAllocation.getType()), rsBlurRadius);
    }

    @NonNull
    @MainThread
    public RecyclerView.OnScrollListener getScrollListener() {
        // Attach this to a RecyclerView so that scrolling drives re-blurs.
        return mScrollListener;
    }

    @NonNull
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
            // Each scroll schedules a blur directly; the flag then keeps
            // `subscribePredrawListener` from reattaching the pre-draw listener.
            doSchedule();
            mIsObserverDisabled = true;
            unsubscribePredrawListener();
        }
    };
}
