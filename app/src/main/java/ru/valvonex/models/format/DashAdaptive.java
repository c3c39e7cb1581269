/*
 * Declares the one adaptive clear DASH format; its AUTO quality makes MediaFormat.isAdaptive true
 * for its name.
 */
package ru.valvonex.models.format;

/** An adaptive clear DASH stream. */
public class DashAdaptive extends BaseDash {
    public static final DashAdaptive DASH_ADAPTIVE = new DashAdaptive("DASH-adaptive");

    private DashAdaptive(String name) {
        super(name, ContentQuality.AUTO);
    }
}
