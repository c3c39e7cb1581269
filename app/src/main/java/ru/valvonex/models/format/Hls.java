/*
 * Declares the single HLS format, adaptive because its quality is AUTO.
 */
package ru.valvonex.models.format;

/** An adaptive HLS stream. */
public class Hls extends MediaFormat {
    public static final Hls HLS = new Hls("HLS");

    private Hls(String name) {
        super(name, ContentQuality.AUTO);
    }
}
