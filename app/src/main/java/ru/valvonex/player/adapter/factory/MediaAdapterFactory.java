/*
 * Contract shared by the adapter factories: hasAdapter tells whether a format can be played at
 * all, and getAdapter builds a MediaAdapter for a video URL or returns null when none fits.
 */
package ru.valvonex.player.adapter.factory;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import ru.valvonex.framework.media.exoplayer.LimitedBandwidthMeter;
import ru.valvonex.models.files.VideoUrl;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.player.adapter.MediaAdapter;
import ru.valvonex.player.adapter.drm.DrmInitializer;

public interface MediaAdapterFactory {
    boolean hasAdapter(@NonNull MediaFormat contentFormat);

    @Nullable
    MediaAdapter getAdapter(Context context, @Nullable VideoUrl videoUrl,
                            DrmInitializer drmInitializer, Map<String, String> adaptiveVideos,
                            LimitedBandwidthMeter bandwidthMeter, int fallbackStreamType);
}
