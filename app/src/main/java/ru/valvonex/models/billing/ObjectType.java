/*
 * Kinds of purchasable object, each matched to its lowercase token, with CONTENT as the default.
 */
package ru.valvonex.models.billing;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum ObjectType implements TokenizedEnum<ObjectType> {
    CONTENT("content"),
    SEASON("season"),
    /**
     * PurchaseOption.isSubscription tests object_type against this constant.
     */
    SUBSCRIPTION("subscription"),
    COLLECTION("collection"),
    ;

    public final String Token;

    ObjectType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ObjectType getDefault() {
        return CONTENT;
    }
}
