/*
 * Declares only one alignment, LEFT with the token left, which is also what getDefault returns.
 */
package ru.valvonex.models.screen;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum ContentTextAlign implements TokenizedEnum<ContentTextAlign> {
    LEFT("left"),
    ;

    public final String Token;

    ContentTextAlign(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ContentTextAlign getDefault() {
        return LEFT;
    }
}
