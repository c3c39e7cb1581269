/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.upstream.cache;

/** Reads through a cache. */
public final class CacheDataSource {
    /** Hears what the cache served. */
    public interface EventListener {
        void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);
    }

    private CacheDataSource() {
    }
}
