package com.talnemex.libmediaplayercommon.base.player;

/** The quality of a playback as the player measures it. */
public class PlayerQOS {
    /** How much of the stream is buffered ahead of the position. */
    public int mBufferLengthMsec;
    /** How long the playback has waited for buffering so far. */
    public int mBufferingTimeSec;

    public interface IMediaPlayerQOSListener {
        void onQOS(PlayerQOS qos);
    }
}
