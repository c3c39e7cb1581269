package ru.valvonex.player.flow;

import ru.valvonex.player.model.PlaybackProblems;

/** Hears the problems of playback (errors and metrics). */
public interface PlaybackProblemsListener {
    void onPlaybackProblem(PlaybackProblems playbackProblems);
}
