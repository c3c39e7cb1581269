/*
 * Keeps the offline catalog in an in-memory concurrent map keyed by OfflineFile key, mirrored to
 * the offline Database by one background thread that applies put and remove messages in queue
 * order. init loads the stored files into the map. Later writes update the map at once and queue
 * the database write. Reads, and user, subscription, product option, history and purchase updates,
 * re-evaluate each file's subscription and expiry state against server time, persist files that
 * changed and notify registered listeners. Checkers, the time provider and the license updater are
 * injected through setters. When one is absent, the matching refresh does nothing, and time falls
 * back to the device clock.
 */
package ru.valvonex.download.offlinecatalog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.valvonex.appcore.entity.ServerTimeProvider;
import ru.valvonex.db.Database;
import ru.valvonex.download.task.ContentDownloadTask;
import ru.valvonex.download.utils.OfflineUtils;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.WatchHistory;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.user.User;
import ru.valvonex.tools.NamedThreadFactory;
import ru.valvonex.tools.SingleThreadBus;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.CollectionUtils;
import ru.valvonex.utils.ThreadUtils;

/**
 * Enum singleton, so the map, user state and database thread exist once per process.
 */
@SuppressWarnings("unused")
@SuppressLint("StaticFieldLeak")
public enum OfflineCatalogManager implements IOfflineCatalogManager {

