package ru.valvonex.models.format;

/** An adaptive HLS stream whose segments are AES-encrypted with keys the playlist names. */
public class HlsAes extends MediaFormat {
    public static final HlsAes HLS_AES = new HlsAes("HLS-aes");

    private HlsAes(String name) {
        super(name, ContentQuality.AUTO);
    }
}
