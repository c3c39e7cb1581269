package ru.valvonex.constants;

/** Where an action of the player started, as its statistics name it. */
public final class GrootConstants {
    private GrootConstants() {
    }

    public enum From {
        PLAYER,
        TRAILER
    }
}
