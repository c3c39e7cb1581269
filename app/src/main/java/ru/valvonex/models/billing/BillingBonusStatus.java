/*
 * Tokenized enum of billing bonus statuses that declares no constants.
 */
package ru.valvonex.models.billing;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum BillingBonusStatus implements TokenizedEnum<BillingBonusStatus> {
    /**
     * With no constants, values() is empty and getDefault can only return null.
     */
    ;

    public final String Token;

    BillingBonusStatus(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public BillingBonusStatus getDefault() {
        return null;
    }
}
