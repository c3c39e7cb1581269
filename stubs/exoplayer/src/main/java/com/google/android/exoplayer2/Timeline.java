/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2;

/** The structure of the media that plays (not reported here). */
public abstract class Timeline {
}
