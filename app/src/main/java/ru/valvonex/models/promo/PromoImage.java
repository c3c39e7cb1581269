/*
 * An image of a promo: its address and its content format name.
 */
package ru.valvonex.models.promo;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class PromoImage extends BaseValue {
    @Value
    public String url;
    @Value
    public String contentFormat;
}
