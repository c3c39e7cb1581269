/*
 * Exposes the internal singleton quality resolver through the SDK interface, converting each
 * ContentQuality it returns into IviPlayerQuality. It is the reverse direction of
 * DownloadQualityResolverAdapter.
 */
package ru.valvonex.sdk;

import ru.valvonex.download.quality.IDownloadQualityResolver;
import ru.valvonex.sdk.download.quality.DownloadQualityResolver;

@SuppressWarnings("WeakerAccess")
public class DownloadQualityResolverImpl implements DownloadQualityResolver {

    private final IDownloadQualityResolver mQualityResolver = ru.valvonex.download.quality.DownloadQualityResolver.getInstance();

    @Override
    public IviPlayerQuality getContentQuality(int maxHeight) {
        return IviPlayerQualityConverter.fromContent(mQualityResolver.getContentQuality(maxHeight));
    }

}
