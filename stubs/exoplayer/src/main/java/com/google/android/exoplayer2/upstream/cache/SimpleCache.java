/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/**
 * The disk cache in a folder. It keeps nothing here: the stand-in player reads no more of a stream
 * than its header, so reads go to the stream's source each time.
 */
public final class SimpleCache implements Cache {
    private final File cacheDir;
    private final CacheEvictor evictor;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
    }

    @Override
    public void release() {
    }
}
