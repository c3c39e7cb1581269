/*
 * Declares position and duration queries and the nested listener interfaces through which a player
 * reports preparation, buffering, playback, seeking, errors and video size. Most callbacks carry
 * the reporting proxy and an int token; the buffering update, event error and video size listeners
 * carry neither.
 */
package ru.valvonex.player.adapter;

import java.util.Map;

import ru.valvonex.player.error.PlayerError;
import ru.valvonex.player.model.PlaybackProblems;
import ru.valvonex.player.session.PlaybackSessionController;

/** A player of a stream as its listeners see it, and the listeners of its events. */
public interface MediaPlayerProxy {
    int getCurrentPosition();

    int getDuration();

    interface OnStartPreparingListener {
        void onStartPreparing(MediaPlayerProxy mp, int token);
    }

    interface OnPreparedListener {
        void onPrepared(MediaPlayerProxy mp, int token);
    }

    interface OnBufferingUpdateListener {
        /**
         * Gets no proxy or token. Instead it receives the position, the buffered percent, the
         * session stage and an isAd flag.
         */
        void onBufferingUpdate(int position, int percent, PlaybackSessionController.SessionStage sessionStage, boolean isAd);
    }

    interface OnCompletionListener {
        void onCompletion(MediaPlayerProxy mp, int token);
    }

    interface OnErrorListener {
        /** @return whether the error was handled */
        boolean onError(MediaPlayerProxy mp, int token, PlayerError error, PlaybackProblems playbackProblems);
    }

    interface OnEventErrorListener {
        /**
         * Reports an error with a map of custom string parameters and a source name, without the
         * proxy or token.
         */
        void onEventError(PlayerError error, Map<String, String> customParams, String source);
    }

    interface BufferingListener {
        void onBufferingStart(MediaPlayerProxy mp, int token);

        void onBufferingEnd(MediaPlayerProxy mp, int token);
    }

    interface PlaybackListener {
        /**
         * Only onPlay also carries the duration; the other playback callbacks give the position
         * alone.
         */
        void onPlay(MediaPlayerProxy mp, int token, int position, int duration);

        void onPause(MediaPlayerProxy mp, int token, int position);

        void onResume(MediaPlayerProxy mp, int token, int position);

        void onStop(MediaPlayerProxy mp, int token, int position, boolean completed);
    }

    interface SeekListener {
        void onSeekStart(MediaPlayerProxy mp, int token, int position);

        void onSeekComplete(MediaPlayerProxy mp, int token, int position);
    }

    interface OnVideoSizeUpdateListener {
        void onVideoSizeUpdate(int width, int height);
    }
}
