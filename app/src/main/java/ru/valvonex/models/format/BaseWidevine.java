package ru.valvonex.models.format;

/** A file under Widevine that the platform's media player plays. */
public abstract class BaseWidevine extends MediaFormat {
    protected BaseWidevine(String name, ContentQuality quality) {
        super(name, quality);
    }
}
