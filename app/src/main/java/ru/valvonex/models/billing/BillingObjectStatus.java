/*
 * Status enum for billed objects.
 */
package ru.valvonex.models.billing;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum BillingObjectStatus implements TokenizedEnum<BillingObjectStatus> {
    /**
     * SUCCESS is the only constant and is also the value that getDefault returns.
     */
    SUCCESS("success"),
    ;

    public final String Token;

    BillingObjectStatus(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public BillingObjectStatus getDefault() {
        return SUCCESS;
    }

    /**
     * With only one constant, this is true for every non-null status.
     */
    public boolean isSuccessful() {
        return this == SUCCESS;
    }
}
