package ru.valvonex.models.format;

/** A Widevine file for the platform's media player, one format per quality. */
public class Widevine extends BaseWidevine {
    public static final Widevine HIGH = new Widevine("WV-hi", ContentQuality.HIGH);
    public static final Widevine HD_720 = new Widevine("WV-hd720", ContentQuality.HD_720);

    private Widevine(String name, ContentQuality quality) {
        super(name, quality);
    }
}
