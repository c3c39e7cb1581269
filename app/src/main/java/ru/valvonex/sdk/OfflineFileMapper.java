/*
 * Turns a stored OfflineFile into the DownloadedFileInfo object the SDK exposes. Scalar fields are
 * copied one by one, and each nested array is converted by its own helper. Media file arrays, both
 * the top-level one and the one inside each localization, go through one shared MediaFileMapper.
 * Episodes are converted by calling transform on each one, so an episode's own episodes are
 * converted too. The helpers turn null arrays into shared empty arrays and a null episode
 * collection into an empty list, so they never return null; a null OfflineFile yields null.
 */
package ru.valvonex.sdk;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.Property;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.sdk.download.model.DownloadedFileInfo;
import ru.valvonex.sdk.download.model.DownloadedLocalizationFile;
import ru.valvonex.sdk.download.model.DownloadedMediaFile;
import ru.valvonex.sdk.download.model.DownloadedProperty;
import ru.valvonex.sdk.download.model.DownloadedSubtitlesFile;
import ru.valvonex.sdk.download.model.IviDownloadErrorType;
import ru.valvonex.utils.Transform;

public class OfflineFileMapper implements Transform<OfflineFile, DownloadedFileInfo> {

    private static final DownloadedMediaFile[] EMPTY_DOWNLOADED_MEDIA_FILES = new DownloadedMediaFile[0];
    /**
     * Returned by the array helpers for null input; having no elements, one instance serves every
     * call.
     */
    private static final DownloadedLocalizationFile[] EMPTY_DOWNLOADED_LOCALIZATION_FILES = new DownloadedLocalizationFile[0];
    private static final DownloadedProperty[] EMPTY_DOWNLOADED_PROPERTIES = new DownloadedProperty[0];
    private static final DownloadedSubtitlesFile[] EMPTY_DOWNLOADED_SUBTITLES_FILES = new DownloadedSubtitlesFile[0];

    /**
     * MediaFileMapper has no instance state, so this one object is reused for every media file
     * array this mapper converts.
     */
    private final MediaFileMapper mMediaFileMapper = new MediaFileMapper();

