package ru.valvonex.mapi;

import androidx.core.util.Pair;

import java.io.IOException;

import ru.valvonex.models.WhoAmI;

/** Checks with the library's server that the device's address may use the app version (its country). */
public final class IpValidator {
    /** The server refused the device's address for the app version. */
    public static class InvalidIpException extends Exception {
    }

    private IpValidator() {
    }

    /**
     * Blocking: who the server says the device is, or null with the error the check failed with
     * (the container also carries a network failure).
     */
    public static Pair<WhoAmI, RequestRetrier.MapiErrorContainer> validateSync(int appVersion, String vendorId) {
        final RequestRetrier.MapiErrorContainer errors = new RequestRetrier.MapiErrorContainer();
        WhoAmI whoAmI = null;
        try {
            whoAmI = Requester.checkWhoAmI(appVersion, vendorId, errors);
        } catch (IOException e) {
            errors.setUnknownError(e.getMessage());
        }
        return new Pair<>(errors.hasError() ? null : whoAmI, errors);
    }
}
