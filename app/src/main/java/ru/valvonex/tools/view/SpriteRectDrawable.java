package ru.valvonex.tools.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.valvonex.utils.Assert;
import ru.valvonex.utils.BitmapUtils;

/**
 * Развертка спрайта + заранее посчитанная битмапа
 */
public final class SpriteRectDrawable extends Drawable {

    /**
     * The source is split into 10 horizontal strips, and each position maps to strip position / 10
     * and row position % 10 inside it.
     */
    private static final int BITMAP_CROP_COUNT = 10;
    private static final int PREVIEW_COUNT = 100;

    private final Bitmap mSourceBitmap; // Исходная картинка со спрайтом
    private final Bitmap mBitmapSourceArray[]; // Обрезанная картинка из mSourceBitmap чтобы отрисовывать спрайт (только минимально нужный кусок)
    private final Rect[] mRectArray;  // массив прямоугольников которые содержат информациюю о том какую часть спрайта рисовать на экране с помощью canvas.drawBitmap
    private final int mImageBitmapWidth; // Ширина обрезанной спрайт картинки
    private final int mImageBitmapHeight; // Высота обрезанной спрайт картинки
    private final int mImageRectHeight; // Высота отдельного спрайта на обрезанной картинке
    private final Paint mBitmapPaint;
    private int mPosition; // Номер анимации которую нужно отображать от 0 до PREVIEW_COUNT - 1

    public SpriteRectDrawable(final Bitmap bitmap, final int spritesCount) {
        Assert.assertNotNull("Sprite can not work with null source bitmap", bitmap);

        mSourceBitmap = bitmap;
        mBitmapSourceArray = new Bitmap[BITMAP_CROP_COUNT];
        mRectArray = new Rect[PREVIEW_COUNT];

        // Example: a source 2000 px tall gives strips 200 px tall.
        mImageBitmapHeight = bitmap.getHeight() / BITMAP_CROP_COUNT;  // Делим исходную картинку на 10 частей
        // spritesCount must be non-zero. With spritesCount 100 and height 2000 each frame is 20
        // px, so a strip holds exactly 10 frames.
        mImageRectHeight = bitmap.getHeight() / spritesCount; // В скольки спрайтах рисуем требуемые 100 анимаций
        mImageBitmapWidth = bitmap.getWidth();

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);
    }

    /**
     * position must be 0..99; anything else indexes outside the arrays. Example: 37 selects strip
     * 3, row 7, and a rect top of 7 * mImageRectHeight.
     */
    public void setPosition(final int position) {
        mPosition = position;

        //Вычисляем массив прямоуголников
        final int rectPosition = getRectPosition(position);
        // Rows sit at the same offset in every strip, so only indices 0..9 of mRectArray are
        // filled and shared.
        if (mRectArray[rectPosition] == null) {
            final int top = rectPosition * mImageRectHeight;
            mRectArray[rectPosition] = new Rect(0, top, mImageBitmapWidth, mImageRectHeight + top);
        }

        //Вычисляем массив битмап спрайтов
        final int bitmapPosition = getBitmapSourcePosition(position);
        if (mBitmapSourceArray[bitmapPosition] == null) {
            try {
                final int top = bitmapPosition * mImageBitmapHeight;
                mBitmapSourceArray[bitmapPosition] = BitmapUtils.cropBitmap(mSourceBitmap, 0, top, mImageBitmapWidth, mImageBitmapHeight);
            } catch (OutOfMemoryError exc) {
                Assert.fail(exc);
            }
        }
    }

    private static int getRectPosition(int position) {
        return position % BITMAP_CROP_COUNT;
    }

    private static int getBitmapSourcePosition(int position) {
        return position / BITMAP_CROP_COUNT;
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        // Nothing is drawn until setPosition has prepared both the strip and the rect for this
        // position.
        if (mPosition >= 0 && mPosition < mRectArray.length) {
            final Bitmap bitmap = mBitmapSourceArray[getBitmapSourcePosition(mPosition)];
            final Rect rect = mRectArray[getRectPosition(mPosition)];

            if (bitmap != null && rect != null) {
                // The frame is scaled to fill the drawable bounds.
                canvas.drawBitmap(bitmap, rect, getBounds(), mBitmapPaint);
            }
        }
    }

    @Override
    public void setAlpha(final int alpha) {
        // pass
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // pass
    }

    @Override
    public int getOpacity() {
        // Reported as opaque; alpha and color filter are ignored.
        return PixelFormat.OPAQUE;
    }
}
