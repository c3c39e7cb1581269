/*
 * Pairs a float balance amount with its currency string.
 */
package ru.valvonex.models.user;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class Balance extends BaseValue {
    @Value
    public float balance;
    @Value
    public String currency;
}
