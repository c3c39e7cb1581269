package ru.valvonex.models.format;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum ContentQuality implements TokenizedEnum<ContentQuality> {
    AUTO("auto", 0, 0),
    LOW("low", 640, 360),
    HIGH("high", 854, 480),
    SUPER_HIGH("super_high", 1024, 576),
    HD_720("hd_720", 1280, 720),
    HD_1080("hd_1080", 1920, 1080),
    ULTRA_HD_4K("ultra_hd_4k", 3840, 2160),
    ULTRA_HD_4K_HDR("ultra_hd_4k_hdr", 3840, 2160),
    ;

    public final String Token;
    /** The size of a frame of this quality (0 for AUTO, which has every size). */
    public final int Width;
    public final int Height;

    ContentQuality(String token, int width, int height) {
        Token = token;
        Width = width;
        Height = height;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ContentQuality getDefault() {
        return AUTO;
    }

    public boolean isAuto() {
        return this == AUTO;
    }

    /** The pixels of a frame of this quality. */
    public int getFrameSize() {
        return Width * Height;
    }

    /** The quality as statistics name it. */
    public String getSuffix() {
        return Token;
    }

    /** The quality of the media format of that name, or null. */
    public static ContentQuality fromFormatName(String formatName) {
        final ContentFormat format = ContentFormat.fromName(formatName);
        return format instanceof MediaFormat ? ((MediaFormat) format).Quality : null;
    }
}
