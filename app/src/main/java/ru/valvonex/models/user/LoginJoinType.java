/*
 * Lists three login join kinds, each carrying the token string it stands for, which getToken
 * returns.
 */
package ru.valvonex.models.user;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum LoginJoinType implements TokenizedEnum<LoginJoinType> {
    FACEBOOK("facebook"),
    VKONTAKTE("vkontakte"),
    TWITTER("twitter"),
    ;

    public final String Token;

    LoginJoinType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public LoginJoinType getDefault() {
        // The first declared constant serves as the default whatever the token was.
        return FACEBOOK;
    }
}
