package ru.valvonex.models.format;

/** A DASH stream (an MPD manifest and its segments). */
public abstract class BaseDash extends MediaFormat {
    protected BaseDash(String name, ContentQuality quality) {
        super(name, quality);
    }
}