    INSTANCE;
    private static final int MSG_PUT_OR_UPDATE = 1;
    private static final int MSG_REMOVE = 2;
    /**
     * A concurrent set lets listeners be added or removed while notifyCatalogChanged is iterating,
     * without ConcurrentModificationException.
     */
    private final Set<ChangesListener> mChangesListeners = Collections.newSetFromMap(new ConcurrentHashMap<ChangesListener, Boolean>());
    private PurchaseChecker mPurchaseChecker = null;
    private HistoryChecker mHistoryChecker = null;
    private ServerTimeProvider mTimeProvider;
    private Database mDatabase;
    /**
     * Every read is served from this map. The database is only written to after init has loaded
     * it.
     */
    private final Map<String, OfflineFile> mFiles = new ConcurrentHashMap<>();
    /**
     * Messages are handled one at a time on a single named thread, so a put followed by a remove
     * for the same key reaches the database in that order. Messages handled before init sets
     * mDatabase are dropped after the assertion.
     */
    private final SingleThreadBus mDbHandler = new SingleThreadBus(new NamedThreadFactory("OfflineCatalog").slow(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Assert.assertNotNull("Do you call init()?", mDatabase);
            if (mDatabase != null) {
                switch (msg.what) {
                    case MSG_PUT_OR_UPDATE:
                        final OfflineFile file = ((OfflineFile) msg.obj);
                        Assert.assertNotNull(file);
                        mDatabase.putOrUpdateOfflineFile(file);
                        break;
                    case MSG_REMOVE:
                        final String key = (String) msg.obj;
                        mDatabase.removeOfflineFile(key);
                        break;
                }
            }
            return false;
        }
    }).start();
    private User mUser;
    /**
     * Compared with file.userId in updateProductOptionsInner to decide whether an empty server
     * reply can be ignored.
     */
    private long mUserId;

    private DrmLicenseUpdater mDrmLicenseUpdater;

    public void setTimeProvider(ServerTimeProvider mTimeProvider) {
        this.mTimeProvider = mTimeProvider;
    }

    public void setDrmLicenseUpdater(final DrmLicenseUpdater drmLicenseUpdater) {
        mDrmLicenseUpdater = drmLicenseUpdater;
    }

    /**
     * Must run before any write, or queued database messages are dropped. Loading does not notify
     * listeners. Each loaded file also gets its media suffixes re-applied.
     */
    public void init(final Context appContext) {
        mDatabase = Database.getOfflineInstance(appContext);
        final List<OfflineFile> allOfflineFiles = mDatabase.getAllOfflineFiles();
        if (CollectionUtils.notEmpty(allOfflineFiles)) {
            for (OfflineFile offlineFile : allOfflineFiles) {
                Assert.assertNotNull(offlineFile.localRpcContext);
                mFiles.put(offlineFile.getKey(), offlineFile);

                ContentDownloadTask.applyMediaSuffixes(offlineFile);
            }
        }
    }

    public void addChangesListener(final ChangesListener listener) {
        mChangesListeners.add(listener);
    }

    public void removeChangesListener(final ChangesListener listener) {
        mChangesListeners.remove(listener);
    }

    public void notifyOfflineFilePlayed(final String key, final int lastPlayedSec) {
        final OfflineFile file = get(key);
        if (file != null) {
            // If the TVOD finish time changed, expiry is re-evaluated. The result is not needed,
            // because the file is persisted below in any case.
            if (file.applyTvodFinishTime(getTime())) {
                checkFileIsExpiredChangedAndUserIsOwner(file);
            }
            file.lastPlayedSec = lastPlayedSec;
            // Whether or not anything else changed, the new position is persisted and listeners
            // are notified.
            putOrUpdateFile(file);
            notifyCatalogChanged();
        }
    }

    public void notifySubscriptionUpdated(final User user) {
        // Unlike updateUser, a null user here fails at once with NullPointerException.
        mUserId = user.getMasterProfileId();
        mUser = user;

        final boolean subscriptionChanged = checkSubscriptionChangedAll();
        final boolean expiredChanged = checkExpiredAll();
        // checkExpiredAll already notifies when it changed something. Notifying here only when
        // expiry did not change gives exactly one callback. For example, subscription changed and
        // expiry changed gives one call from checkExpiredAll, and subscription changed with no
        // expiry change gives one call here.
        if (subscriptionChanged && !expiredChanged) notifyCatalogChanged();
    }

    private boolean checkSubscriptionChangedAll() {
        if (mUser == null) return false;

        boolean changed = false;
        for (final OfflineFile file : mFiles.values()) {
            // The |= operator does not short-circuit, so every file is evaluated even after one
            // has changed.
            changed |= checkSubscriptionChanged(file);
        }

        return changed;
    }

    private boolean checkExpiredAll() {
        boolean changed = false;
        for (final OfflineFile file : mFiles.values()) {
            // Each file whose expiry state changed is persisted individually. Listeners are
            // notified once, after the loop.
            if (checkFileIsExpiredChangedAndUserIsOwner(file)) {
                changed = true;
                putOrUpdateFile(file);
            }
        }
        if (changed) notifyCatalogChanged();
        return changed;
    }

    private void notifyCatalogChanged() {
        for (final ChangesListener listener : mChangesListeners) {
            listener.onChanged();
        }
    }

    /**
     * Only files managed by subscription are touched. A file is persisted as soon as
     * applySubscription reports a change. A null file or an unset user returns false.
     */
    private boolean checkSubscriptionChanged(final OfflineFile file) {
        boolean changed = false;
        if (mUser != null && file != null) {
            OfflineUtils.assertHasUser(file);

            if (isForCurrentUser(file)) {
                if (file.isManagedBySubscription()) {
                    if (file.applySubscription(mUser.getActiveSubscription(), getTime())) {
                        putOrUpdateFile(file);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    private boolean checkFileIsExpiredChangedAndUserIsOwner(final OfflineFile file) {
        // The && chain short-circuits, so isForCurrentUser is consulted only for files whose
        // expiry state changed.
        return file != null && file.checkExpiredChanged(getTime()) && isForCurrentUser(file);
    }

    private void putOrUpdateFile(final OfflineFile file) {
        Assert.assertNotNull(file);
        Assert.assertNotNull(file.localRpcContext);
        OfflineUtils.assertHasUser(file);
        // The map is updated synchronously, while the database write happens later on the catalog
        // thread.
        mFiles.put(file.getKey(), file);
        mDbHandler.enque(MSG_PUT_OR_UPDATE, file);
    }

    /**
     * Asserts that a user is set but returns true for every file, so no file is filtered by owner
     * here.
     */
    private boolean isForCurrentUser(final OfflineFile file) {
        Assert.assertNotNull(mUser);
        return true;
    }

    private long getTime() {
        // Uses server time when a provider is set, otherwise the device clock, so expiry checks
        // may differ until setTimeProvider is called.
        return mTimeProvider == null ? System.currentTimeMillis() : mTimeProvider.getServerTime();
    }

    @Override
    public void updateUser(User user, final int appVersion, final VersionInfo versionInfo) {
        mUser = user;
        // A null user throws here, before any file is touched.
        mUserId = mUser.getMasterProfileId();
        checkUserForAllFiles();
        // License refresh runs asynchronously, after the user ids have been applied to every file.
        updateLicenses();
    }

    @Override
    public void setPurchaseChecker(final PurchaseChecker purchaseChecker) {
        mPurchaseChecker = purchaseChecker;
    }

    @Override
    public void setHistoryChecker(final HistoryChecker historyChecker) {
        mHistoryChecker = historyChecker;
    }

    public void updateProductOptions(final String key, final ProductOptions po) {
        if (updateProductOptionsInner(key, po)) notifyCatalogChanged();
    }

    private boolean updateProductOptionsInner(String key, ProductOptions options) {
        final OfflineFile file = get(key);
        // The early return keeps purchases that are already known when the server replies with no
        // purchases and no purchase options for a file owned by the current master profile. For
        // example, a file with purchases, file.userId 42, mUserId 42 and an empty reply returns
        // false with no write.
        if (file != null) {
            //если приходит пустое po и мастер профиль уже определен (т.е. мы точно обновили подписку и покупки)
            //ничего не делаем.
            if (file.productOptions != null
                    && !ArrayUtils.isEmpty(file.productOptions.purchases)
                    && ArrayUtils.isEmpty(options.purchases)
                    && ArrayUtils.isEmpty(options.purchase_options)
                    && mUserId == file.userId) {
                return false;
            }

            if (file.applyProductOptions(options, getTime())) {
                putOrUpdateFile(file);
                return true;
            }
        }
        return false;
    }

    private boolean updateHistoryInner(String key, WatchHistory history) {
        final OfflineFile file = get(key);
        if (file != null) {
            if (file.applyHistory(history)) {
                putOrUpdateFile(file);
                // Expiry is re-checked after persisting, because the new history can change how
                // expiry is evaluated.
                checkFileIsExpiredChangedAndUserIsOwner(file);
                return true;
            }
        }
        return false;
    }

    public boolean isExist(final String key) {
        return mFiles.containsKey(key);
    }

    /**
     * Has side effects: the file's subscription and expiry state are re-evaluated, and a changed
     * file is persisted. A missing key returns null, and a null key throws NullPointerException
     * from ConcurrentHashMap.
     */
    public OfflineFile get(final String key) {
        final OfflineFile file = mFiles.get(key);
        checkSubscriptionChanged(file);
        checkFileIsExpiredChangedAndUserIsOwner(file);
        return file;
    }

    public void putOrUpdate(String key, OfflineFile file, final boolean notifyCatalogChanged) {
        Assert.assertNotNull(key);
        Assert.assertNotNull(file);
        if (file != null) Assert.assertNotNull(file.localRpcContext);

        // The history request is asynchronous, so its callback may update and persist the file
        // again after this method returns.
        checkHistory(file);
        checkFileUser(file);
        putOrUpdateFile(file);

        if (notifyCatalogChanged) {
            notifyCatalogChanged();
        }
    }

    private void checkHistory(final OfflineFile file) {
        Assert.assertNotNull(file);
        if (mHistoryChecker != null && file != null) {
            mHistoryChecker.checkHistory(file.id, new HistoryChecker.Listener() {
                @Override
                public void updated(@Nullable final WatchHistory history) {
                    // The callback looks the file up again by key, so if the file was removed in
                    // the meantime, get returns null and nothing happens.
                    if (history != null && updateHistoryInner(file.getKey(), history)) {
                        notifyCatalogChanged();
                    }
                }
            });
        }
    }

    public void remove(final String key) {
        removeInner(key);
    }

    /**
     * Listeners are notified once per removed key, not once for the whole collection.
     */
    public void remove(final Collection<String> keys) {
        if (CollectionUtils.notEmpty(keys)) {
            for (String key : keys) {
                removeInner(key);
            }
        }
    }

    public void removeAll() {
        // ConcurrentHashMap iteration tolerates removal during the loop. Listeners are notified
        // once per file.
        for (final OfflineFile file: mFiles.values()) {
            removeInner(file.getKey());
        }
    }

    public List<String> getAllKeys() {
        // Returns a copy, so later catalog changes do not affect the caller's list.
        return new ArrayList<>(mFiles.keySet());
    }

    public List<OfflineFile> getAllOfflineFiles() {
        // Expiry is re-evaluated before the snapshot is taken, which can persist files and notify
        // listeners during a read.
        checkExpiredAll();
        return new ArrayList<>(mFiles.values());
    }

    @Override
    public List<OfflineFile> getAllEpisodesFromCompilation(final int compilationId) {
        checkExpiredAll();
        // Selects files whose compilation field equals the id. Returns an empty result when none
        // match.
        return CollectionUtils.filter(mFiles.values(), item -> item.compilation == compilationId);
    }

    public boolean isOfflineFilesPresent() {
        return !mFiles.isEmpty();
    }

    private void removeInner(final String key) {
        removeFile(key);
        notifyCatalogChanged();
    }

    private void removeFile(final String key) {
        mFiles.remove(key);
        // The database remove is queued even if the key was not in the map.
        mDbHandler.enque(MSG_REMOVE, key);
    }

    private void checkUserForAllFiles() {
        boolean changed = false;
        for (final OfflineFile file : mFiles.values()) {
            final boolean userChanged = checkFileUser(file);
            if (userChanged) {
                putOrUpdateFile(file);
            }
            // Every file is checked. Listeners are notified once, after the loop, if any file
            // changed.
            changed |= userChanged;
        }
        if (changed) notifyCatalogChanged();
    }

    public void updatePurchasesForAllFiles() {
        if (mPurchaseChecker != null) {
            for (final OfflineFile file : mFiles.values()) {
                // One asynchronous request is made per file. The callback re-checks isExist
                // because the file may have been removed before the reply arrives, and it ignores
                // a null reply.
                mPurchaseChecker.checkPurchase(file.id, new PurchaseChecker.Listener() {
                    @Override
                    public void updated(final ProductOptions po) {
                        final String key = file.getKey();
                        if (po != null && isExist(key)) {
                            if (updateProductOptionsInner(key, po)) {
                                checkFileIsExpiredChangedAndUserIsOwner(file);
                                notifyCatalogChanged();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void updateHistoryForAllFiles() {
        if (mHistoryChecker != null) {
            for (final OfflineFile file : mFiles.values()) {
                // isForCurrentUser returns true here, so history is requested for every file.
                if (isForCurrentUser(file)) {
                    mHistoryChecker.checkHistory(file.id, new HistoryChecker.Listener() {
                        @Override
                        public void updated(@Nullable final WatchHistory history) {
                            final String key = file.getKey();
                            if (history != null && isExist(key) && updateHistoryInner(key, history)) {
                                notifyCatalogChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    private void updateLicenses() {
        // Runs on a worker thread because the updater performs network calls synchronously.
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (mDrmLicenseUpdater != null) {
                    // A live view of the map, so files added or removed during the update may or
                    // may not be included.
                    final Collection<OfflineFile> files = mFiles.values();
                    mDrmLicenseUpdater.updateSync(files);
                    for (final OfflineFile file : files) {
                        // Every file is persisted, changed or not, which stores any URL that
                        // DrmLicenceRetriever rewrote.
                        putOrUpdateFile(file);
                    }
                }
            }
        });
    }

    private boolean checkFileUser(final OfflineFile file) {
        // Returns false when no user is set. Otherwise it returns whatever applyUserId reports
        // about the file changing.
        return mUser != null && file.applyUserId(mUser.getMasterProfileId(), mUser.getActiveProfileId(), mUser.isIviUser());
    }

    /**
     * Supplies product options for a content id through a callback. A null result is ignored by
     * the catalog.
     */
    public interface PurchaseChecker {
        void checkPurchase(int contentId, Listener listener);

        interface Listener {
            void updated(ProductOptions po);
        }

    }

    /**
     * Supplies watch history for a content id through a callback. A null history is ignored by the
     * catalog.
     */
    public interface HistoryChecker {
        void checkHistory(int contentId, Listener listener);

        interface Listener {
            void updated(WatchHistory history);
        }

    }
}
