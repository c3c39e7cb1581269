/*
 * Tokenized enum of certificate types.
 */
package ru.valvonex.models.billing;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum CertificateType implements TokenizedEnum<CertificateType> {
    /**
     * No constants are declared, so getDefault returns null and values() is empty.
     */
    ;

    public final String Token;

    CertificateType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public CertificateType getDefault() {
        return null;
    }
}
