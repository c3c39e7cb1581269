package ru.valvonex.player.adapter.drm;

import android.content.Context;

import ru.valvonex.models.files.VideoUrl;
import ru.valvonex.models.format.BaseWidevine;
import ru.valvonex.models.format.HlsVcas;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.player.error.DrmError;

/**
 * The DRM initializer of a stream that the platform's player plays under a DRM (a Widevine file or
 * an HLS stream under a DRM); none for other streams. No such DRM can run on this host: its
 * initializer reports a DRM error.
 */
public final class DrmInitializerFactory {
    private DrmInitializerFactory() {
    }

    public static DrmInitializer getInitializerByType(Context context, int appVersion, int contentId, VideoUrl videoUrl,
                                                      String session, String deviceId) {
        final MediaFormat format = videoUrl == null ? null : MediaFormat.fromName(videoUrl.contentFormat);
        if (format instanceof BaseWidevine || format instanceof HlsVcas) {
            return url -> new DrmError(DrmError.TYPE_UNAVAILABLE, format.Name + " has no DRM on this device");
        }
        return null;
    }
}
