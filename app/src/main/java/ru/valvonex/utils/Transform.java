package ru.valvonex.utils;

/** Turns a value into another. */
public interface Transform<I, O> {
    O transform(I input);
}
