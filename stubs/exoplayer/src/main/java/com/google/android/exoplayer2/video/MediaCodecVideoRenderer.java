/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.video;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

/** The video renderer: it reports being enabled and the stream's video size; it draws nothing. */
public class MediaCodecVideoRenderer extends BaseRenderer {
    private final VideoRendererEventListener eventListener;

    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys,
                                   Handler eventHandler, VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        super(eventHandler);
        this.eventListener = eventListener;
    }

    /** Whether the codec must be set up again when the surface changes. */
    protected boolean codecNeedsSetOutputSurfaceWorkaround(String name) {
        return false;
    }

    @Override
    protected void onStarted() {
        if (eventListener != null) report(() -> eventListener.onVideoEnabled(new DecoderCounters()));
    }

    @Override
    protected void onVideoSize(int width, int height) {
        if (eventListener != null && width > 0 && height > 0) report(() -> eventListener.onVideoSizeChanged(width, height, 0, 1f));
    }
}
