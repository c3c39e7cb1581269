/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.audio;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

/** The audio renderer: it reports being enabled; it plays no sound. */
public class MediaCodecAudioRenderer extends BaseRenderer {
    private final AudioRendererEventListener eventListener;

    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys,
                                   Handler eventHandler, AudioRendererEventListener eventListener) {
        super(eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    protected void onStarted() {
        if (eventListener != null) report(() -> eventListener.onAudioEnabled(new DecoderCounters()));
    }
}
