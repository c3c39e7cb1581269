/*
 * Wraps an int array as a mapped model under the field name value.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class IntArray extends BaseValue {
    @Value
    public int[] value;
}
