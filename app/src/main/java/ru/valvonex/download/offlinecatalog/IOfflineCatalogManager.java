/*
 * Declares the offline catalog: a keyed store of OfflineFile records with lookup, insert, removal
 * and listing, plus hooks that refresh stored files from user, subscription, product option,
 * purchase and watch history data. Registered ChangesListener instances are told when the catalog
 * content changes. In the implementation, init must run with the application context before writes
 * can reach storage.
 */
package ru.valvonex.download.offlinecatalog;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.user.User;

public interface IOfflineCatalogManager {
    void init(Context applContext);

    void addChangesListener(ChangesListener listener);

    void removeChangesListener(ChangesListener listener);

    void notifyOfflineFilePlayed(String key, int lastPlayedSec);

    void notifySubscriptionUpdated(User user);

    void updateUser(User user, int appVersion, VersionInfo versionInfo);

    void setPurchaseChecker(final OfflineCatalogManager.PurchaseChecker purchaseChecker);

    void setHistoryChecker(final OfflineCatalogManager.HistoryChecker historyChecker);

    void updateProductOptions(String key, ProductOptions po);

    boolean isExist(String key);

    OfflineFile get(String key);

    /**
     * The flag decides whether listeners are called for this insert. Callers adding many files can
     * pass false and notify once at the end.
     */
    void putOrUpdate(String key, OfflineFile file, boolean notifyCatalogChanged);

    void remove(String key);

    void remove(Collection<String> keys);

    void removeAll();

    List<String> getAllKeys();

    List<OfflineFile> getAllOfflineFiles();

    List<OfflineFile> getAllEpisodesFromCompilation(int compilationId);

    boolean isOfflineFilesPresent();

    void updatePurchasesForAllFiles();

    void updateHistoryForAllFiles();

    /**
     * Receives no details; listeners must re-read the catalog to see what changed.
     */
    interface ChangesListener {
        void onChanged();
    }
}
