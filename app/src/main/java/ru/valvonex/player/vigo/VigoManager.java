package ru.valvonex.player.vigo;

import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.vigo.VigoQuality;
import ru.valvonex.player.adapter.MediaPlayerProxy;

/** Starts the quality-of-service session of a playback; its measures are kept when the version info enables them. */
public final class VigoManager {
    private static VigoPlaybackSession sLastSession;

    private VigoManager() {
    }

    public static synchronized VigoPlaybackSession newSession(VersionInfo versionInfo, MediaPlayerProxy player, VigoQuality quality,
                                                              boolean isQualityManual) {
        sLastSession = new VigoPlaybackSession(player, quality, isQualityManual, versionInfo != null && versionInfo.enable_vigo);
        return sLastSession;
    }

    public static synchronized void clearLastSession() {
        sLastSession = null;
    }
}
