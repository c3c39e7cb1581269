/*
 * Describes one payment method of an account: its system, key, display names, bank, price with
 * currency, and expiry.
 */
package ru.valvonex.models.billing;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class PaymentInfo extends BaseValue {
    @Value
    public long account_id;
    @Value
    public PsMethod ps_method;
    @Value
    public PsKey ps_key;
    @Value
    public String ps_type;
    @Value
    public String ps_display_name;
    @Value
    public String title;
    @Value
    public String bank_key;
    @Value
    public float price;
    @Value
    public String currency;
    @Value
    public boolean isExpiring;
    @Value
    public long expires;

    /** A card payment for test screens. */
    public static PaymentInfo createTestCardPaymentInfo() {
        // Only the card method, key, masked title, account, price and currency are filled in.
        // ps_type, ps_display_name and bank_key stay null, isExpiring stays false and expires
        // stays 0.
        final PaymentInfo info = new PaymentInfo();
        info.ps_method = PsMethod.CARD;
        info.ps_key = PsKey.CARDS;
        info.title = "**** 1234";
        info.account_id = 1;
        info.price = 299;
        info.currency = "RUB";
        return info;
    }
}
