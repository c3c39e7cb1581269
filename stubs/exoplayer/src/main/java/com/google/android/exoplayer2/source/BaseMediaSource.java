/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import java.io.IOException;

import standin.media.MediaEngine;

/** A source at an address, which the player opens on the media engine. */
public abstract class BaseMediaSource implements MediaSource {
    protected final Uri uri;
    private Handler eventHandler;
    private MediaSourceEventListener eventListener;

    protected BaseMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        this.eventHandler = handler;
        this.eventListener = eventListener;
    }

    /** Opens the stream on the engine at startMs (blocking: it reads what it needs first). */
    public abstract void open(MediaEngine engine, int startMs) throws IOException;
}
