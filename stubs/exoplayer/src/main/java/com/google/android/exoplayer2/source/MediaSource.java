/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source;

import android.os.Handler;

/** A stream the player plays. */
public interface MediaSource {
    /** Names a period of the media. */
    final class MediaPeriodId {
    }

    void addEventListener(Handler handler, MediaSourceEventListener eventListener);
}
