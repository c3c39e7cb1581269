/*
 * Selects an ExoPlayerAdapter for MP4, HLS and DASH formats when ExoPlayer is allowed for the
 * format, and otherwise hands the decision to the wrapped base factory. useExoPlayer decides
 * whether ExoPlayer may be used. It weighs the static MEDIA_PLAYER_PREFERED flag, the
 * default-player setting, UHD support and a per-format PreferredPlayer. That PreferredPlayer comes
 * from the providers map, keyed by the exact format class. For MP4 the base factory is asked first
 * so that a remote adapter can take over. Adapters chosen after that step are passed through the
 * format's provider when one is registered.
 */
package ru.valvonex.player.adapter.factory;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import java.util.Map;

import ru.valvonex.framework.media.exoplayer.LimitedBandwidthMeter;
import ru.valvonex.models.files.VideoUrl;
import ru.valvonex.models.format.Dash;
import ru.valvonex.models.format.DashAdaptive;
import ru.valvonex.models.format.DashHevc;
import ru.valvonex.models.format.DashHevcDd;
import ru.valvonex.models.format.DashPlayready;
import ru.valvonex.models.format.DashWidevine;
import ru.valvonex.models.format.DashWidevineAdaptive;
import ru.valvonex.models.format.Hls;
import ru.valvonex.models.format.HlsAes;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.format.Mp4;
import ru.valvonex.player.adapter.ExoPlayerAdapter;
import ru.valvonex.player.adapter.MediaAdapter;
import ru.valvonex.player.adapter.drm.DrmInitializer;
import ru.valvonex.utils.Assert;

/**
 * Фабрика, поддерживающая дополнительные {@link MediaFormat}.
 * Если данный формат не поддерживается, то выбор адаптера передаётся {@link BaseMediaAdapterFactory},
 * которой передаётся ссылка на фабрику в конструкторе.
 */
public class AdvancedMediaAdapterFactory extends BaseMediaAdapterFactory {
    /**
     * Returned by isUhdEnabled, so BaseMediaAdapterFactory rejects every UHD format when this is
     * false; useExoPlayer also uses it alone to decide ExoPlayer use for UHD formats.
     */
    private final boolean mIsUhdEnabled;
    private final BaseMediaAdapterFactory mBaseFactory;
    private final boolean mIsExoPlayerEnabled;
    /**
     * Looked up with format.getClass(), so a provider applies only to that exact class and not to
     * its subclasses.
     */
    private final Map<Class<? extends MediaFormat>, PreferredPlayerProvider> mPreferredPlayerProviders;
    /**
     * Static, so one value is shared by every instance; when true, useExoPlayer returns false for
     * MP4 content, just as when mIsDefaultMediaPlayer is set.
     */
    public static boolean MEDIA_PLAYER_PREFERED;
    private final boolean mApplyTunneling;
    private final boolean mIsDefaultMediaPlayer;


    public AdvancedMediaAdapterFactory(boolean isUhdEnabled, boolean isExoPlayerEnabled, boolean isDefaultMediaPlayer, boolean applyTunneling,
                                       Map<Class<? extends MediaFormat>, PreferredPlayerProvider> preferredPlayerProviders,
                                       BaseMediaAdapterFactory baseFactory) {
        Assert.assertNotNull(preferredPlayerProviders);
        Assert.assertNotNull(baseFactory);
        mIsUhdEnabled = isUhdEnabled;
        mIsExoPlayerEnabled = isExoPlayerEnabled;
        mPreferredPlayerProviders = preferredPlayerProviders;
        mBaseFactory = baseFactory;
        mIsDefaultMediaPlayer = isDefaultMediaPlayer;
        mApplyTunneling = applyTunneling;
    }

    @Nullable
    private PreferredPlayer getPreferredPlayer(MediaFormat format) {
        Assert.assertNotNull(format);
        PreferredPlayer preferredPlayer = null;
        final PreferredPlayerProvider playerProvider = mPreferredPlayerProviders.get(format.getClass());
        if (playerProvider != null) {
            preferredPlayer = playerProvider.getPreferredPlayer();
        }
        return preferredPlayer;
    }

    /**
     * An explicit STANDARD_PLAYER or EXO_PLAYER choice overrides the factory-wide switch; any
     * other value, or no choice, falls back to mIsExoPlayerEnabled.
     */
    private boolean isExoPlayerPreferredAndEnabled(MediaFormat format) {
        final PreferredPlayer preferredPlayer = getPreferredPlayer(format);
        if (preferredPlayer != null) {
            switch (preferredPlayer) {
                case STANDARD_PLAYER:
                    return false;
                case EXO_PLAYER:
                    return true;
                default:
                    break;
            }
        }
        return mIsExoPlayerEnabled;
    }

