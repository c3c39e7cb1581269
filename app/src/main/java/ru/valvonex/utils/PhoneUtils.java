package ru.valvonex.utils;

/** Phone numbers as the library's users type them. */
public final class PhoneUtils {
    private PhoneUtils() {
    }

    /**
     * The number in international form: a Russian number typed without the country code or with
     * the trunk 8 gets +7 ("8 912 345-67-89" and "9123456789" give "+79123456789"); a number with
     * a leading + keeps its country code.
     */
    public static String getCorrectRussianPhoneNumber(String phoneNumber) {
        final String digits = phoneNumber.replaceAll("[^0-9]", "");
        if (phoneNumber.trim().startsWith("+")) {
            return "+" + digits;
        }
        if (digits.length() == 11 && (digits.charAt(0) == '8' || digits.charAt(0) == '7')) {
            return "+7" + digits.substring(1);
        }
        return digits.length() == 10 ? "+7" + digits : "+" + digits;
    }
}
