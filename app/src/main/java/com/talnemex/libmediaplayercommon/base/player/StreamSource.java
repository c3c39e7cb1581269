/*
 * Carries one stream to play: TalneMexMediaPlayer.prepareAsync opens uri from seekPositionMs, or
 * starts the video library's player when it is an IviStreamSource, and HudPlayer.sourceId reports
 * its id. Only seekPositionMs and licenseServer can change after construction.
 */
package com.talnemex.libmediaplayercommon.base.player;

/** A stream to play: its address, where to start, the audio language and the content's id. */
public class StreamSource {
    private final String uri;
    private int seekPositionMs;
    /**
     * For a library stream, the localization in this language is chosen at its first start.
     */
    private final String language;
    private final String id;
    private String licenseServer;
    /**
     * Fixed at MEDIA_PLAYER_DRM_TYPE_UNKNOWN (0) for every source.
     */
    private final int drmType = TalneMexMediaPlayer.MEDIA_PLAYER_DRM_TYPE_UNKNOWN;

    public StreamSource(String uri, int seekPositionMs, String language, String id) {
        this.uri = uri;
        this.seekPositionMs = seekPositionMs;
        this.language = language;
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public int getSeekPositionMs() {
        return seekPositionMs;
    }

    public void setSeekPositionMs(int seekPositionMs) {
        this.seekPositionMs = seekPositionMs;
    }

    public String getLanguage() {
        return language;
    }

    public String getId() {
        return id;
    }

    public String getLicenseServer() {
        return licenseServer;
    }

    public void setLicenseServer(String licenseServer) {
        this.licenseServer = licenseServer;
    }

    public int getDrmType() {
        return drmType;
    }
}
