/*
 * Paid models of content, with static helpers that ask whether an array contains a given model.
 * Each helper delegates to has.
 */
package ru.valvonex.models.content;

import ru.valvonex.mapping.value.TokenizedEnum;
import ru.valvonex.utils.ArrayUtils;

public enum ContentPaidType implements TokenizedEnum<ContentPaidType> {
    AVOD("AVOD"),
    EST("EST"),
    TVOD("TVOD"),
    SVOD("SVOD"),
    BLOCKBUSTER("BLOCKBUSTER"),
    ;

    public final String Token;

    ContentPaidType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ContentPaidType getDefault() {
        return AVOD;
    }

    public static boolean hasAvod(ContentPaidType[] types) {
        return has(types, AVOD);
    }

    public static boolean hasEst(ContentPaidType[] types) {
        return has(types, EST);
    }

    public static boolean hasTvod(ContentPaidType[] types) {
        return has(types, TVOD);
    }

    public static boolean hasSvod(ContentPaidType[] types) {
        return has(types, SVOD);
    }

    public static boolean hasBlockbuster(ContentPaidType[] types) {
        return has(types, BLOCKBUSTER);
    }

    /** Any of SVOD, EST and TVOD. */
    public static boolean hasPaid(ContentPaidType[] types) {
        // BLOCKBUSTER alone does not count as paid: an array holding only BLOCKBUSTER gives false,
        // while one holding AVOD and EST gives true.
        return hasSvod(types) || hasEst(types) || hasTvod(types);
    }

    /** AVOD, or no paid type at all. */
    public static boolean hasFree(ContentPaidType[] types) {
        // An empty array counts as free, so it gives true, while an array holding only SVOD gives
        // false.
        return ArrayUtils.isEmpty(types) || hasAvod(types);
    }

    private static boolean has(ContentPaidType[] types, ContentPaidType type) {
        // Compares with ==, which is valid because enum constants are single instances; a null
        // entry never matches.
        return ArrayUtils.indexOfAccepted(types, t -> t == type) >= 0;
    }
}
