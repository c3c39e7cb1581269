/*
 * Ties each action icon alignment to a string token for TokenizedEnum; no constants are declared,
 * and getDefault returns null.
 */
package ru.valvonex.models.screen;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum ActionIconAlign implements TokenizedEnum<ActionIconAlign> {
    ;

    public final String Token;

    ActionIconAlign(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ActionIconAlign getDefault() {
        return null;
    }
}
