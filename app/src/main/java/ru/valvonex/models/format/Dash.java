/*
 * Declares the five clear DASH formats, one per quality from LOW to HD_1080; each constant
 * registers itself under its name with ContentFormat when it is made.
 */
package ru.valvonex.models.format;

/** A clear DASH stream, one format per quality. */
public class Dash extends BaseDash {
    public static final Dash LOW = new Dash("DASH-lo", ContentQuality.LOW);
    public static final Dash HIGH = new Dash("DASH-hi", ContentQuality.HIGH);
    public static final Dash SUPER_HIGH = new Dash("DASH-shq", ContentQuality.SUPER_HIGH);
    public static final Dash HD_720 = new Dash("DASH-hd720", ContentQuality.HD_720);
    public static final Dash HD_1080 = new Dash("DASH-hd1080", ContentQuality.HD_1080);

    /**
     * Private, so these five constants are the only Dash formats there are.
     */
    private Dash(String name, ContentQuality quality) {
        super(name, quality);
    }
}
