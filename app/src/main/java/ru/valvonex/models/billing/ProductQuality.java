package ru.valvonex.models.billing;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum ProductQuality implements TokenizedEnum<ProductQuality> {
    HD("hd"),
    SD("sd"),
    ;

    public final String Token;

    ProductQuality(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ProductQuality getDefault() {
        return HD;
    }

    /** The constant of the token, or null for null or a token nobody knows. */
    public static ProductQuality fromString(String token) {
        for (ProductQuality quality : values()) {
            if (quality.Token.equals(token)) {
                return quality;
            }
        }
        return null;
    }
}
