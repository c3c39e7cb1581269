package ru.valvonex.mapping;

/** A model that Copier fills from the source through this method instead of field by field. */
public interface CustomCloneable<T> {
    void clone(T source);
}
