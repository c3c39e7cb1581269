package ru.valvonex.models;

import ru.valvonex.mapping.Copier;
import ru.valvonex.mapping.CustomCloneable;
import ru.valvonex.processor.Value;

/** The base of the models: copyIndex tells copies of one value apart; clone takes every mapped field of the source. */
public class BaseValue<T> implements CustomCloneable<T> {
    @Value(uniqueField = true)
    public int copyIndex;

    @Override
    public void clone(T source) {
        Copier.copyFields(this, source);
    }
}
