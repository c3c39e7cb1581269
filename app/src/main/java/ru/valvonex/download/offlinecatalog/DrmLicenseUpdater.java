/*
 * Contract for refreshing the DRM licenses of a set of offline files before returning to the
 * caller.
 */
package ru.valvonex.download.offlinecatalog;

import java.util.Collection;

import ru.valvonex.models.OfflineFile;

public interface DrmLicenseUpdater {
    void updateSync(Collection<OfflineFile> files);
}
