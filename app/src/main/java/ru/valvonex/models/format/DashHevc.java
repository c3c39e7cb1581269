package ru.valvonex.models.format;

/** A DASH stream in HEVC, in ultra HD. */
public class DashHevc extends BaseDash {
    public static final DashHevc ULTRA_HD_4K = new DashHevc("DASH-hevc-uhd", ContentQuality.ULTRA_HD_4K);

    protected DashHevc(String name, ContentQuality quality) {
        super(name, quality);
    }
}
