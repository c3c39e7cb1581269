/*
 * Adapts an SDK quality resolver to the internal interface, converting each IviPlayerQuality it
 * returns into a ContentQuality through IviPlayerQualityConverter.fromSdk.
 */
package ru.valvonex.sdk;

import androidx.annotation.NonNull;

import ru.valvonex.download.quality.IDownloadQualityResolver;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.sdk.download.quality.DownloadQualityResolver;

@SuppressWarnings("WeakerAccess")
class DownloadQualityResolverAdapter implements IDownloadQualityResolver {

    private final DownloadQualityResolver mQualityResolver;

    DownloadQualityResolverAdapter(@NonNull DownloadQualityResolver qualityResolver) {
        mQualityResolver = qualityResolver;
    }

    @Override
    public ContentQuality getContentQuality(int maxHeight) {
        // maxHeight is passed through unchanged; only the result type is converted.
        return IviPlayerQualityConverter.fromSdk(mQualityResolver.getContentQuality(maxHeight));
    }

}
