/*
 * Declares five progressive MP4 formats, one per quality from LOW to HD_1080; MediaFormat.isMp4 is
 * true for their names, and each registers with ContentFormat on creation.
 */
package ru.valvonex.models.format;

/** Progressive MP4 files, one format per quality. */
public class Mp4 extends MediaFormat {
    public static final Mp4 LOW = new Mp4("MP4-lo", ContentQuality.LOW);
    public static final Mp4 HIGH = new Mp4("MP4-hi", ContentQuality.HIGH);
    public static final Mp4 SUPER_HIGH = new Mp4("MP4-shq", ContentQuality.SUPER_HIGH);
    public static final Mp4 HD_720 = new Mp4("MP4-hd720", ContentQuality.HD_720);
    public static final Mp4 HD_1080 = new Mp4("MP4-hd1080", ContentQuality.HD_1080);

    /**
     * Private, so these five are the only Mp4 formats.
     */
    private Mp4(String name, ContentQuality quality) {
        super(name, quality);
    }
}
