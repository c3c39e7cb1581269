/*
 * Holds one track as TalneMexMediaPlayer.getTracks reports it, built from the engine's tracks or
 * from the library player's localizations, qualities and timed texts. type holds one of the three
 * TYPE_ constants, and any other value makes every is... method return false.
 */
package com.talnemex.libmediaplayercommon.base.player;

/** A track of the stream that plays: a playback variant, an audio or a subtitles track. */
public class PlayerTrackInfo {
    public static final int TYPE_PLAYBACK = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_TIMED_TEXT = 3;

    private final int type;
    private final String language;
    private final String name;
    /**
     * For a library quality this is the frame area used as its key, not a real bitrate; library
     * audio and subtitle tracks carry 0 here and in width and height.
     */
    private final int bitrate;
    private final int width;
    private final int height;
    private final boolean selected;

    public PlayerTrackInfo(int type, String language, String name, int bitrate, int width, int height,
                           boolean selected) {
        this.type = type;
        this.language = language;
        this.name = name;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.selected = selected;
    }

    public boolean isPlayback() {
        return type == TYPE_PLAYBACK;
    }

    public boolean isAudioTrack() {
        return type == TYPE_AUDIO;
    }

    public boolean isTimedTextTrack() {
        return type == TYPE_TIMED_TEXT;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSelected() {
        return selected;
    }
}
