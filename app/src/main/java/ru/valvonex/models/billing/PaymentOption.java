/*
 * Describes how one payment method can pay for a purchase option.
 */
package ru.valvonex.models.billing;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class PaymentOption extends BaseValue {
    @Value
    public PsMethod ps_method;
    @Value
    public PsKey ps_key;
    /**
     * PurchaseOption parses this text into a float, reading it as 0 when it is not a number.
     */
    @Value
    public String user_price;
    @Value
    public String discount_program_finish_time;
    @Value
    public PaymentSystemAccount payment_system_account;
}
