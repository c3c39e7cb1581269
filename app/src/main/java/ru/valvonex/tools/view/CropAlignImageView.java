/*
 * Image view that scales its image to fill the padded height exactly and, when the scaled width
 * then overflows, pins either its left or its right edge so the other side is cut off. The
 * alignment comes from the iviImageAlign attribute, defaulting to LEFT_TOP, and the scale type is
 * set to MATRIX so the computed matrix is used. The matrix is recomputed after every layout and
 * every setImageBitmap.
 */
package ru.valvonex.tools.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.valvonex.tools.R;

/**
 * Вьюха, которая обрезает лишнее у изображений, которые не могут поместиться во View
 */
public final class CropAlignImageView extends AppCompatImageView {

    @IntDef({ImageAlign.LEFT_TOP, ImageAlign.RIGHT_TOP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageAlign {
        int LEFT_TOP = 0;
        int RIGHT_TOP = 1;
    }

    private static final int DEFAULT_ALIGN = ImageAlign.LEFT_TOP;

    @ImageAlign
    private int mImageAlign = DEFAULT_ALIGN;

    public CropAlignImageView(final Context context) {
        super(context);
        init(context, null);
    }

    public CropAlignImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CropAlignImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The matrix is recomputed here because the view's final size is only known after layout.
        calculateMatrix();
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        calculateMatrix();
    }

    protected void init(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropAlignImageView);
            try {
                // A value that can't be read is printed and the default is kept; recycle runs
                // either way.
                mImageAlign = a.getInt(R.styleable.CropAlignImageView_iviImageAlign, DEFAULT_ALIGN);
            } catch (final Exception ex) {
                ex.printStackTrace();
            } finally {
                a.recycle();
            }
        }
        // setImageMatrix only takes effect in MATRIX mode.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    private void calculateMatrix() {
        final Drawable d = getDrawable();
        // With no drawable yet, for example at the first layout, there is nothing to position.
        if (d == null) {
            return;
        }

        final Matrix m = getImageMatrix();

        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        final int intrinsicWidth = d.getIntrinsicWidth();
        final int intrinsicHeight = d.getIntrinsicHeight();

        // The scale is chosen from the height alone: a 100x50 image in a 300x200 view scales by 4
        // to 400x200.
        final float scale = viewHeight / (float) intrinsicHeight;

        int x = 0;
        final int y = 0;

        final float scaledImageWidth = intrinsicWidth * scale;
        // A width that fits or falls short leaves x at 0, so narrower images sit at the left
        // whatever the alignment.
        if (scaledImageWidth > viewWidth) {
            switch (mImageAlign) {
                case ImageAlign.LEFT_TOP:
                    x = 0;
                    break;
                case ImageAlign.RIGHT_TOP:
                    // A negative shift moves the image left until its right edge meets the view's:
                    // 400 wide in 300 gives x = -100.
                    x = viewWidth - (int) scaledImageWidth;
                    break;
                default:
                    x = 0;
                    break;
            }
        }

        // setScale replaces the previous transform, so repeated calls don't accumulate.
        m.setScale(scale, scale);
        m.postTranslate(x, y);
        setImageMatrix(m);
    }
}
