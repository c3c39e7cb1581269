/*
 * Fills a four-sided shape in one colour whose left edge, right edge or both slant by a fixed
 * pixel inset. The path is rebuilt whenever the bounds change, and PathDrawable.draw fills it with
 * the paint, so the shape exists only after bounds have been set.
 */
package ru.valvonex.tools.drawable;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Фигура с наклоном сбоку
 */
public class InclineDrawable extends PathDrawable {
    public static final int INCLINE_LEFT = 0;
    public static final int INCLINE_RIGHT = 1;
    public static final int INCLINE_BOTH = 2;

    @IntDef({INCLINE_LEFT, INCLINE_RIGHT, INCLINE_BOTH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface InclineSide {}

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One of the InclineSide values; any other value leaves the new path empty.
     */
    private final int mInclineSide;
    /**
     * Horizontal pixel inset that the slanted edge loses at one end.
     */
    private final int mInclinePadding;

    private Path mPath;

    public InclineDrawable(@ColorInt int color, int padding, @InclineSide int inclineSide) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mInclineSide = inclineSide;
        mInclinePadding = padding;
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        // Points use 0 for the left and top edges and bounds.right and bounds.bottom for the
        // others. Example with bounds 0,0,100,40 and padding 10: INCLINE_LEFT moves the top-left
        // corner to (10,0), INCLINE_RIGHT moves the bottom-right corner to (90,40), and
        // INCLINE_BOTH does both, giving a parallelogram. The contour is left open, and filling
        // closes it.
        mPath = new Path();
        switch (mInclineSide) {
            case INCLINE_LEFT:
                mPath.moveTo(mInclinePadding, 0);
                mPath.lineTo(bounds.right, 0);
                mPath.lineTo(bounds.right, bounds.bottom);
                mPath.lineTo(0, bounds.bottom);
                break;

            case INCLINE_RIGHT:
                mPath.moveTo(0, 0);
                mPath.lineTo(bounds.right, 0);
                mPath.lineTo(bounds.right - mInclinePadding, bounds.bottom);
                mPath.lineTo(0, bounds.bottom);
                break;

            case INCLINE_BOTH:
                mPath.moveTo(mInclinePadding, 0);
                mPath.lineTo(bounds.right, 0);
                mPath.lineTo(bounds.right - mInclinePadding, bounds.bottom);
                mPath.lineTo(0, bounds.bottom);
                break;
        }
    }

    @Override
    protected Paint getDrawablePaint() {
        return mPaint;
    }

    @Override
    protected Path getDrawablePath() {
        return mPath;
    }

    @Override
    protected void setDrawableColor(@ColorInt int color) {
        // Only the paint changes here; nothing here triggers a redraw.
        mPaint.setColor(color);
    }
}
