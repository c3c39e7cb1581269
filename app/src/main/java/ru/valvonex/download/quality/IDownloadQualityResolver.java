package ru.valvonex.download.quality;

import ru.valvonex.models.format.ContentQuality;

/** Tells the quality in which to download. */
public interface IDownloadQualityResolver {
    ContentQuality getContentQuality(int maxHeight);
}
