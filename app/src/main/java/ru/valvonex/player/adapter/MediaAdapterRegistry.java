/*
 * Acts as the one MediaAdapterProvider. It fixes a single ContentFormatPriority, keeps
 * PreferredPlayerProvider overrides keyed by format class, and builds adapter factories and media
 * filters on request. getFactory turns a PlayerSettings into a new AdvancedMediaAdapterFactory
 * that receives the override map and a SimpleMediaAdapterFactory, and getMediaFilter pairs the
 * priority with a given factory. The override map is a ConcurrentHashMap, so providers can be set
 * on one thread while factories are built on another.
 */
package ru.valvonex.player.adapter;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.valvonex.models.format.ContentFormatBased;
import ru.valvonex.models.format.Dash;
import ru.valvonex.models.format.DashAdaptive;
import ru.valvonex.models.format.DashHevc;
import ru.valvonex.models.format.DashHevcDd;
import ru.valvonex.models.format.DashPlayready;
import ru.valvonex.models.format.DashWidevine;
import ru.valvonex.models.format.DashWidevineAdaptive;
import ru.valvonex.models.format.Hls;
import ru.valvonex.models.format.HlsAes;
import ru.valvonex.models.format.HlsVcas;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.format.Mp4;
import ru.valvonex.models.format.Widevine;
import ru.valvonex.models.player.settings.PlayerSettings;
import ru.valvonex.player.adapter.factory.AdvancedMediaAdapterFactory;
import ru.valvonex.player.adapter.factory.BaseMediaFilter;
import ru.valvonex.player.adapter.factory.ContentFormatPriority;
import ru.valvonex.player.adapter.factory.MediaAdapterFactory;
import ru.valvonex.player.adapter.factory.MediaFilter;
import ru.valvonex.player.adapter.factory.PreferredPlayerProvider;
import ru.valvonex.player.adapter.factory.SimpleMediaAdapterFactory;
import ru.valvonex.player.cast.RemoteDeviceController;

/**
 * The formats the player plays, in order of preference (adaptive streams first, then one format
 * per quality), and the adapter factories and filters for a player's settings.
 */
public enum MediaAdapterRegistry implements MediaAdapterProvider {
    /**
     * The enum's single constant makes the registry a process-wide singleton.
     */
    INSTANCE;

    /**
     * Earlier classes rank higher: the two HLS formats come first and Widevine comes last. Both
     * priority getters return this same object.
     */
    private static final ContentFormatPriority PRIORITY = new ContentFormatPriority(
            Hls.class, HlsAes.class, DashWidevineAdaptive.class, DashAdaptive.class, DashPlayready.class, HlsVcas.class,
            DashHevcDd.class, DashHevc.class, DashWidevine.class, Dash.class, Mp4.class, Widevine.class);

    /** The class name of the format that the current player plays first; null for none. */
    public static volatile String sSelectedPriorityClassName;

    /**
     * Holds one provider per format class; a later put for the same class replaces the earlier
     * one. ConcurrentHashMap rejects null keys and values with a NullPointerException.
     */
    private final Map<Class<? extends MediaFormat>, PreferredPlayerProvider> mPreferredPlayerProviders = new ConcurrentHashMap<>();

    /**
     * Returns the same object as INSTANCE.
     */
    public static MediaAdapterRegistry getInstance() {
        return INSTANCE;
    }

    /** Plays MP4 files with the platform's media player rather than ExoPlayer. */
    public static void setForceUseMediaPlayer(boolean forceUseMediaPlayer) {
        // Writes a static field of AdvancedMediaAdapterFactory, so the setting belongs to that
        // class rather than to any single factory.
        AdvancedMediaAdapterFactory.MEDIA_PLAYER_PREFERED = forceUseMediaPlayer;
    }

    @Override
    public ContentFormatPriority getSupportedContentFormats() {
        return PRIORITY;
    }

    @Override
    public ContentFormatPriority getActualPriority() {
        // Returns the same object as getSupportedContentFormats, so the actual order never differs
        // from the supported one here.
        return PRIORITY;
    }

    @Override
    public void setPreferredPlayerProvider(Class<? extends MediaFormat> formatClass, PreferredPlayerProvider provider) {
        mPreferredPlayerProviders.put(formatClass, provider);
    }

    @Override
    public void setPreferredPlayerProvider(MediaFormat player, PreferredPlayerProvider provider) {
        // Keys by the runtime class of the instance, so an instance of a subclass registers under
        // that subclass and not under its parent. A null player throws NullPointerException.
        mPreferredPlayerProviders.put(player.getClass(), provider);
    }

    @Override
    public MediaAdapterFactory getFactory(PlayerSettings playerSettings, @Nullable RemotePlayerAdapterProvider remotePlayerAdapterProvider,
                                          @Nullable RemoteDeviceController remoteDeviceController) {
        // Each call builds a new factory from the current settings flags. The inner
        // SimpleMediaAdapterFactory gets IsWidevineSupported and the two remote helpers, either of
        // which may be null.
        return new AdvancedMediaAdapterFactory(playerSettings.IsUhdEnabled, playerSettings.IsExoplayerEnabled,
                playerSettings.IsDefaultMediaplayer, playerSettings.ApplyTunneling, mPreferredPlayerProviders,
                new SimpleMediaAdapterFactory(playerSettings.IsWidevineSupported, remotePlayerAdapterProvider, remoteDeviceController));
    }

    @Override
    public <T extends ContentFormatBased> MediaFilter<T> getMediaFilter(MediaAdapterFactory backingFactory, Class<T> formatClass) {
        // Each call returns a new anonymous BaseMediaFilter over getActualPriority() and the given
        // backing factory.
        return new BaseMediaFilter<T>(getActualPriority(), backingFactory) {
        };
    }
}
