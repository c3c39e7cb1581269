package ru.valvonex.sdk;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import ru.valvonex.player.adapter.RemotePlayerAdapterProvider;
import ru.valvonex.player.cast.RemoteDeviceController;

/**
 * Фабрика для создания плеера.
 */
public final class IviPlayerFactory {
    /**
     * Возвращает готовый к работе экземпляр плеера.
     *
     * @return готовое к работе представление плеера. Необходимо получить с помощью {@link IviPlayer#getView()} и далее встроить в playerLayout.
     */
    public static IviPlayer getPlayer(Activity activity, FrameLayout playerLayout, Integer prevVideoBitmap, IviPlayerListener listener) {
        // No remote adapter or cast controller is passed, so this path ends with the default
        // memory cache size.
        return getPlayer(activity, playerLayout, prevVideoBitmap, listener, null, null);
    }

    /**
     * Like the overload above, but the memory cache size is given explicitly. Pass
     * IviPlayer.USE_DEFAULT_CACHE_SIZE to keep the default.
     */
    public static IviPlayer getPlayer(Activity activity, FrameLayout playerLayout, Integer prevVideoBitmap, IviPlayerListener listener, int memCacheSizeKb) {
        return getPlayer(activity, playerLayout, prevVideoBitmap, listener, null, null, memCacheSizeKb);
    }

    /**
     * Возвращает готовый к работе экземпляр плеера.
     *
     * @return готовое к работе представление плеера. Необходимо получить с помощью {@link IviPlayer#getView()} и далее встроить в playerLayout.
     */
    private static IviPlayer getPlayer(Activity activity, FrameLayout playerLayout, Integer prevVideoBitmap, IviPlayerListener listener,
                                       @Nullable RemotePlayerAdapterProvider adapterProvider, @Nullable RemoteDeviceController castDevicesCallback) {
        // A null layout fails at once with IllegalArgumentException, before any player is built.
        // activity and listener are not checked here.
        if (playerLayout == null) {
            throw new IllegalArgumentException("playerLayout must not be null!");
        }
        // This overload has no size argument, so the default-cache value is forwarded.
        return buildPlayer(activity, playerLayout, prevVideoBitmap, listener, adapterProvider, castDevicesCallback, IviPlayer.USE_DEFAULT_CACHE_SIZE);
    }

    /**
     * Возвращает готовый к работе экземпляр плеера.
     *
     * @param memCacheSizeKb      - размер кэша в памяти.
     * @return готовое к работе представление плеера. Необходимо получить с помощью {@link IviPlayer#getView()} и далее встроить в playerLayout.
     */
    private static IviPlayer getPlayer(Activity activity, FrameLayout playerLayout, Integer prevVideoBitmap, IviPlayerListener listener,
                                       @Nullable RemotePlayerAdapterProvider adapterProvider,
                                       @Nullable RemoteDeviceController castDevicesCallback,
                                       int memCacheSizeKb) {
        // Same check as in the overload above, because each private overload can be reached on its
        // own.
        if (playerLayout == null) {
            throw new IllegalArgumentException("playerLayout must not be null!");
        }
        return buildPlayer(activity, playerLayout, prevVideoBitmap, listener, adapterProvider, castDevicesCallback, memCacheSizeKb);
    }

    /**
     * Возвращает готовый к работе экземпляр плеера.
     *
     * @return готовое к работе представление плеера. Необходимо получить с помощью {@link IviPlayer#getView()} и далее встроить в playerLayout.
     */
    public static IviPlayer getPlayer(Activity activity, FrameLayout playerLayout, IviPlayerListener listener) {
        // Shortest form: no previous video bitmap, no remote playback and the default cache size.
        return getPlayer(activity, playerLayout, null, listener, null, null);
    }

    /**
     * The single place where IviPlayerImpl is constructed. Every public overload reaches it only
     * after the playerLayout null check.
     */
    private static IviPlayer buildPlayer(Activity activity, FrameLayout playerLayout, Integer prevVideoBitmap, IviPlayerListener listener,
                                         @Nullable RemotePlayerAdapterProvider adapterProvider,
                                         @Nullable RemoteDeviceController castDevicesCallback,
                                         int memCacheSizeKb) {
        return new IviPlayerImpl(activity, playerLayout, prevVideoBitmap, listener, adapterProvider, castDevicesCallback, memCacheSizeKb);
    }
}
