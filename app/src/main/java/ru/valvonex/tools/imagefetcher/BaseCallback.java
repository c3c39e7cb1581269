package ru.valvonex.tools.imagefetcher;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/** Gets a loaded image on the main thread. */
public abstract class BaseCallback {
    /**
     * @param bitmap    the image, null when it could not be loaded
     * @param fromCache whether it came from the memory cache
     */
    public abstract void onImageLoadingEnded(@Nullable Bitmap bitmap, String url, boolean fromCache);
}
