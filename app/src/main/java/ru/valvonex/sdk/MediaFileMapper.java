/*
 * Converts an array of MediaFile records into DownloadedMediaFile objects, one output per input at
 * the same index. Each field is copied, and the player quality is derived from the content format
 * name. A null array yields a shared empty array rather than null.
 */
package ru.valvonex.sdk;

import androidx.annotation.Nullable;

import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.sdk.download.model.DownloadedMediaFile;
import ru.valvonex.utils.Transform;

public class MediaFileMapper implements Transform<MediaFile[], DownloadedMediaFile[]> {

    /**
     * A zero-length array has no slots to change, so one instance is returned for every null
     * input.
     */
    private static final DownloadedMediaFile[] EMPTY_DOWNLOADED_MEDIA_FILES = new DownloadedMediaFile[0];

    @Override
    public DownloadedMediaFile[] transform(@Nullable MediaFile[] mediaFiles) {
        if (mediaFiles == null) return EMPTY_DOWNLOADED_MEDIA_FILES;
        int fileSize = mediaFiles.length;
        DownloadedMediaFile[] downloadedMediaFiles = new DownloadedMediaFile[fileSize];
        for (int i = 0; i < fileSize; i++) {
            // Each element must be non-null, since its fields are read directly.
            downloadedMediaFiles[i] = transformMediaFile(mediaFiles[i]);
        }
        return downloadedMediaFiles;
    }

    private DownloadedMediaFile transformMediaFile(MediaFile mediaFile) {
        DownloadedMediaFile downloadedMediaFile = new DownloadedMediaFile();
        downloadedMediaFile.setContentFormat(mediaFile.content_format);
        downloadedMediaFile.setId(mediaFile.id);
        downloadedMediaFile.setUrl(mediaFile.url);
        downloadedMediaFile.setLocal(mediaFile.isLocal);
        downloadedMediaFile.setMdrmAssetId(mediaFile.mdrm_asset_id);
        downloadedMediaFile.setSessionId(mediaFile.sessionId);
        downloadedMediaFile.setFileSize(mediaFile.size_in_bytes);
        // Quality is not copied but derived: content_format is parsed by
        // ContentQuality.fromFormatName, and the result is converted to the SDK's player quality.
        downloadedMediaFile.setIviPlayerQuality(IviPlayerQualityConverter.fromContent(ContentQuality.fromFormatName(mediaFile.content_format)));
        return downloadedMediaFile;
    }
}
