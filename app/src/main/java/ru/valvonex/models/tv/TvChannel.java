/*
 * A channel value holding an int id and an is_paid flag.
 */
package ru.valvonex.models.tv;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class TvChannel extends BaseValue {
    @Value
    public int id;
    @Value
    public boolean is_paid;
}
