package com.talnemex.libmediaplayercommon.base.player;

/** A media player, and the listeners it calls. */
public interface IMediaPlayer {

    /** Gets the text of the subtitles shown now, null when none is shown. */
    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer player, String text);
    }
}
