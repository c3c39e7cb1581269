/*
 * Gives the lowest list price and the lowest user price, plus the discount on the cheapest price.
 */
package ru.valvonex.models.billing;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class PriceRanges extends BaseValue {
    @Value
    public Price price;
    @Value
    public Price user_price;
    @Value
    public int discount_on_cheapest_price;
}
