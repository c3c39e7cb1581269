package ru.valvonex.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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

    /** The MD5 of the text's UTF-8 bytes in 32 lower-case hex digits. */
    public static String getMd5Hash(String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text with its URL encoding (%XX and +) undone; the text as it is when it isn't so encoded. */
    public static String decodeString(String text) {
        if (text == null) return null;
        try {
            return java.net.URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
