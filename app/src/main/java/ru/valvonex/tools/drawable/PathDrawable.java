/*
 * Base class for drawables made of one filled path: draw gets the path and paint from the subclass
 * and paints the path on the canvas. Alpha and colour filters are ignored, and the opacity is
 * always reported as translucent.
 */
package ru.valvonex.tools.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

abstract class PathDrawable extends Drawable {
    /**
     * As a colour int, 0 is fully transparent.
     */
    protected static final int DEFAULT_COLOR = 0;

    @Override
    public void draw(@NonNull Canvas canvas) {
        // In InclineDrawable the path exists only after onBoundsChange has run.
        canvas.drawPath(getDrawablePath(), getDrawablePaint());
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    protected abstract Paint getDrawablePaint();

    protected abstract Path getDrawablePath();

    protected abstract void setDrawableColor(@ColorInt int color);
}
