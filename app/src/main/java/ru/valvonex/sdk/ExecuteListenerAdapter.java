/*
 * Turns the outcome of a retried product-options request into offline-catalog updates and a
 * callback to a DownloadFileInfoCatalogManager.OnExecuteListener. On success the received
 * ProductOptions are stored first and the listener is told afterwards. On failure nothing is
 * stored, and only the error code and message are passed on.
 */
package ru.valvonex.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.valvonex.download.offlinecatalog.IOfflineCatalogManager;
import ru.valvonex.mapi.RequestRetrier;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.sdk.download.catalog.DownloadFileInfoCatalogManager;
import ru.valvonex.tools.retrier.Retrier;

class ExecuteListenerAdapter implements Retrier.OnPostExecuteListener<ProductOptions, RequestRetrier.MapiErrorContainer> {
    private final DownloadFileInfoCatalogManager.OnExecuteListener mExecuteListener;
    private final IOfflineCatalogManager mOfflineCatalogManager;
    private final String mOfflineKey;

    ExecuteListenerAdapter(@NonNull DownloadFileInfoCatalogManager.OnExecuteListener mExecuteListener,
                           @NonNull IOfflineCatalogManager mOfflineCatalogManager,
                           @Nullable String mOfflineKey) {
        this.mExecuteListener = mExecuteListener;
        this.mOfflineCatalogManager = mOfflineCatalogManager;
        this.mOfflineKey = mOfflineKey;
    }

    @Override
    public void onResult(@NonNull ProductOptions result) {
        // A null offline key means the options apply to the whole catalog. With keys "a" and "b"
        // stored, both get the same ProductOptions, while a non-null key updates only that entry.
        if (mOfflineKey == null) {
            for (String key : mOfflineCatalogManager.getAllKeys()) {
                mOfflineCatalogManager.updateProductOptions(key, result);
            }
        } else {
            mOfflineCatalogManager.updateProductOptions(mOfflineKey, result);
        }
        mExecuteListener.onSuccess();
    }

    @Override
    public void onError(@NonNull RequestRetrier.MapiErrorContainer result) {
        mExecuteListener.onError(result.getErrorCode().ErrorCode, result.getMessage());
    }
}
