/*
 * Formats phone numbers with libphonenumber, in international format unless another format is
 * given. Any input that cannot be parsed comes back unchanged.
 */
package ru.valvonex.tools;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import ru.valvonex.utils.PhoneUtils;

public class PhoneFormatter {
    public static String getFormattedNumber(String phoneNumber) {
        return getFormattedNumber(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    public static String getFormattedNumber(String phoneNumber, PhoneNumberUtil.PhoneNumberFormat fmt) {
        // Null and empty input are returned as they are.
        if (TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }

        try {
            // The input first goes through PhoneUtils.getCorrectRussianPhoneNumber before parsing.
            String correctNumber = PhoneUtils.getCorrectRussianPhoneNumber(phoneNumber);

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // With an empty default region, parsing succeeds only when the string carries its own
            // country code with a leading plus. Otherwise it throws, and the original text is
            // returned.
            PhoneNumber number = phoneUtil.parse(correctNumber, "");
            phoneNumber = phoneUtil.format(number, fmt);
        } catch (Exception ignored) {
        }
        return phoneNumber;
    }
}
