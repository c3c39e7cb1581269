/*
 * Tokenized enum of SKU types.
 */
package ru.valvonex.models.billing;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum SkuType implements TokenizedEnum<SkuType> {
    /**
     * No constants are declared, so getDefault can only return null.
     */
    ;

    public final String Token;

    SkuType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public SkuType getDefault() {
        return null;
    }
}
