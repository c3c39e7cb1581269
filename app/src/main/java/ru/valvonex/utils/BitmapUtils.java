package ru.valvonex.utils;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/** Bitmap helpers of the blur and the sprites. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** The bitmap when it has the given size, else null. */
    public static Bitmap getIfSizesMatch(Bitmap bitmap, int width, int height) {
        return bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height ? bitmap : null;
    }

    /** Blurs the bitmap in place: the input allocation holds it, the output one gets the blur. */
    public static void blurRsInPlace(Bitmap bitmap, RenderScript rs, Allocation input, Allocation output, int radius) {
        final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setRadius(radius);
        blur.setInput(input);
        blur.forEach(output);
        output.copyTo(bitmap);
        blur.destroy();
    }

    public static Bitmap cropBitmap(Bitmap bitmap, int left, int top, int width, int height) {
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
