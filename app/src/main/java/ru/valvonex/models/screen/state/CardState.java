package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/**
 * Holds two independent flags, expiring and expired, on top of ScreenState.
 */
public class CardState extends ScreenState {
    @Value
    public boolean expiring;
    @Value
    public boolean expired;
}
