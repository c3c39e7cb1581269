/*
 * Gives SDK callers access to the offline catalog. It initialises the shared OfflineCatalogManager
 * singleton, reads entries from it and maps each OfflineFile to a DownloadedFileInfo through
 * OfflineFileMapper. init must run before updateProductOptions, because the retriever uses the
 * stored Context. updateProductOptions checks again whether a downloaded item may be watched. It
 * runs a retrying request for the content's purchase options and falls back to subscription
 * options. When offline or on an I/O failure it relies on locally stored permission. The outcome
 * reaches the caller through ExecuteListenerAdapter.
 */
package ru.valvonex.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.valvonex.auth.UserControllerImpl;
import ru.valvonex.download.offlinecatalog.IOfflineCatalogManager;
import ru.valvonex.download.offlinecatalog.OfflineCatalogManager;
import ru.valvonex.mapi.RequestRetrier;
import ru.valvonex.mapi.Requester;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.user.User;
import ru.valvonex.sdk.download.DownloadPermissionManager;
import ru.valvonex.sdk.download.ForegroundNotificationCenter;
import ru.valvonex.sdk.download.catalog.DownloadFileInfoCatalogManager;
import ru.valvonex.sdk.download.model.DownloadedFileInfo;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.NetworkUtils;
import ru.valvonex.utils.Transform;

@SuppressWarnings("WeakerAccess")
public class DownloadFileInfoCatalogManagerImpl implements DownloadFileInfoCatalogManager {

    /**
     * Null until init runs, which is why it is not final.
     */
    private Context mContext;
    private final OfflineCatalogManager mCatalogManager;
    private final Transform<OfflineFile, DownloadedFileInfo> mMapper;

    public DownloadFileInfoCatalogManagerImpl() {
        mMapper = new OfflineFileMapper();
        mCatalogManager = OfflineCatalogManager.INSTANCE;
    }

    @Override
    public void init(Context context) {
        mContext = context;
        mCatalogManager.init(context);
    }

    @Override
    public void init(Context context, String applicationToken) {
        init(context);

        // The current user is set from the application token only when a network is available;
        // when offline this step is skipped.
        if (NetworkUtils.isNetworkAvailable(context)) {
            DownloadPermissionManager.setCurrentUser(applicationToken);
        }
    }

    @Override
    public void setForegroundNotificationCenter(@NonNull ForegroundNotificationCenter center) {
        // not implemented
    }

    @Override
    public void deauthorizeUser() {
        UserControllerImpl.getInstance().resetIviUser();
    }

    @Override
    public boolean isExist(String key) {
        return mCatalogManager.isExist(key);
    }

    @Override
    @Nullable
    public DownloadedFileInfo getFileInfo(@NonNull String key) {
        return mMapper.transform(mCatalogManager.get(key));
    }

    @Override
    public List<String> getAllKeys() {
        return mCatalogManager.getAllKeys();
    }

    @Override
    public List<DownloadedFileInfo> getAllOfflineFiles() {
        final List<OfflineFile> offlineFiles = mCatalogManager.getAllOfflineFiles();
        return getTransformedList(offlineFiles);
    }

    @Override
    public List<DownloadedFileInfo> getAllEpisodesFromCompilation(int contentId) {
        final List<OfflineFile> episodes = mCatalogManager.getAllEpisodesFromCompilation(contentId);
        return getTransformedList(episodes);
    }

    @Override
    public boolean isOfflineFilesPresent() {
        return mCatalogManager.isOfflineFilesPresent();
    }

    @Override
    public void updateProductOptions(@NonNull String key, int appVersion, @NonNull OnExecuteListener listener) {
        // The catalog entry is fetched once, when the retriever is built, and that same object is
        // used on every retry.
        ProductOptionsRequestRetriever retriever = new ProductOptionsRequestRetriever(appVersion,
                mCatalogManager.get(key), mContext, mCatalogManager);
        retriever.startAsync(new ExecuteListenerAdapter(listener, mCatalogManager, key));
    }

    private List<DownloadedFileInfo> getTransformedList(@Nullable Collection<OfflineFile> episodes) {
        // Null and empty input both give Collections.emptyList(), which is immutable. Otherwise a
        // new list holds one mapped entry per file, in the input's iteration order.
        if (episodes == null || episodes.isEmpty()) return Collections.emptyList();

        List<DownloadedFileInfo> list = new ArrayList<>();
        for (OfflineFile file : episodes) {
            list.add(mMapper.transform(file));
        }
        return list;
    }

    /**
     * Decides which ProductOptions, if any, allow playback of one offline file; a null result
     * means playback is not allowed.
     */
    private static final class ProductOptionsRequestRetriever extends RequestRetrier<ProductOptions> {

        private final Context mContext;
        private final int mAppVersion;
        private final OfflineFile mOfflineFile;

        private ProductOptionsRequestRetriever(int appVersion, OfflineFile offlineFile,
                                               Context context, IOfflineCatalogManager catalogManager) {
            mAppVersion = appVersion;
            mOfflineFile = offlineFile;
            mContext = context;
        }

        @Nullable
        @Override
        protected ProductOptions doTrying(@NonNull MapiErrorContainer mapiErrorContainer) {
            final User currentUser = DownloadPermissionManager.getCurrentUser();
            // Returns null without any request when no user is set or when the file belongs to a
            // different user id.
            if (currentUser == null || currentUser.id != mOfflineFile.userId) {
                return null;
            }

            // With no connection, the decision rests on the permission stored locally with the
            // file.
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                return getOfflineWatchPermission();
            }

            try {
                final ProductOptions productOptions = Requester.getContentPurchaseOptions(mAppVersion,
                        mOfflineFile.id, mapiErrorContainer);
                if (productOptions == null) {
                    return getOfflineWatchPermission();
                }
                // If the content has its own purchase options or purchases, only those decide: the
                // options are returned only if at least one purchase is unexpired. For example, a
                // non-empty purchase_options with an empty purchases array gives null and marks
                // the file expired.
                if (!ArrayUtils.isEmpty(productOptions.purchase_options) || !ArrayUtils.isEmpty(productOptions.purchases)) {
                    return !hasValidPurchase(productOptions.purchases) ? null : productOptions;
                }
                // When the content lists neither options nor purchases, the account's subscription
                // purchases decide instead.
                final ProductOptions subscriptionOptions = Requester.getSubscriptionOptions(mAppVersion,
                        mapiErrorContainer);
                return ArrayUtils.isEmpty(subscriptionOptions.purchases)
                        || !hasValidPurchase(subscriptionOptions.purchases) ? null : subscriptionOptions;
            } catch (IOException e) {
                // An I/O failure is treated the same as having no connection.
                return getOfflineWatchPermission();
            }
        }

        /**
         * Returns true at the first unexpired purchase. If there is none, including an empty
         * array, it first sets isExpired on the offline file and then returns false.
         */
        private boolean hasValidPurchase(@NonNull IviPurchase[] purchases) {
            for (IviPurchase purchase : purchases) {
                if (!purchase.isExpired()) {
                    return true;
                }
            }
            mOfflineFile.isExpired = true;
            return false;
        }

        /**
         * Returns the product options stored with the offline file when local rules allow
         * playback, otherwise null.
         */
        private ProductOptions getOfflineWatchPermission() {
            return DownloadPermissionManager.isContentAllowedToPlay(mOfflineFile, mContext)
                    ? mOfflineFile.productOptions : null;
        }
    }

}
