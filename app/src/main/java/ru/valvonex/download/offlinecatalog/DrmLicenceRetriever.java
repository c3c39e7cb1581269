/*
 * Refreshes the DRM license of one offline file, and only does so when a key for the file's DRM
 * key id is already stored in the preferences and the file has media entries. It first loads the
 * DASH manifest from the stored URL. If that yields nothing, it fetches the full video data,
 * replaces file.url with the matching media file's URL and tries again. With a manifest, it passes
 * the first media file's asset id, the file id and the user session to
 * DashDownloadTask.updateLicense. Any throwable is logged and swallowed, so a caller looping over
 * many files keeps going after one fails.
 */
package ru.valvonex.download.offlinecatalog;

import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;

import java.io.InputStream;

import ru.valvonex.download.VideoLayerGet;
import ru.valvonex.download.task.DashDownloadTask;
import ru.valvonex.logging.L;
import ru.valvonex.mapi.AbTestsManager;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.user.User;
import ru.valvonex.tools.secure.CryptTools;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.NetworkUtils;

public class DrmLicenceRetriever {

    public static void updateLicenseForFile(int appVersion, VersionInfo versionInfo, User user, SharedPreferences preferences,
                                     OfflineFile file, AbTestsManager abTestsManager) {
        //у нас могут быть ситуации когда офлайн файл есть, а ключа нет. поэтому проверяем наличие ключа.
        if (!ArrayUtils.isEmpty(CryptTools.readPrefBytes(preferences, file.getDrmKeyId()))) {
            // The non-empty check guards the later reads of file.files[0].
            if (!ArrayUtils.isEmpty(file.files)) {
                try {
                    DashManifest dashManifest = tryGetDashManifest(file.url);

                    if (dashManifest == null) {
                        // updateFileNetworkUrl also writes the new URL into file.url.
                        // OfflineCatalogManager.updateLicenses persists every file after the
                        // update, so the refreshed URL is stored.
                        dashManifest = tryGetDashManifest(updateFileNetworkUrl(appVersion, versionInfo, user, file, abTestsManager));
                    }

                    if (dashManifest != null) {
                        final int id = file.id;
                        final String session = user.getSession();
                        DashDownloadTask.updateLicense(id, appVersion, session, file.files[0].mdrm_asset_id,
                                preferences, dashManifest);
                    }
                } catch (Throwable t) {
                    L.e(t);
                }
            }
        }
    }

    @Nullable
    private static DashManifest tryGetDashManifest(String url) {
        // Returns whatever the connection handler produces. A null result makes the caller retry
        // with a refreshed URL.
        return NetworkUtils.handleConnection(url, new NetworkUtils.InputHandler<DashManifest>() {
            @Override
            public DashManifest handle(InputStream is) {
                return DashDownloadTask.getDashManifest(Uri.parse(url), is);
            }
        });
    }

    private static String updateFileNetworkUrl(final int appVersion, final VersionInfo versionInfo, final User user,
                                               final OfflineFile file, final AbTestsManager abTestsManager) {
        // Matches on the id of the first stored media file. If vfull is null or no id matches,
        // file.url stays unchanged, and the caller's retry requests the same URL again.
        final VideoFull vfull = VideoLayerGet.getVideoFullForDownload(appVersion, versionInfo, file.id, user, abTestsManager);

        if (vfull != null && vfull.files != null) {
            for (final MediaFile mediaFile : vfull.files) {
                if (file.files[0].id == mediaFile.id) {
                    file.url = mediaFile.url;
                    break;
                }
            }
        }
        return file.url;
    }
}
