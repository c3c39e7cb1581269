/*
 * Combines ExoPlayer's player, DRM session, media source, video renderer, audio renderer and
 * bandwidth meter listener interfaces into one type, so that a single object such as
 * ExoPlayerInnerListener can be registered for all of them.
 */
package ru.valvonex.player.adapter;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

interface ExoPlayerListener extends Player.EventListener,
        DefaultDrmSessionEventListener,
        MediaSourceEventListener,
        VideoRendererEventListener,
        AudioRendererEventListener,
        BandwidthMeter.EventListener {

}
