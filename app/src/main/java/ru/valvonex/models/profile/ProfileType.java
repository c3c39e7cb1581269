/*
 * The tokens adult and child name the two profile types, and getDefault gives ADULT as the
 * fallback.
 */
package ru.valvonex.models.profile;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum ProfileType implements TokenizedEnum<ProfileType> {
    ADULT("adult"),
    CHILD("child"),
    ;

    public final String Token;

    ProfileType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ProfileType getDefault() {
        return ADULT;
    }
}
