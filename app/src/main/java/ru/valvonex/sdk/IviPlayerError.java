package ru.valvonex.sdk;

/** Why the player stopped with an error. */
public enum IviPlayerError {
    UNKNOWN_ERROR,
    /** The library's server couldn't be reached. */
    NETWORK_ERROR,
    /** The session isn't (or is no longer) the library's. */
    SESSION_ERROR,
    /** The content's server refused the content (not found, or not to be played here). */
    CONTENT_UNAVAILABLE,
    TRAILERS_FOR_CONTENT_IS_UNAVAILABLE,
    CONTENT_FOR_CAST_IS_UNAVAILABLE,
    CONTENT_FOR_CAST_CHECKING_FAILED,
    INVALID_LOCATION,
    VIDEO_RELOADING_FAILED,
    /** The stream couldn't be played. */
    PLAYBACK_ERROR,
    /** The stream's DRM couldn't be set up. */
    DRM_ERROR,
    PURCHASE_NEEDED
}
