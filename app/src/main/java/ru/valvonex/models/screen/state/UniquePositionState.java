package ru.valvonex.models.screen.state;

/** A state that keeps its place in a list by an identity of its own. */
public interface UniquePositionState {
    Object uniqId();
}
