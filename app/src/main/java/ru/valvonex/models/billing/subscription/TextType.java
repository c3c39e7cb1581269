/*
 * Lists the subscription text styles as a TokenizedEnum and pairs each constant with its string
 * token.
 */
package ru.valvonex.models.billing.subscription;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum TextType implements TokenizedEnum<TextType> {
    WARNING("warning"),
    STANDART("standart"),
    UNKNOWN("");

    private final static String TOKEN_WARNING = "warning";
    private final static String TOKEN_STANDART = "standart";

    private final String Token;

    private TextType(String token) {
        this.Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public TextType getDefault() {
        // UNKNOWN, with an empty token, is returned as the default constant.
        return UNKNOWN;
    }
}
