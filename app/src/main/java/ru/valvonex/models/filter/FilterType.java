/*
 * Names the three kinds of filter by the tokens genres, countries and years; getDefault falls back
 * to GENRES.
 */
package ru.valvonex.models.filter;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum FilterType implements TokenizedEnum<FilterType> {
    GENRES("genres"),
    COUNTRIES("countries"),
    YEARS("years"),
    ;

    public final String Token;

    FilterType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public FilterType getDefault() {
        return GENRES;
    }
}
