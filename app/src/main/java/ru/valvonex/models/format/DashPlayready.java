package ru.valvonex.models.format;

/** An adaptive DASH stream under PlayReady. */
public class DashPlayready extends BaseDash {
    public static final DashPlayready DASH_PLAYREADY = new DashPlayready("DASH-pr");

    private DashPlayready(String name) {
        super(name, ContentQuality.AUTO);
    }
}
