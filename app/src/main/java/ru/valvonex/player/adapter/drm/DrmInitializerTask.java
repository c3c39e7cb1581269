package ru.valvonex.player.adapter.drm;

import ru.valvonex.player.error.PlayerError;

/** Runs a stream's DRM set-up. */
public final class DrmInitializerTask {
    private DrmInitializerTask() {
    }

    /** @return the error of the set-up, or null when the DRM is ready */
    public static PlayerError initDrm(String url, DrmInitializer initializer) {
        return initializer.initialize(url);
    }
}
