/*
 * Tokenized enum of payment methods, with UNKNOWN ("unknown") as the default.
 */
package ru.valvonex.models.billing;

import ru.valvonex.mapping.value.TokenizedEnum;

/**
 * PurchaseOption matches payment options against these constants with ==, which works because each
 * enum constant is a single instance.
 */
public enum PsMethod implements TokenizedEnum<PsMethod> {
    IVI("ivi"),
    CERTIFICATE("certificate"),
    CARD("card"),
    ANDROID("android"),
    SMS("sms"),
    APPLE_PAY("apple_pay"),
    QIWI("qiwi"),
    YANDEX("yandex"),
    IOS("ios"),
    WINDOWS("windows"),
    EXTERNAL("external"),
    UNKNOWN("unknown"),
    ;

    public final String Token;

    PsMethod(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public PsMethod getDefault() {
        return UNKNOWN;
    }
}
