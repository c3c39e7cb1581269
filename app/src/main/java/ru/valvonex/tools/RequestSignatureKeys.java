package ru.valvonex.tools;

/**
 * The keys the host hands in for an app version, as it hands them: the RSA private key id, the AES
 * key id and the signature key that signs the light server's requests.
 */
public class RequestSignatureKeys {
    public final String rsaPrivateKeyId;
    public final String aesKeyId;
    public final String signatureKey;

    public RequestSignatureKeys(String rsaPrivateKeyId, String aesKeyId, String signatureKey) {
        this.rsaPrivateKeyId = rsaPrivateKeyId;
        this.aesKeyId = aesKeyId;
        this.signatureKey = signatureKey;
    }
}
