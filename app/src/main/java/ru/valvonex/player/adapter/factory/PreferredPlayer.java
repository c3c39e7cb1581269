package ru.valvonex.player.adapter.factory;

/** The player that a format prefers. */
public enum PreferredPlayer {
    STANDARD_PLAYER,
    EXO_PLAYER
}
