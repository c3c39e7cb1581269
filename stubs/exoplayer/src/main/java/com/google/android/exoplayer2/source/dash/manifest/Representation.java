/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source.dash.manifest;

/** A representation of a track: its id, bitrate and the address of its media (resolved against the manifest's). */
public class Representation {
    public final String id;
    public final int bandwidth;
    public final String baseUrl;

    public Representation(String id, int bandwidth, String baseUrl) {
        this.id = id;
        this.bandwidth = bandwidth;
        this.baseUrl = baseUrl;
    }
}
