/*
 * Refreshes DRM licenses by passing each offline file in turn to DrmLicenceRetriever, sharing one
 * "drmkeys" preferences store opened through CryptTools. App version, version info and user are
 * read from the DependenciesProvider for every file, so each file sees the values current at that
 * moment. The work runs on the calling thread.
 */
package ru.valvonex.download.offlinecatalog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;

import ru.valvonex.mapi.AbTestsManager;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.user.User;
import ru.valvonex.tools.secure.CryptTools;

public class FilesDrmLicenseUpdater implements DrmLicenseUpdater {

    private final Context mContext;
    private final AbTestsManager mAbTestsManager;
    private final DependenciesProvider mDependenciesProvider;

    public FilesDrmLicenseUpdater(Context context, AbTestsManager abTestsManager, DependenciesProvider dependenciesProvider) {
        mContext = context;
        mAbTestsManager = abTestsManager;
        mDependenciesProvider = dependenciesProvider;
    }

    @Override
    public void updateSync(Collection<OfflineFile> files) {
        final SharedPreferences preferences = CryptTools.getSharedPreferences(mContext, "drmkeys");
        // A null or empty collection does nothing, although the preferences store has already been
        // opened.
        if (files != null && !files.isEmpty()) {
            for (final OfflineFile offlineFile : files) {
                DrmLicenceRetriever.updateLicenseForFile(mDependenciesProvider.appVersion(),
                        mDependenciesProvider.versionInfo(),
                        mDependenciesProvider.user(), preferences, offlineFile, mAbTestsManager);
            }
        }
    }

    /**
     * Supplies runtime values that are queried on each use rather than captured when the object is
     * built.
     */
    public interface DependenciesProvider {
        int appVersion();
        VersionInfo versionInfo();
        User user();
    }
}