    @Override
    @Nullable
    public DownloadedFileInfo transform(@Nullable OfflineFile offlineFile) {
        // Also reached from transformEpisodes, where a null episode becomes a null element of the
        // list.
        if (offlineFile == null) {
            return null;
        }
        DownloadedFileInfo downloadedFileInfo = new DownloadedFileInfo();

        downloadedFileInfo.setTitle(offlineFile.title);
        downloadedFileInfo.setCompilationTitle(offlineFile.compilationTitle);
        downloadedFileInfo.setLastPlayedSec(offlineFile.lastPlayedSec);
        downloadedFileInfo.setDuration(offlineFile.duration);
        downloadedFileInfo.setLocalizationFiles(transformLocalizationFileArray(offlineFile.localizations));
        downloadedFileInfo.setSubtitlesFiles(transformSubtitlesFileArray(offlineFile.subtitles));
        downloadedFileInfo.setMediaFiles(transformMediaFileArray(offlineFile.files));
        downloadedFileInfo.setProperties(transformPropertyArray(offlineFile.properties));
        downloadedFileInfo.setDownloaded(offlineFile.isDownloaded);
        downloadedFileInfo.setPaused(offlineFile.isPaused);
        downloadedFileInfo.setError(offlineFile.isError);
        downloadedFileInfo.setUserId(offlineFile.userId);
        downloadedFileInfo.setVerimatrixUser(offlineFile.isVerimatrixUser);
        downloadedFileInfo.setExpired(offlineFile.isExpired);
        downloadedFileInfo.setFinishTime(offlineFile.finishTime);
        downloadedFileInfo.setFirstPlayTime(offlineFile.firstPlayTime);
        downloadedFileInfo.setBytes(offlineFile.bytes);
        downloadedFileInfo.setOnSdCard(offlineFile.isOnSdCard);
        downloadedFileInfo.setDownloadProgress(offlineFile.downloadProgress);
        // Maps between the two enums by constant name, so every constant of lastExceptionType's
        // type needs an IviDownloadErrorType constant of the same name, or valueOf throws
        // IllegalArgumentException. lastExceptionType must also be non-null.
        downloadedFileInfo.setLastExceptionType(IviDownloadErrorType.valueOf(offlineFile.lastExceptionType.name()));
        downloadedFileInfo.setId(offlineFile.id);
        downloadedFileInfo.setTitleString(offlineFile.titleString);
        downloadedFileInfo.setDescription(offlineFile.description);
        downloadedFileInfo.setVideo(offlineFile.isVideo);
        downloadedFileInfo.setIviRating10(offlineFile.ivi_rating_10);
        downloadedFileInfo.setKpRating(offlineFile.kp_rating);
        downloadedFileInfo.setImdbRating(offlineFile.imdb_rating);
        downloadedFileInfo.setYear(offlineFile.year);
        downloadedFileInfo.setKind(offlineFile.kind);
        downloadedFileInfo.setCountry(offlineFile.country);
        downloadedFileInfo.setGenres(offlineFile.genres);
        downloadedFileInfo.setCategories(offlineFile.categories);
        downloadedFileInfo.setRestrict(offlineFile.restrict);
        downloadedFileInfo.setPosterOriginal(offlineFile.posterOriginal);
        downloadedFileInfo.setThumbOriginal(offlineFile.thumbOriginal);
        downloadedFileInfo.setCompilation(offlineFile.compilation);
        downloadedFileInfo.setSeason(offlineFile.season);
        downloadedFileInfo.setEpisode(offlineFile.episode);
        downloadedFileInfo.setLastEpisode(offlineFile.last_episode);
        downloadedFileInfo.setDurationMinutes(offlineFile.duration_minutes);
        downloadedFileInfo.setDownloadStartTime(offlineFile.downloadStartTime);
        downloadedFileInfo.setDownloadResumeTime(offlineFile.downloadResumeTime);
        downloadedFileInfo.setDownloadDurationTime(offlineFile.downloadDurationTime);
        // The stored quality is already a content quality, so it only needs converting, unlike
        // media files, where it is parsed from the format name.
        downloadedFileInfo.setQuality(IviPlayerQualityConverter.fromContent(offlineFile.quality));
        downloadedFileInfo.setUrl(offlineFile.url);
        // Each episode goes back through this same transform, including its own episodes and
        // nested files.
        downloadedFileInfo.setEpisodes(transformEpisodes(offlineFile.Episodes));
        // Restrict text and key come from OfflineFile methods rather than fields, so their values
        // are captured at the time of conversion.
        downloadedFileInfo.setRestrictText(offlineFile.getRestrictText());
        // localRpcContext is dereferenced, so it must be set on every OfflineFile converted,
        // episodes included.
        downloadedFileInfo.setContentId(offlineFile.localRpcContext.contentid);
        downloadedFileInfo.setKey(offlineFile.getKey());
        return downloadedFileInfo;
    }

    private List<DownloadedFileInfo> transformEpisodes(@Nullable Collection<OfflineFile> offlineFiles) {
        // Null and empty collections both return Collections.emptyList(), which is immutable, so
        // callers must copy it before adding.
        if (offlineFiles != null && !offlineFiles.isEmpty()) {
            // Output order follows the source collection's iteration order.
            List<DownloadedFileInfo> downloadedFileInfoList = new ArrayList<>();
            for (OfflineFile file : offlineFiles) {
                downloadedFileInfoList.add(transform(file));
            }
            return downloadedFileInfoList;
        }
        return Collections.emptyList();
    }

