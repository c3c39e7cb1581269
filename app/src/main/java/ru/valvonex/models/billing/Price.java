/*
 * Holds a minimum price, kept as text rather than a number.
 */
package ru.valvonex.models.billing;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class Price extends BaseValue {
    @Value
    public String min;
}
