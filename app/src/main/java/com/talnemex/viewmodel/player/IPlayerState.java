package com.talnemex.viewmodel.player;

/** The player's state as the bindings read it. */
public interface IPlayerState {
    boolean isIdle();

    boolean isPreparing();

    boolean isPrepared();

    boolean isPlaying();

    boolean isPaused();

    boolean isBuffering();
}
