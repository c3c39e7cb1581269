/*
 * Draws its text on a single line and, when the text would run past the right edge of the clip
 * area, cuts it to fit and appends an ellipsis. drawBackground records the canvas clip's left and
 * right edges, getSize reports their distance, and draw measures against the recorded right edge.
 * Both edges stay 0 until drawBackground has run.
 */
package ru.valvonex.tools.string;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

public class TruncatedLineSpan extends ReplacementSpan implements LineBackgroundSpan {

    private int layoutLeft = 0;
    private int layoutRight = 0;

    @Override
    public void drawBackground(Canvas c, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int
            end, int lineNumber) {
        Rect r = new Rect();
        c.getClipBounds(r);

        layoutLeft = r.left;
        layoutRight = r.right;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return layoutRight - layoutLeft;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        final int orderedOff = (int) Math.ceil(paint.measureText(text, start, end));

        // Text is drawn whole only when its rounded-up width ends strictly before the right edge.
        if (x + orderedOff < layoutRight) {
            canvas.drawText(text, start, end, x, y, paint);
        } else {
            final String ellipsis = "\u2026";

            final float offsetForEllipsis = paint.measureText(ellipsis);
            // The text gets the room from x to the edge minus the ellipsis width: with the edge at
            // 300, x at 20 and an ellipsis 12 wide, that leaves 268 px, and breakText counts how
            // many characters from start fit into it.
            final int count = paint.breakText(text, start, end, true, layoutRight - x - offsetForEllipsis, null);

            canvas.drawText(text, start, start + count, x, y, paint);
            // The ellipsis is placed right after the measured width of the kept characters.
            canvas.drawText(ellipsis, x + paint.measureText(text, start, start + count), y, paint);
        }
    }
}
