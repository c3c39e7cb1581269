package ru.valvonex.utils;

/** Makes a new object on each call. */
public interface Factory<T> {
    T create();
}
