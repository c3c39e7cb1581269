package ru.valvonex.utils;

public final class ParseUtils {
    private ParseUtils() {
    }

    /** The number the text holds, or the default for null or anything else. */
    public static int tryParseInt(String text, int defaultValue) {
        try {
            return text == null ? defaultValue : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
