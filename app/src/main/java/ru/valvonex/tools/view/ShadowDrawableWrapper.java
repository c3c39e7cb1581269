/*
 * Wraps a drawable and paints a blurred, single-color halo behind it. setShadow stores the
 * parameters and marks the shadow dirty, and a bounds change does the same. The next draw rebuilds
 * the halo bitmap once, and each draw paints it before the wrapped drawable so the halo sits
 * underneath.
 */
package ru.valvonex.tools.view;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

public class ShadowDrawableWrapper extends DrawableWrapper {
    private Bitmap mShadowImage;
    private Paint mShadowPaint;
    private Parameters mParameters;
    /**
     * Starts true so that the first draw builds the shadow.
     */
    private boolean mDirty = true;
    /**
     * Filled by extractAlpha with the position of the halo bitmap relative to the source, and
     * reused on each rebuild.
     */
    private final int[] mDrawableOffsetXY = new int[2];

    public static class Parameters {
        public final int color;
        public final int radius;
        public final int offsetX;
        public final int offsetY;

        public Parameters(int color, int radius, int offsetX, int offsetY) {
            this.color = color;
            this.radius = radius;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    public ShadowDrawableWrapper(Drawable wrappedDrawable) {
        super(wrappedDrawable, 0, 0f);
    }

    public void setShadow(@ColorInt int shadowColor, int shadowRadius,
                          int shadowOffsetX, int shadowOffsetY) {
        setShadow(new Parameters(shadowColor, shadowRadius,
                shadowOffsetX, shadowOffsetY));
    }

    public void setShadow(Parameters parameters) {
        mParameters = parameters;
        // A radius of 0 or less leaves the paint null, which makes drawShadow skip even if an
        // older shadow bitmap remains.
        if (parameters.radius > 0) {
            mShadowPaint = new Paint();
            mShadowPaint.setColor(parameters.color);
            mShadowPaint.setFilterBitmap(true);
        } else {
            mShadowPaint = null;
        }
        mDirty = true;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mDirty = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDirty) {
            createShadow();
            mDirty = false;
        }
        drawShadow(canvas);
        super.draw(canvas);
    }

    private void createShadow() {
        if (mParameters != null && mParameters.radius > 0) {
            // An OUTER blur keeps only the glow outside the shape; extractAlpha returns an
            // alpha-only bitmap that may be larger than the source, and the offset puts it back so
            // the halo surrounds the drawable, tinted by mShadowPaint's color when drawn.
            final BlurMaskFilter blurMaskFilter = new BlurMaskFilter(mParameters.radius, BlurMaskFilter.Blur.OUTER);
            final Paint paint = new Paint();
            paint.setMaskFilter(blurMaskFilter);
            // A BitmapDrawable's own bitmap is used at its natural size; any other drawable is
            // rendered at the current bounds size into a temporary bitmap that is recycled after
            // extraction.
            if (getWrappedDrawable() instanceof BitmapDrawable) {
                mShadowImage = ((BitmapDrawable) getWrappedDrawable()).getBitmap().extractAlpha(paint, mDrawableOffsetXY);
            } else {
                final Bitmap bitmap = getBitmap(getWrappedDrawable(), getBounds().width(), getBounds().height());
                mShadowImage = bitmap.extractAlpha(paint, mDrawableOffsetXY);
                bitmap.recycle();
            }
        }
    }

    private void drawShadow(Canvas canvas) {
        if (mParameters == null || mShadowImage == null || mShadowPaint == null) return;
        canvas.drawBitmap(mShadowImage,
                mDrawableOffsetXY[0],
                mDrawableOffsetXY[1],
                mShadowPaint
        );

    }

    private static Bitmap getBitmap(Drawable sourceDrawable, int width, int height) {
        Bitmap useBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvasBlur = new Canvas(useBitmap);
        // This resets the wrapped drawable's bounds to start at 0,0 with the given size.
        sourceDrawable.setBounds(0, 0, canvasBlur.getWidth(), canvasBlur.getHeight());
        sourceDrawable.draw(canvasBlur);
        return useBitmap;
    }
}
