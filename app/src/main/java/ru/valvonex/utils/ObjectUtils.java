/*
 * Equality and hashing that take null, by java.util.Objects: two nulls are equal, and null hashes
 * to 0.
 */
package ru.valvonex.utils;

import java.util.Objects;

/** equals and hashCode that take null. */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equals(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static int hashCode(Object value) {
        return Objects.hashCode(value);
    }
}
