/*
 * Video renderer identical to the library's MediaCodecVideoRenderer, except that it reports every
 * decoder as needing the set-output-surface workaround. This makes the renderer release and
 * re-create the codec when the output surface changes, instead of switching the surface on a live
 * codec.
 */
package ru.valvonex.player.adapter;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class CustomMediaCodecVideoRenderer extends MediaCodecVideoRenderer {
    /**
     * Passes every argument through unchanged; the subclass only alters the workaround check.
     */
    public CustomMediaCodecVideoRenderer(final Context context, final MediaCodecSelector mediaCodecSelector, final long allowedJoiningTimeMs, @Nullable final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, final boolean playClearSamplesWithoutKeys, @Nullable final Handler eventHandler, @Nullable final VideoRendererEventListener eventListener, final int maxDroppedFrameCountToNotify) {
        super(context, mediaCodecSelector, allowedJoiningTimeMs, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }

    // Forces the set-output-surface workaround for every codec
    @Override
    protected boolean codecNeedsSetOutputSurfaceWorkaround(final String name) {
        return true;
    }
}
