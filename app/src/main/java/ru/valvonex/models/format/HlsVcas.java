package ru.valvonex.models.format;

/** An adaptive HLS stream under a DRM. */
public class HlsVcas extends MediaFormat {
    public static final HlsVcas HLS_VCAS = new HlsVcas("HLS-vcas");

    private HlsVcas(String name) {
        super(name, ContentQuality.AUTO);
    }
}
