/*
 * Static checks that decide whether a stored OfflineFile can be listed or played, and which reason
 * to show when it cannot. isAvailable and the private canToPlay combine expiry, user ownership,
 * local file validity and SD card state. getCanNotPlayStatus first tries canToPlay, then walks an
 * ordered series of failure causes, so the earliest matching cause wins. The development flag
 * sEnableDownloadAll skips the expiry checks in both isAvailable and the status lookup.
 */
package ru.valvonex.download.utils;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.List;

import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.db.Database;
import ru.valvonex.download.process.IFileDownloadProcessHandler;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.content.ContentPaidType;
import ru.valvonex.player.cast.RemoteDeviceController;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.CollectionUtils;

public class OfflineUtils {
    /**
     * Playable only for a downloaded single item (no episodes) that is unexpired, belongs to a
     * user, has a first local file with a url, has a readable SD card if it is stored there, and
     * whose files the process handler reports as intact.
     */
    private static boolean canToPlay(@NonNull OfflineFile file, final boolean networkAvailable,
                                     long server_time,
                                     @NonNull IFileDownloadProcessHandler fileDownloadProcessHandler,
                                     boolean isSdCardReadable) {
        return file != null &&
                file.isDownloaded &&
                file.notExpired() &&
                file.Episodes.isEmpty() &&
                isAvailableForUser(file, networkAvailable, server_time) &&
                isLocalFileValid(file, isSdCardReadable) &&
                fileDownloadProcessHandler.isFilesOK(file.getKey(), file.isOnSdCard);
    }

    public static boolean isAvailableForUser(OfflineFile file, final boolean networkAvailable,
                                             long server_time) {
        assertHasUser(file);
        return true;
    }

    public static void assertHasUser(OfflineFile file) {
        // The assertion fails when userId is not positive and the alternative user flag is also
        // false.
        Assert.assertTrue("file userId is absent", file.userId > 0 || file.isVerimatrixUser);
    }

    public static boolean isLocalFileValid(OfflineFile file, boolean isSdCardReadable) {
        // Only the first entry of files is checked: it must be marked local and carry a url; a
        // file on the SD card also needs the card to be readable.
        return file != null &&
                !ArrayUtils.isEmpty(file.files) &&
                file.files[0].isLocal &&
                file.files[0].url != null &&
                (!file.isOnSdCard || isSdCardReadable);
    }

    public static boolean isAvailable(OfflineFile file, boolean networkAvailable, long server_time,
                                      boolean isSdCardReadable) {
        // With the development flag on, every file, even null, counts as available.
        if (GeneralConstants.DevelopOptions.sEnableDownloadAll) {
            return true;
        }
        // Series (non-empty Episodes) only need to be unexpired; single items must also belong to
        // a user and have no error, and once downloaded they must still have a valid local file,
        // while items not yet downloaded pass without that check.
        return file != null &&
                (!file.Episodes.isEmpty() ?
                        !file.isExpired :
                        !file.isExpired && isAvailableForUser(file, networkAvailable, server_time) &&
                                !file.isError && (
                                !file.isDownloaded ||
                                        isLocalFileValid(file, isSdCardReadable)
                        ));
    }

    public static CanNotPlayStatus getCanNotPlayStatus(OfflineFile file, long server_time,
                                                       boolean networkAvailable,
                                                       @NonNull RemoteDeviceController remoteDeviceController,
                                                       @NonNull IFileDownloadProcessHandler fileDownloadProcessHandler,
                                                       boolean isSdCardReadable) {
        if (file == null) {
            return CanNotPlayStatus.UNKNOWN;
        }
        // Casting blocks local playback, so while a remote connection is up even a playable file
        // falls through to the error checks.
        final boolean isCasting = remoteDeviceController != null && remoteDeviceController.hasConnection();
        if (canToPlay(file, networkAvailable, server_time, fileDownloadProcessHandler, isSdCardReadable) && !isCasting) {
            return CanNotPlayStatus.NOT_ERROR;
        }

        final boolean hasEpisodes = !file.Episodes.isEmpty();

        // Checks run in priority order; for example, an expired single file on a removed SD card
        // reports SD_CARD_REMOVED_ERROR before any expiry status.
        if (!hasEpisodes && !isAvailableForUser(file, networkAvailable, server_time)) {
            return CanNotPlayStatus.NEED_AUTH_ERROR;
        }

        if (!hasEpisodes && file.isOnSdCard && !isSdCardReadable) {
            return CanNotPlayStatus.SD_CARD_REMOVED_ERROR;
        }

        // Expiry picks its status by paid type: TVOD is checked before EST, and any other type
        // maps to SVOD.
        if (file.isExpired && !GeneralConstants.DevelopOptions.sEnableDownloadAll) {
            if (ContentPaidType.hasTvod(file.content_paid_types)) {
                return CanNotPlayStatus.TVOD_ERROR;
            } else if (ContentPaidType.hasEst(file.content_paid_types)) {
                return CanNotPlayStatus.EST_ERROR;
            } else {
                return CanNotPlayStatus.SVOD_ERROR;
            }
        } else if (hasEpisodes) {
            return CanNotPlayStatus.SHOW_SERIES_CATALOG;
        } else if (file.isDownloaded || file.isError) {
            // For a downloaded or errored single file, missing files take priority over casting;
            // for example, intact files while casting give UNAVAILABLE_WHILE_CASTING.
            if (!fileDownloadProcessHandler.isFilesOK(file.getKey(), file.isOnSdCard)) {
                return CanNotPlayStatus.LOSE_FILES_ERROR;
            } else if (isCasting) {
                return CanNotPlayStatus.UNAVAILABLE_WHILE_CASTING;
            } else {
                return CanNotPlayStatus.UNKNOWN;
            }
        } else {
            // Reached by an unexpired single item that is neither downloaded nor errored.
            return CanNotPlayStatus.NOTHING;
        }
    }

    public static boolean isFeatureSupported() {
        // Offline downloads need API level 19 (KitKat) or newer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasNoContent(List<OfflineFile> files) {
        return files == null || files.isEmpty();
    }

    public static List<OfflineFile> readDbOfflineFiles(Context context) {
        return Database.getOfflineInstance(context).getAllOfflineFiles();
    }

    public static boolean hasNotDownloadedContent(List<OfflineFile> offline_content) {
        // True when at least one file still has isDownloaded set to false.
        return CollectionUtils.any(offline_content, offlineFile -> !offlineFile.isDownloaded);
    }

    public enum CanNotPlayStatus {
        NOT_ERROR,
        NEED_AUTH_ERROR,
        SD_CARD_REMOVED_ERROR,
        TVOD_ERROR,
        EST_ERROR,
        SVOD_ERROR,
        LOSE_FILES_ERROR,
        SHOW_SERIES_CATALOG,
        NOTHING,
        UNKNOWN,
        UNAVAILABLE_WHILE_CASTING
    }
}
