package ru.valvonex.mapping.value;

/**
 * An enum whose JSON form is a token of its own; getDefault is the constant that a token nobody
 * knows reads as.
 */
public interface TokenizedEnum<E> {
    String getToken();

    E getDefault();
}
