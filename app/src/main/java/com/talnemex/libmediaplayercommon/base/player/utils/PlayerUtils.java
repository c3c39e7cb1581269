package com.talnemex.libmediaplayercommon.base.player.utils;

import com.talnemex.libmediaplayercommon.base.player.TalneMexMediaPlayer;
import com.talnemex.utils.LogTv;

/** Which player this device plays with. */
public final class PlayerUtils {
    /** The app's own player, TalneMexMediaPlayer: it chooses bandwidths and scales the picture. */
    public static final int PLAYER_TYPE_SPB = 10;

    private PlayerUtils() {
    }

    public static int getPlayerType() {
        return PLAYER_TYPE_SPB;
    }

    public static void onSpbPlayerCreated(TalneMexMediaPlayer player) {
        LogTv.d(PlayerUtils.class, "player created, type ", player.getPlayerType());
    }
}
