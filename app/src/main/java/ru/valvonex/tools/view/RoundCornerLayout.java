package ru.valvonex.tools.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ru.valvonex.tools.R;

/**
 * A layout that clips its children to rounded corners.
 */
public final class RoundCornerLayout extends FrameLayout {
    static final int NO_RESOURCES_ID = -1;
    private Paint mPaint;
    private Path mClipPath;
    private int mRadius;

    public RoundCornerLayout(Context context) {
        super(context);
        init(context, null);
    }


    public RoundCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * Without attributes the radius stays 0, which gives square corners. iviRadius may be a dimen
     * resource reference or a literal dimension, so the resource id is tried first.
     */
    public void init(Context context, AttributeSet attributeSet) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);

        if (attributeSet != null) {
            final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.RoundCornerLayout);
            try {
                //try get integer resource id or get dimension for radius;
                final int id = a.getResourceId(R.styleable.RoundCornerLayout_iviRadius, NO_RESOURCES_ID);
                if (id == NO_RESOURCES_ID) {
                    mRadius = a.getDimensionPixelSize(R.styleable.RoundCornerLayout_iviRadius, 0);
                } else {
                    mRadius = getResources().getDimensionPixelSize(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // The color fills the rounded shape behind the children (dispatchDraw) in place of the
        // view's own background, which stays unchanged.
        mPaint.setColor(color);
        postInvalidate();
    }

    private void calculateLayout() {
        mClipPath = new Path();
        // The path covers the measured size and uses the same radius for the x and y corners.
        mClipPath.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()),
                mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The path is rebuilt only when the bounds changed.
        if (changed) {
            calculateLayout();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is set before children draw, so every child is cut to the rounded rectangle,
        // drawn over the background color. The path comes from layout, which runs before drawing.
        canvas.clipPath(mClipPath);
        canvas.drawPath(mClipPath, mPaint);
        super.dispatchDraw(canvas);
    }
}
