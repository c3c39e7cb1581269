package ru.valvonex.player.model;

/** What plays: a video, a trailer, an episode, a collection's video, or a downloaded one (with or without subtitles). */
public enum PlaybackType {
    VIDEO,
    TRAILER,
    SERIAL,
    COLLECTION,
    OFFLINE,
    OFFLINE_SERIAL,
    OFFLINE_WITH_SUBTITLES,
    OFFLINE_SERIAL_WITH_SUBTITLES;

    /** The same kind of playback with subtitles; only offline playback has such a kind. */
    public PlaybackType getTypeWithSubtitles() {
        switch (this) {
            case OFFLINE:
                return OFFLINE_WITH_SUBTITLES;
            case OFFLINE_SERIAL:
                return OFFLINE_SERIAL_WITH_SUBTITLES;
            default:
                return this;
        }
    }
}