    /**
     * Works in three steps. First, MP4 content, detected by its content format name, is refused
     * whenever either media-player flag is on. Next, a UHD format depends only on mIsUhdEnabled,
     * whatever the preferred player. Last, the rest follow isExoPlayerPreferredAndEnabled.
     * Example: an HD Hls format whose provider says EXO_PLAYER gives true even when
     * mIsExoPlayerEnabled is false.
     */
    private boolean useExoPlayer(MediaFormat format) {
        boolean isUHD = format.isUhd();
        return ((MEDIA_PLAYER_PREFERED || mIsDefaultMediaPlayer) && MediaFormat.isMp4(format.getContentFormatName())) ?
                false : isUHD ? mIsUhdEnabled : isExoPlayerPreferredAndEnabled(format);
    }

    @Override
    protected boolean isUhdEnabled() {
        return mIsUhdEnabled;
    }

    @Override
    protected boolean hasAdapterInner(MediaFormat format) {
        // Because && binds tighter than ||, the KitKat check applies only to the four protected or
        // adaptive DASH classes; when ExoPlayer is refused or the class is not listed, the base
        // factory's answer is used.
        return (useExoPlayer(format) && (((format instanceof Mp4)) != false
                || format instanceof Hls
                || format instanceof HlsAes
                || format instanceof DashHevc
                || format instanceof DashHevcDd
                || format instanceof Dash
                || (format instanceof DashWidevine ||
                format instanceof DashPlayready ||
                format instanceof DashAdaptive ||
                format instanceof DashWidevineAdaptive) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT))
                || mBaseFactory.hasAdapterInner(format);
    }

    @Nullable
    @Override
    protected MediaAdapter getAdapterInner(Context context, MediaFormat format, VideoUrl videoUrl,
                                           DrmInitializer drmInitializer, Map<String, String> adaptiveVideos,
                                           LimitedBandwidthMeter bandwidthMeter, int fallbackStreamType) {

        // Local files get ExoPlayer at once, before any format or preference check and without
        // provider wrapping.
        if (videoUrl.isLocal()) {
            return new ExoPlayerAdapter(context, adaptiveVideos, bandwidthMeter, fallbackStreamType);
        }

        boolean isMp4 = format instanceof Mp4;

        // For MP4, a remote adapter from the base factory is returned unwrapped; a non-remote
        // result is dropped here, and the base factory may be asked again below.
        if (isMp4) {//для Mp4 приоритет у удалённого воспроизведения
            MediaAdapter mediaAdapter = mBaseFactory.getAdapterInner(context, format, videoUrl,
                    drmInitializer, adaptiveVideos, bandwidthMeter, fallbackStreamType);
            if (mediaAdapter != null && mediaAdapter.isRemote()) {
                return mediaAdapter;
            }
        }

        MediaAdapter adapter = null;
        // Repeats the class list of hasAdapterInner, but here the protected DASH group is gated on
        // Jelly Bean MR2.
        if (useExoPlayer(format)) {
            if (isMp4 || format instanceof Hls || format instanceof HlsAes ||
                    format instanceof DashHevc || format instanceof DashHevcDd || format instanceof Dash) {
                adapter = new ExoPlayerAdapter(context, adaptiveVideos, bandwidthMeter, fallbackStreamType);
            } else if ((format instanceof DashWidevine ||
                    format instanceof DashPlayready ||
                    format instanceof DashAdaptive ||
                    format instanceof DashWidevineAdaptive) &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                adapter = new ExoPlayerAdapter(context, adaptiveVideos, bandwidthMeter, fallbackStreamType);
            }
        }

        // Formats ExoPlayer did not take fall back to the base factory, which may return null.
        if (adapter == null) {
            adapter = mBaseFactory.getAdapterInner(context, format, videoUrl, drmInitializer,
                    adaptiveVideos, bandwidthMeter, fallbackStreamType);
        }

        // Only adapters reaching this point are wrapped; the local and remote MP4 adapters
        // returned earlier are not.
        if (adapter != null) {
            PreferredPlayerProvider playerProvider = mPreferredPlayerProviders.get(format.getClass());
            if (playerProvider != null) {
                adapter = playerProvider.wrapMediaAdapter(adapter);
            }
        }

        return adapter;
    }

}
