package ru.valvonex.models.format;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum ContentQuality implements TokenizedEnum<ContentQuality> {
    AUTO("auto"),
    LOW("low"),
    HIGH("high"),
    SUPER_HIGH("super_high"),
    HD_720("hd_720"),
    HD_1080("hd_1080"),
    ULTRA_HD_4K("ultra_hd_4k"),
    ULTRA_HD_4K_HDR("ultra_hd_4k_hdr"),
    ;

    public final String Token;

    ContentQuality(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ContentQuality getDefault() {
        return AUTO;
    }

    /** The quality of the media format of that name, or null. */
    public static ContentQuality fromFormatName(String formatName) {
        final ContentFormat format = ContentFormat.fromName(formatName);
        return format instanceof MediaFormat ? ((MediaFormat) format).Quality : null;
    }
}
