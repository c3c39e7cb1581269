/*
 * Turns bytes into upper-case hexadecimal text.
 */
package ru.valvonex.utils;

public final class HexUtils {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    /** The bytes as upper-case hexadecimal digits, two per byte. */
    public static String toHex(byte[] bytes) {
        final char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift drops the sign bits: byte -1 (0xFF) shifts to -1 and masks
            // to 15, so the pair is "FF".
            chars[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
            chars[2 * i + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(chars);
    }
}
