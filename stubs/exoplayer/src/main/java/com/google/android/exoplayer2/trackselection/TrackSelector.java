/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.trackselection;

/** Chooses the tracks a player's renderers play. */
public abstract class TrackSelector {
}
