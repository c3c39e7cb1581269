package com.talnemex.libmediaplayercommon;

import com.talnemex.libmediaplayercommon.base.player.TalneMexMediaPlayer;

/** Creates the players the app plays its streams with. */
public final class MediaPlayerCreationHelper {

    private MediaPlayerCreationHelper() {
    }

    public static TalneMexMediaPlayer createMediaPlayer() {
        return new TalneMexMediaPlayer();
    }
}
