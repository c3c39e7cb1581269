/*
 * Declares the five DASH formats under Widevine, one per quality; MediaFormat.isDashWidevine and
 * isDrm are true for each of their names, and each registers with ContentFormat when made.
 */
package ru.valvonex.models.format;

/** A DASH stream under Widevine, one format per quality. */
public class DashWidevine extends BaseDash {
    public static final DashWidevine LOW = new DashWidevine("DASH-wv-lo", ContentQuality.LOW);
    public static final DashWidevine HIGH = new DashWidevine("DASH-wv-hi", ContentQuality.HIGH);
    public static final DashWidevine SUPER_HIGH = new DashWidevine("DASH-wv-shq", ContentQuality.SUPER_HIGH);
    public static final DashWidevine HD_720 = new DashWidevine("DASH-wv-hd720", ContentQuality.HD_720);
    public static final DashWidevine HD_1080 = new DashWidevine("DASH-wv-hd1080", ContentQuality.HD_1080);

    /**
     * Private, so no DashWidevine formats exist beyond these five.
     */
    private DashWidevine(String name, ContentQuality quality) {
        super(name, quality);
    }
}