    /**
     * Copies the localization's fields and converts its own media files through the shared
     * MediaFileMapper; the localization must be non-null.
     */
    private DownloadedLocalizationFile transformLocalizationFile(Localization localization) {
        DownloadedLocalizationFile downloadedLocalizationFile = new DownloadedLocalizationFile();
        downloadedLocalizationFile.setCreditsBeginTime(localization.credits_begin_time);
        downloadedLocalizationFile.setForcedSubsId(localization.forced_subs_id);
        downloadedLocalizationFile.setLang(localization.lang);
        downloadedLocalizationFile.setLangShortName(localization.lang_short_name);
        downloadedLocalizationFile.setLocalizationTitle(localization.localization_title);
        downloadedLocalizationFile.setMediaFiles(transformMediaFileArray(localization.files));
        return downloadedLocalizationFile;
    }

    /**
     * Output has the same length and order as the input, with each element converted by
     * transformLocalizationFile; null input gives the shared empty array.
     */
    private DownloadedLocalizationFile[] transformLocalizationFileArray(@Nullable Localization[] localization) {
        if (localization == null) {
            return EMPTY_DOWNLOADED_LOCALIZATION_FILES;
        }
        int fileSize = localization.length;
        DownloadedLocalizationFile[] transformedFiles = new DownloadedLocalizationFile[fileSize];
        for (int i = 0; i < fileSize; i++) {
            transformedFiles[i] = transformLocalizationFile(localization[i]);
        }
        return transformedFiles;
    }

    /**
     * Copies the four property fields unchanged; property must be non-null.
     */
    private DownloadedProperty transformProperty(Property property) {
        DownloadedProperty downloadedProperty = new DownloadedProperty();
        downloadedProperty.setProperty(property.property);
        downloadedProperty.setPropertyId(property.property_id);
        downloadedProperty.setValue(property.value);
        downloadedProperty.setValueId(property.value_id);
        return downloadedProperty;
    }

    /**
     * Same length-preserving loop as the localization array; a null array yields the shared empty
     * property array.
     */
    private DownloadedProperty[] transformPropertyArray(@Nullable Property[] properties) {
        if (properties == null) {
            return EMPTY_DOWNLOADED_PROPERTIES;
        }
        int fileSize = properties.length;
        DownloadedProperty[] downloadedProperties = new DownloadedProperty[fileSize];
        for (int i = 0; i < fileSize; i++) {
            downloadedProperties[i] = transformProperty(properties[i]);
        }
        return downloadedProperties;
    }

    /**
     * Delegates to MediaFileMapper, which also returns an empty array for null, so localizations
     * and the top-level file list behave the same.
     */
    private DownloadedMediaFile[] transformMediaFileArray(@Nullable MediaFile[] files) {
        return mMediaFileMapper.transform(files);
    }

    /**
     * Copies the subtitle fields, localPath included, unchanged; the element must be non-null.
     */
    private DownloadedSubtitlesFile transformSubtitlesFile(SubtitlesFile subtitlesFile) {
        DownloadedSubtitlesFile downloadedSubtitlesFile = new DownloadedSubtitlesFile();
        downloadedSubtitlesFile.setContentFormat(subtitlesFile.content_format);
        downloadedSubtitlesFile.setId(subtitlesFile.id);
        downloadedSubtitlesFile.setUrl(subtitlesFile.url);
        downloadedSubtitlesFile.setDescription(subtitlesFile.description);
        downloadedSubtitlesFile.setLang(subtitlesFile.lang);
        downloadedSubtitlesFile.setLangShortName(subtitlesFile.lang_short_name);
        downloadedSubtitlesFile.setLocalPath(subtitlesFile.localPath);
        return downloadedSubtitlesFile;
    }

    /**
     * Length-preserving conversion as above; null yields the shared empty subtitles array.
     */
    private DownloadedSubtitlesFile[] transformSubtitlesFileArray(@Nullable SubtitlesFile[] files) {
        if (files == null) {
            return EMPTY_DOWNLOADED_SUBTITLES_FILES;
        }
        int fileSize = files.length;
        DownloadedSubtitlesFile[] downloadedFiles = new DownloadedSubtitlesFile[fileSize];
        for (int i = 0; i < fileSize; i++) {
            downloadedFiles[i] = transformSubtitlesFile(files[i]);
        }
        return downloadedFiles;
    }
}
