package ru.valvonex.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The parts joined by the separator; empty for no parts. */
    public static String concat(String[] parts, String separator) {
        return parts == null ? "" : String.join(separator, parts);
    }
}
