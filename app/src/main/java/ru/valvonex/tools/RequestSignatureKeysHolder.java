package ru.valvonex.tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The signature keys registered for each app version; a later registration replaces an earlier one. */
public final class RequestSignatureKeysHolder {
    private static final Map<Integer, RequestSignatureKeys> KEYS = new ConcurrentHashMap<>();

    private RequestSignatureKeysHolder() {
    }

    public static void registerKeys(int appVersion, String rsaPrivateKeyId, String aesKeyId, String signatureKey) {
        KEYS.put(appVersion, new RequestSignatureKeys(rsaPrivateKeyId, aesKeyId, signatureKey));
    }

    /** The keys of the app version; null when none were registered. */
    public static RequestSignatureKeys getKeys(int appVersion) {
        return KEYS.get(appVersion);
    }
}
