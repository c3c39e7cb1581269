/*
 * Template for the adapter factories: the public hasAdapter and getAdapter first reject UHD
 * formats when the subclass reports UHD disabled. Only then do they delegate to the subclass's
 * hasAdapterInner and getAdapterInner. getAdapter also turns the URL's content format name into a
 * MediaFormat before delegating.
 */
package ru.valvonex.player.adapter.factory;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Map;

import ru.valvonex.framework.media.exoplayer.LimitedBandwidthMeter;
import ru.valvonex.models.files.VideoUrl;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.player.adapter.MediaAdapter;
import ru.valvonex.player.adapter.drm.DrmInitializer;

public abstract class BaseMediaAdapterFactory implements MediaAdapterFactory {

    protected abstract boolean isUhdEnabled();

    /**
     * True means the format must be rejected: it is UHD and this factory does not allow UHD.
     */
    private boolean filterUhd(MediaFormat format) {
        return format.isUhd() && !isUhdEnabled();
    }

    // Проверяет не только поддержку формата, но и версию АПИ и прочее
    protected abstract boolean hasAdapterInner(MediaFormat format);

    @Override
    public boolean hasAdapter(MediaFormat contentFormat) {
        return !filterUhd(contentFormat) && hasAdapterInner(contentFormat);
    }

    protected abstract MediaAdapter getAdapterInner(Context context, MediaFormat format, VideoUrl videoUrl,
                                                    DrmInitializer drmInitializer, Map<String, String> adaptiveVideos,
                                                    LimitedBandwidthMeter bandwidthMeter, int fallbackStreamType);

    @Nullable
    @Override
    public final MediaAdapter getAdapter(Context context, @Nullable VideoUrl videoUrl,
                                         DrmInitializer drmInitializer, Map<String, String> adaptiveVideos,
                                         LimitedBandwidthMeter bandwidthMeter, int fallbackStreamType) {
        MediaAdapter adapter = null;
        // A null URL or an empty content format name gives null without calling the subclass.
        if (videoUrl != null && !TextUtils.isEmpty(videoUrl.contentFormat)) {
            MediaFormat format = MediaFormat.fromName(videoUrl.contentFormat);
            // A UHD format on a factory with UHD disabled also gives null.
            if (!filterUhd(format)) {
                adapter = getAdapterInner(context, format, videoUrl,
                        drmInitializer, adaptiveVideos, bandwidthMeter, fallbackStreamType);
            }
        }
        return adapter;
    }

}
