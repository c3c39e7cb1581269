/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.upstream.cache;

/** Decides what a cache drops. */
public interface CacheEvictor {
}
