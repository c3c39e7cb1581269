package ru.valvonex.download.quality;

import ru.valvonex.models.format.ContentQuality;

/**
 * The quality to download for a frame height: the highest one whose frames are no taller, the
 * lowest when none is.
 */
public class DownloadQualityResolver implements IDownloadQualityResolver {

    private static final IDownloadQualityResolver INSTANCE = new DownloadQualityResolver();

    private DownloadQualityResolver() {
    }

    public static IDownloadQualityResolver getInstance() {
        return INSTANCE;
    }

    @Override
    public ContentQuality getContentQuality(int maxHeight) {
        ContentQuality result = ContentQuality.LOW;
        for (ContentQuality quality : ContentQuality.values()) {
            if (!quality.isAuto() && quality.Height <= maxHeight && quality.Height > result.Height) {
                result = quality;
            }
        }
        return result;
    }
}
