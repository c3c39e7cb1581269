package ru.valvonex.player.error;

/** An error that a new attempt at the same stream doesn't resolve. */
public class CriticalPlayerError extends PlayerError {
    public CriticalPlayerError(ErrorType type, String message) {
        super(type, message);
        CanBeResolved = false;
    }
}
