/*
 * Tokenized enum of payment system keys.
 */
package ru.valvonex.models.billing;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum PsKey implements TokenizedEnum<PsKey> {
    /**
     * CARDS ("cards") is the only key and also the default; PaymentInfo's test card entry uses it.
     */
    CARDS("cards"),
    ;

    public final String Token;

    PsKey(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public PsKey getDefault() {
        return CARDS;
    }
}
