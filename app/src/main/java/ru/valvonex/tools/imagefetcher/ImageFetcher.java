/*
 * Loads images over HTTP and keeps them in a byte-limited memory cache. loadImage answers a cache
 * hit at once on the main thread with fromCache true. On a miss it hands the load to a worker that
 * first waits while the shared pause flag is set, then downloads and decodes, caches any decoded
 * bitmap and posts the result with fromCache false. setPaused changes that flag under the same
 * lock and wakes the waiting workers. Any failure reaches the callback as a null bitmap.
 */
package ru.valvonex.tools.imagefetcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.valvonex.logging.L;
import ru.valvonex.utils.ThreadUtils;

/**
 * Loads images over HTTP on background threads and keeps them in a memory cache. Loading waits
 * while the fetcher is paused (the lists pause it while they fling).
 */
public final class ImageFetcher {
    /**
     * 8 * 1024 * 1024 = 8,388,608 bytes, and sizeOf measures in bytes, so one 1000x1000 ARGB_8888
     * bitmap (4,000,000 bytes) takes about half the cache.
     */
    private static final int MEMORY_CACHE_BYTES = 8 * 1024 * 1024;
    private static final ImageFetcher INSTANCE = new ImageFetcher();

    private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizing each entry by its pixel bytes makes the LruCache limit a byte budget rather
            // than an entry count.
            return value.getByteCount();
        }
    };
    private final Object mPauseLock = new Object();
    private boolean mPaused;

    private ImageFetcher() {
    }

    public static ImageFetcher getInstance() {
        return INSTANCE;
    }

    public void setPaused(boolean paused) {
        synchronized (mPauseLock) {
            mPaused = paused;
            // Wakes every worker blocked in fetch so it rechecks the flag: after a resume it goes
            // on loading, after a pause it waits again.
            mPauseLock.notifyAll();
        }
    }

    public void loadImage(String url, BaseCallback callback) {
        final Bitmap cached = mMemoryCache.get(url);
        if (cached != null) {
            ThreadUtils.runOnUiThread(() -> callback.onImageLoadingEnded(cached, url, true));
            return;
        }
        ThreadUtils.getSlowUnboundWorkerPool().execute(() -> {
            final Bitmap bitmap = fetch(url);
            if (bitmap != null) {
                // Only decoded bitmaps are cached, so a failed URL is fetched again on its next
                // request.
                mMemoryCache.put(url, bitmap);
            }
            ThreadUtils.runOnUiThread(() -> callback.onImageLoadingEnded(bitmap, url, false));
        });
    }

    private Bitmap fetch(String url) {
        try {
            synchronized (mPauseLock) {
                // The loop rechecks the flag after each wakeup, so a spurious wakeup, or a pause
                // set again before the worker runs, sends it back to waiting.
                while (mPaused) {
                    mPauseLock.wait();
                }
            }
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Connection, decode and interrupted-wait errors all end up here: they are logged and
            // the callback gets null.
            L.e(e);
            return null;
        }
    }
}
