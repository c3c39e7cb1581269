/*
 * Lists the block kinds, each bound to the string token used to match it, with PROMO as the
 * default.
 */
package ru.valvonex.models;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum BlockType implements TokenizedEnum<BlockType> {
    PROMO("promo"),
    MINI_PROMO("minipromo"),
    UNFINISHED("unfinished"),
    FAVOURITES("favourites"),
    COLLECTION("collection"),
    PERSONS("persons"),
    GENRES("categories"),
    FILTERS("filters"),
    FILTERS_POPULAR("filters_popular"),
    INSERTED_BANNER("inserted_banner"),
    BUNDLE("bundle");

    public final String Token;

    BlockType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public BlockType getDefault() {
        return PROMO;
    }

    public boolean isPaging(){
    return this== MINI_PROMO || this== PERSONS || this== BUNDLE;
}

    /**
     * Matches by token ignoring case, not by constant name, so "categories" gives GENRES while
     * "genres" gives null; a null or unknown key also returns null.
     */
    public static BlockType fromString(String key) {
        if (key != null) {
            for (BlockType type : BlockType.values()) {
                if (type.getToken().equalsIgnoreCase(key)) {
                    return type;
                }
            }
        }
        return null;
    }
}
