/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2;

/** Decides how much media is buffered (nothing is buffered here). */
public interface LoadControl {
}
