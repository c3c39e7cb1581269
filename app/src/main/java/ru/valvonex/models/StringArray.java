/*
 * Wraps a string array as a mapped model; the empty constructor leaves it null.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class StringArray extends BaseValue {
    @Value
    public String[] value;

    public StringArray() {
    }

    public StringArray(String[] value) {
        this.value = value;
    }
}
