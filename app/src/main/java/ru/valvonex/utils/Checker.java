package ru.valvonex.utils;

/** A yes-or-no test of one value. */
public interface Checker<T> {
    boolean accept(T value);
}
