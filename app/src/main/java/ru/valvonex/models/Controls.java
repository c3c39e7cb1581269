/*
 * Holds two Control values, main and cancel, as mapped fields.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class Controls extends BaseValue {
    @Value
    public Control main;
    @Value
    public Control cancel;
}
