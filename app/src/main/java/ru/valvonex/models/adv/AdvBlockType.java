/*
 * Ad block positions by lowercase token; getDefault returns PREROLL for each constant.
 */
package ru.valvonex.models.adv;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum AdvBlockType implements TokenizedEnum<AdvBlockType> {
    PREROLL("preroll"),
    MIDROLL("midroll"),
    PAUSEROLL("pauseroll"),
    POSTROLL("postroll"),
    POSTROLL_PAUSE("postroll_pause"),
    ;

    /**
     * Tokens must stay unique, since addEnumTokens keys its map by token and would keep only the
     * later duplicate.
     */
    public final String Token;

    AdvBlockType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public AdvBlockType getDefault() {
        return PREROLL;
    }
}
