package ru.valvonex.models.format;

/** A format of video files, of one quality (AUTO for an adaptive stream, which holds several). */
public class MediaFormat extends ContentFormat {
    public final ContentQuality Quality;

    protected MediaFormat(String name, ContentQuality quality) {
        super(name);
        Quality = quality;
    }

    /** The media format of that name, or null. */
    public static MediaFormat fromName(String name) {
        final ContentFormat format = ContentFormat.fromName(name);
        return format instanceof MediaFormat ? (MediaFormat) format : null;
    }

    public boolean isUhd() {
        return Quality == ContentQuality.ULTRA_HD_4K || Quality == ContentQuality.ULTRA_HD_4K_HDR;
    }

    public boolean isHdr() {
        return Quality == ContentQuality.ULTRA_HD_4K_HDR;
    }

    /** Whether the format of that name is an adaptive stream (of every quality at once). */
    public static boolean isAdaptive(String name) {
        final MediaFormat format = fromName(name);
        return format != null && format.Quality == ContentQuality.AUTO;
    }

    /** Whether the format of that name needs a DRM licence to play. */
    public static boolean isDrm(String name) {
        final MediaFormat format = fromName(name);
        return isDashWidevine(name) || format instanceof DashPlayready || format instanceof BaseWidevine || format instanceof HlsVcas;
    }

    public static boolean isDashWidevine(String name) {
        final MediaFormat format = fromName(name);
        return format instanceof DashWidevine || format instanceof DashWidevineAdaptive;
    }

    public static boolean isDashPlayready(String name) {
        return fromName(name) instanceof DashPlayready;
    }

    public static boolean isMp4(String name) {
        return fromName(name) instanceof Mp4;
    }
}
