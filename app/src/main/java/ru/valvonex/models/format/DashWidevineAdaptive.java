/*
 * Declares the one adaptive DASH format under Widevine; with AUTO quality it counts as adaptive,
 * Widevine DASH and DRM.
 */
package ru.valvonex.models.format;

/** An adaptive DASH stream under Widevine. */
public class DashWidevineAdaptive extends BaseDash {
    public static final DashWidevineAdaptive DASH_WIDEVINE_ADAPTIVE = new DashWidevineAdaptive("DASH-wv-adaptive");

    private DashWidevineAdaptive(String name) {
        super(name, ContentQuality.AUTO);
    }
}
