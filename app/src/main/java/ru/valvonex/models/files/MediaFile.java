package ru.valvonex.models.files;

import ru.valvonex.models.BaseValue;
import ru.valvonex.models.format.ContentFormat;
import ru.valvonex.models.format.ContentFormatBased;
import ru.valvonex.processor.Value;

public class MediaFile extends BaseValue implements ContentFormatBased {
    @Value
    public int id;
    @Value
    public String url;
    @Value
    public String content_format;
    @Value
    public long size_in_bytes;
    @Value
    public long size;
    @Value
    public String mdrm_asset_id;
    @Value
    public String sessionId;
    @Value
    public boolean isLocal;

    public MediaFile() {
    }

    public MediaFile(String url, String contentFormat) {
        this.url = url;
        this.content_format = contentFormat;
    }

    public String getContentFormatName() {
        return content_format;
    }

    public ContentFormat getContentFormat() {
        return ContentFormat.fromName(content_format);
    }

    /** The address to play the file at, in the language given. */
    public VideoUrl makeVideoUrl(String contentLanguage) {
        return makeVideoUrl(false, contentLanguage);
    }

    /** The address to play the file at; an unchecked one is played without asking the address first. */
    public VideoUrl makeVideoUrl(boolean unchecked, String contentLanguage) {
        final VideoUrl videoUrl = new VideoUrl(url, content_format, contentLanguage, isLocal);
        videoUrl.unchecked = unchecked;
        return videoUrl;
    }

    /** The size that the server gave, else the size worked out for the file. */
    public long getSizeBytes() {
        return size_in_bytes > 0 ? size_in_bytes : size;
    }
}
