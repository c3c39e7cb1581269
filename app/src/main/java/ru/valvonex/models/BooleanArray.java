/*
 * Wraps a boolean array as a mapped model; the empty constructor leaves it null.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class BooleanArray extends BaseValue {
    @Value
    public boolean[] value;

    public BooleanArray() {
    }

    public BooleanArray(boolean[] value) {
        this.value = value;
    }
}
