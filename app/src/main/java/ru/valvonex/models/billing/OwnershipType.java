package ru.valvonex.models.billing;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum OwnershipType implements TokenizedEnum<OwnershipType> {
    TEMPORAL("temporal"),
    ;

    public final String Token;

    OwnershipType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public OwnershipType getDefault() {
        return TEMPORAL;
    }

    /** The constant of the token, or null for null or a token nobody knows. */
    public static OwnershipType fromString(String token) {
        for (OwnershipType type : values()) {
            if (type.Token.equals(token)) {
                return type;
            }
        }
        return null;
    }
}
