/*
 * Tokenized enum of catalogue types.
 */
package ru.valvonex.models.content;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum CatalogType implements TokenizedEnum<CatalogType> {
    /**
     * MAIN ("main") is the only constant, so it is also what getDefault returns.
     */
    MAIN("main"),
    ;

    public final String Token;

    CatalogType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public CatalogType getDefault() {
        return MAIN;
    }
}
