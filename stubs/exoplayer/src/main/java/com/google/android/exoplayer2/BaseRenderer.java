/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2;

import android.os.Handler;

/** A renderer that decodes nothing: it keeps the surface it is given and reports to its listener on its handler. */
public abstract class BaseRenderer implements Renderer, RendererCapabilities {
    protected final Handler eventHandler;
    private volatile Object surface;

    protected BaseRenderer(Handler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public RendererCapabilities getCapabilities() {
        return this;
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException {
        return ADAPTIVE_NOT_SEAMLESS;
    }

    void handleMessage(int type, Object payload) {
        if (type == C.MSG_SET_SURFACE) surface = payload;
    }

    /** Posts a report to the listener's handler (none: dropped). */
    protected void report(Runnable report) {
        if (eventHandler != null) eventHandler.post(report);
    }

    /** The player's stream started: the renderer is enabled. */
    protected abstract void onStarted();

    /** The video size of the stream (0x0 unknown). */
    protected void onVideoSize(int width, int height) {
    }
}
