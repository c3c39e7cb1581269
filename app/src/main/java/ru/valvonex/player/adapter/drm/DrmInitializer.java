package ru.valvonex.player.adapter.drm;

import ru.valvonex.player.error.PlayerError;

/** Sets up the DRM of a stream before the platform's player opens it. */
public interface DrmInitializer {
    /** @return the error, or null when the stream's DRM is ready */
    PlayerError initialize(String url);
}
