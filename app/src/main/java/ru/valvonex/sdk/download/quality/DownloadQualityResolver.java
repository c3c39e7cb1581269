/*
 * Supplies the download quality to use for a given content id.
 */
package ru.valvonex.sdk.download.quality;

import ru.valvonex.sdk.IviPlayerQuality;

/**
 * Определитель качества загрузки.
 */

public interface DownloadQualityResolver {
    IviPlayerQuality getContentQuality(int contentId);
}
