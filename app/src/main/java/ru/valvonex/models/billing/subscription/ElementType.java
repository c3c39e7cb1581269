/*
 * Lists the subscription element types as a TokenizedEnum, and each constant carries the string
 * token that identifies it.
 */
package ru.valvonex.models.billing.subscription;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum ElementType implements TokenizedEnum<ElementType> {
    STATUS("subscription-status"),
    COMMENT("subscription-comment"),
    UNKNOWN("");

    private final static String TOKEN_STATUS = "subscription-status";
    private final static String TOKEN_COMMENT = "subscription-comment";

    private final String Token;

    private ElementType(String token) {
        this.Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ElementType getDefault() {
        // UNKNOWN, whose token is empty, is the constant reported as the fallback value.
        return UNKNOWN;
    }
}
