package ru.valvonex.mapping.value;

/** Builds the part of an object's identity that its class's unique fields give. */
public interface UniqueKey<T> {
    String getUniqueKey(T object);
}
