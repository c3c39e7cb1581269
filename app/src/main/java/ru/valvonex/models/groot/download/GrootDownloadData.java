/*
 * Builds a download analytics event from an OfflineFile, recording its content and compilation ids
 * when positive, whether it is stored on the SD card, and a quality label taken from the first
 * file's format.
 */
package ru.valvonex.models.groot.download;

import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.groot.BaseGrootTrackData;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

public class GrootDownloadData extends BaseGrootTrackData {

    private static final String DOWNLOAD_PLACE_INTERNAL = "inner";
    private static final String DOWNLOAD_PLACE_EXTERNAL = "sd";

    private static final String QUALITY_HD = "HD";
    private static final String QUALITY_SHQ= "SQH";


    public GrootDownloadData(final String eventName, final OfflineFile file, final int subSiteId, final int sectionId) {
        super(eventName, subSiteId, sectionId);
        Assert.assertNotNull(file);
        // Skips all file props when file is null, in case the assertion above does not stop
        // execution.
        if (file != null) {
            if (file.id > 0) {
                putPropsParam("content_id", file.id);
            }

            if (file.compilation > 0) {
                putPropsParam("compilation_id", file.compilation);
            }

            final String sdFlag = file.isOnSdCard ? DOWNLOAD_PLACE_EXTERNAL : DOWNLOAD_PLACE_INTERNAL;
            putPropsParam("download_place", sdFlag);

            if(!ArrayUtils.isEmpty(file.files)) {
                // Only the first entry of files decides the label: a format mapping to HD_720
                // gives "HD", and any other format gives "SQH".
                final ContentQuality quality = ContentQuality.fromFormatName(file.files[0].content_format);
                final String qualityFlag = quality == ContentQuality.HD_720 ? QUALITY_HD : QUALITY_SHQ; // TODO тут не все качества
                putPropsParam("quality", qualityFlag);
            }
        }
    }
}
