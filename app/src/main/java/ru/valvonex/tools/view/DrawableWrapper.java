/*
 * Drawable that draws another drawable unchanged and then outlines it with a two-pixel rectangle
 * in a chosen colour, red by default. The left and top sides sit at padding from the canvas
 * origin, while the right and bottom sides sit at padding inside the wrapped bounds' right and
 * bottom. Bounds go to both the wrapper and the wrapped drawable, and state, alpha, colour filter,
 * sizes, opacity and padding all go to the wrapped drawable, so the outline itself is never faded
 * or filtered by them.
 */
package ru.valvonex.tools.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

@SuppressWarnings({"NullableProblems", "unused"})
public class DrawableWrapper extends Drawable {

    private final Drawable mDrawable;
    private final Paint mPaint;
    // The outline's inset from the edges, used directly as canvas coordinates.
    private float mPadding = 0;

    public DrawableWrapper(Drawable drawable, int color, float padding) {
        mDrawable = drawable;
        mPaint = new Paint();
        mPaint.setColor(color);
        mPadding = padding;
    }

    // Red outline with no inset.
    public DrawableWrapper(Drawable drawable) {
        this(drawable, Color.RED, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // рисуем нужный drawable
        mDrawable.draw(canvas);

        // Right and bottom come from the wrapped drawable's bounds, which setBounds keeps equal to
        // the wrapper's.
        Rect bounds = mDrawable.getBounds();
        int xEnd = bounds.right;
        int yEnd = bounds.bottom;

        // рисуем прямоугольник
        canvas.drawLine(mPadding, mPadding, xEnd - mPadding, mPadding, mPaint);
        // Each side is a pair of adjacent hairlines, giving a 2 px border; with right 100, bottom
        // 50 and padding 4, the top lines are at y 4 and 5, the right at x 95 and 94, and the
        // bottom at y 45 and 44.
        canvas.drawLine(mPadding, mPadding + 1, xEnd - mPadding, mPadding + 1, mPaint);
        canvas.drawLine(xEnd - 1 - mPadding, mPadding, xEnd - 1 - mPadding, yEnd - mPadding, mPaint);
        canvas.drawLine(xEnd - 1 - mPadding - 1, mPadding, xEnd - 1 - mPadding - 1, yEnd - mPadding, mPaint);
        canvas.drawLine(mPadding, mPadding, mPadding, yEnd - mPadding, mPaint);
        canvas.drawLine(mPadding + 1, mPadding, mPadding + 1, yEnd - mPadding, mPaint);
        canvas.drawLine(mPadding, yEnd - 1 - mPadding, xEnd - mPadding, yEnd - 1 - mPadding, mPaint);
        canvas.drawLine(mPadding, yEnd - 1 - mPadding - 1, xEnd - mPadding, yEnd - 1 - mPadding - 1, mPaint);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // Keeping the wrapped drawable's bounds in step lets the image and the outline use the
        // same rect.
        mDrawable.setBounds(left, top, right, bottom);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        // Changing configurations are stored only on the wrapped drawable, and the getter reads
        // them back from there.
        mDrawable.setChangingConfigurations(configs);
    }

    @Override
    public int getChangingConfigurations() {
        return mDrawable.getChangingConfigurations();
    }

    @Override
    public void setDither(boolean dither) {
        mDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        mDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha reaches only the wrapped drawable; mPaint keeps its own colour, so the outline is
        // unchanged.
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }

    @Override
    public boolean isStateful() {
        return mDrawable.isStateful();
    }

    @Override
    public boolean setState(int[] stateSet) {
        return mDrawable.setState(stateSet);
    }

    @Override
    public int[] getState() {
        return mDrawable.getState();
    }

    @Override
    public Drawable getCurrent() {
        // Returns the wrapped drawable's current drawable, not this wrapper, so a caller drawing
        // the result gets no outline.
        return mDrawable.getCurrent();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The non-short-circuit | updates both the wrapper and the wrapped drawable, and returns
        // true if either changed.
        return super.setVisible(visible, restart) | mDrawable.setVisible(visible, restart);
    }

    @Override
    public int getOpacity() {
        // Opacity ignores the outline and reports the wrapped drawable's alone.
        return mDrawable.getOpacity();
    }

    @Override
    public Region getTransparentRegion() {
        return mDrawable.getTransparentRegion();
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return mDrawable.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return mDrawable.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        // The reported padding is the wrapped drawable's; the outline inset is not added to it.
        return mDrawable.getPadding(padding);
    }

    public Drawable getWrappedDrawable() {
        return mDrawable;
    }
}
