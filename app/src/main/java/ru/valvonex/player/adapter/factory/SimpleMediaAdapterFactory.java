/*
 * Factory for formats handled by the platform MediaPlayer or a remote cast device: MP4,
 * BaseWidevine formats and HlsVcas. MP4 goes to the remote provider when a device is connected,
 * otherwise to a local MediaPlayerAdapter. isUhdEnabled returns false, so BaseMediaAdapterFactory
 * rejects every UHD format before either inner method runs.
 */
package ru.valvonex.player.adapter.factory;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import java.util.Map;

import ru.valvonex.framework.media.exoplayer.LimitedBandwidthMeter;
import ru.valvonex.models.files.VideoUrl;
import ru.valvonex.models.format.BaseWidevine;
import ru.valvonex.models.format.HlsVcas;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.format.Mp4;
import ru.valvonex.player.adapter.MediaAdapter;
import ru.valvonex.player.adapter.MediaPlayerAdapter;
import ru.valvonex.player.adapter.RemotePlayerAdapterProvider;
import ru.valvonex.player.adapter.drm.DrmInitializer;
import ru.valvonex.player.cast.RemoteDevice;
import ru.valvonex.player.cast.RemoteDeviceController;

public class SimpleMediaAdapterFactory extends BaseMediaAdapterFactory {
    /**
     * Given by the caller; Widevine formats are accepted by both inner methods only when it is
     * true.
     */
    private final boolean mIsWidevineSupported;
    private final RemotePlayerAdapterProvider mRemoteAdapterProvider;
    private final RemoteDeviceController mRemoteDeviceController;

    public SimpleMediaAdapterFactory(boolean isWidevineSupported,
                                     @Nullable RemotePlayerAdapterProvider remoteAdapterProvider,
                                     @Nullable RemoteDeviceController remoteDeviceController) {
        mRemoteAdapterProvider = remoteAdapterProvider;
        mIsWidevineSupported = isWidevineSupported;
        mRemoteDeviceController = remoteDeviceController;
    }

    @Override
    protected boolean isUhdEnabled() {
        return false;
    }

    @Override
    protected boolean hasAdapterInner(MediaFormat format) {
        if (format instanceof HlsVcas) {
            return true;
        }

        if (format instanceof Mp4) {
            return true;
        }

        // Besides the flag, Widevine formats are reported playable only on API 22 and lower.
        if (format instanceof BaseWidevine) {
            return mIsWidevineSupported && Build.VERSION.SDK_INT <= 22;
        }

        return false;
    }

    @Nullable
    @Override
    protected MediaAdapter getAdapterInner(Context context, MediaFormat format, VideoUrl videoUrl,
                                           DrmInitializer drmInitializer, Map<String, String> adaptiveVideos,
                                           LimitedBandwidthMeter bandwidthMeter, int fallbackStreamType) {

        if (format instanceof HlsVcas) {
            return null;
        }

        if (format instanceof Mp4) {
            final RemoteDevice connectedDevice;
            // A remote adapter is possible only when both the controller and the provider were
            // supplied and a device is connected; otherwise playback stays local.
            if (mRemoteDeviceController != null && mRemoteAdapterProvider != null) {
                connectedDevice = mRemoteDeviceController.getConnectedDevice();
            } else {
                connectedDevice = null;
            }

            if (connectedDevice != null) {
                return mRemoteAdapterProvider.getAdapter(context, connectedDevice);
            } else {
                return new MediaPlayerAdapter(context, drmInitializer);
            }
        }

        // Only the flag is checked here, with no API level check.
        if (format instanceof BaseWidevine && mIsWidevineSupported) {
            return new MediaPlayerAdapter(context, drmInitializer);
        }

        return null;
    }
}
