package ru.valvonex.models.format;

/** A DASH stream in HEVC with high dynamic range, in ultra HD. */
public class DashHevcDd extends BaseDash {
    public static final DashHevcDd ULTRA_HD_4K_HDR = new DashHevcDd("DASH-hevc-hdr", ContentQuality.ULTRA_HD_4K_HDR);

    private DashHevcDd(String name, ContentQuality quality) {
        super(name, quality);
    }
}
