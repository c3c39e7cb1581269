/*
 * Converts a ContentQuality to a frame height through fromQuality. Each constant stores its height
 * in Height.
 */
package ru.valvonex.models.vigo;

import ru.valvonex.models.format.ContentQuality;

/** A quality as the QoS sessions count it: the height of its frames (0 for auto). */
public enum VigoQuality {
    AUTO(0),
    Q360(360),
    Q480(480),
    Q576(576),
    Q720(720),
    Q1080(1080),
    Q2160(2160);

    public final int Height;

    VigoQuality(int height) {
        Height = height;
    }

    /**
     * Null and any quality missing from the switch both fall back to AUTO, whose height is 0. Both
     * 4K variants share Q2160; for example, ULTRA_HD_4K_HDR gives 2160.
     */
    public static VigoQuality fromQuality(ContentQuality quality) {
        if (quality == null) {
            return AUTO;
        }
        switch (quality) {
            case LOW: return Q360;
            case HIGH: return Q480;
            case SUPER_HIGH: return Q576;
            case HD_720: return Q720;
            case HD_1080: return Q1080;
            case ULTRA_HD_4K:
            case ULTRA_HD_4K_HDR: return Q2160;
            default: return AUTO;
        }
    }
}
