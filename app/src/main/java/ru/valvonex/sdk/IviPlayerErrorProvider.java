package ru.valvonex.sdk;

import org.json.JSONObject;

import ru.valvonex.mapi.RequestRetrier;
import ru.valvonex.player.error.DrmError;
import ru.valvonex.player.error.PlayerError;

/** The player's error for an error of a request, of the content's server or of playback. */
final class IviPlayerErrorProvider {
    private IviPlayerErrorProvider() {
    }

    static IviPlayerError from(RequestRetrier.MapiErrorContainer container) {
        if (container == null || !container.hasError()) {
            return IviPlayerError.UNKNOWN_ERROR;
        }
        switch (container.getErrorCode()) {
            case SERVER_RESPONSE_ERROR:
            case ERROR_UNKNOWN:
                return IviPlayerError.NETWORK_ERROR;
            case SESSION_ERROR:
                return IviPlayerError.SESSION_ERROR;
            case APP_UNAVAILABLE_FOR_THIS_REGION:
                return IviPlayerError.INVALID_LOCATION;
            default:
                return IviPlayerError.UNKNOWN_ERROR;
        }
    }

    /** The content's server answered with an error (or none could be read). */
    static IviPlayerError from(JSONObject response, String error) {
        return response != null || error != null ? IviPlayerError.CONTENT_UNAVAILABLE : IviPlayerError.NETWORK_ERROR;
    }

    static IviPlayerError from(PlayerError error) {
        return error instanceof DrmError ? IviPlayerError.DRM_ERROR : IviPlayerError.PLAYBACK_ERROR;
    }
}
