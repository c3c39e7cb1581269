/*
 * Holds the poster bitmap for the most recently requested URL. loadPoster records the new URL,
 * drops the old bitmap and asks ImageFetcher for the image. The fetch callback, which may arrive
 * on another thread, keeps the result only if its URL is still the current one. It then calls the
 * listener outside the lock. The URL and bitmap are read and written together under mLock.
 */
package ru.valvonex.tools;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import ru.valvonex.tools.imagefetcher.BaseCallback;
import ru.valvonex.tools.imagefetcher.ImageFetcher;

public class PosterHolder {
    public interface OnPosterChangedListener {
        void onPosterChanged();
    }

    private volatile Bitmap mPosterBitmap;
    private volatile String mPosterUrlString;
    private volatile OnPosterChangedListener mPosterChangedListener;

    private final Object mLock = new Object();

    public PosterHolder() {
    }

    public Bitmap getPosterBitmap() {
        return mPosterBitmap;
    }

    public void setPosterChangedListener(OnPosterChangedListener posterChangedListener) {
        mPosterChangedListener = posterChangedListener;
    }

    public boolean loadPoster(String posterUrlString) {
        boolean urlChanged;
        synchronized (mLock) {
            // Asking again for the same URL, including null twice, changes nothing and returns
            // false.
            if (!TextUtils.equals(posterUrlString, mPosterUrlString)) {
                mPosterBitmap = null;
                mPosterUrlString = posterUrlString;
                urlChanged = true;
            } else {
                urlChanged = false;
            }
        }

        // A null or empty URL clears the bitmap but starts no fetch and triggers no listener call.
        if (urlChanged && !TextUtils.isEmpty(posterUrlString)) {
            ImageFetcher.getInstance().loadImage(posterUrlString, new BaseCallback() {
                @Override
                public void onImageLoadingEnded(@Nullable Bitmap bitmap, String url, boolean fromCache) {
                    boolean bitmapChanged;
                    synchronized (mLock) {
                        // If a newer loadPoster call replaced the URL, this result is stale and is
                        // dropped.
                        if (TextUtils.equals(posterUrlString, mPosterUrlString)) {
                            // The listener is told when a bitmap arrives, or when a null result
                            // lands while no bitmap is held.
                            bitmapChanged = (bitmap != null || mPosterBitmap == null);
                            mPosterBitmap = bitmap;
                        } else {
                            bitmapChanged = false;
                        }
                    }

                    if (bitmapChanged) {
                        // The volatile field is read once, so a concurrent clear cannot turn the
                        // null check into a null call.
                        final OnPosterChangedListener listener = mPosterChangedListener;
                        if (listener != null) {
                            listener.onPosterChanged();
                        }
                    }
                }
            });
        }

        // The return value is true only when the URL differed from the one held before.
        return urlChanged;
    }
}
