/*
 * Adapts an SDK DownloadStorageHandler to the internal IDownloadStorageHandler. Each call is
 * delegated with the same arguments and result, so the download process can set target storage,
 * check and delete files, and generate paths through the SDK-supplied handler.
 */
package ru.valvonex.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.valvonex.download.process.IDownloadStorageHandler;
import ru.valvonex.sdk.download.storage.DownloadStorageHandler;

@SuppressWarnings("WeakerAccess")
class DownloadStorageHandlerAdapter implements IDownloadStorageHandler {

    private final DownloadStorageHandler mStorageHandler;

    DownloadStorageHandlerAdapter(@NonNull DownloadStorageHandler storageHandler) {
        mStorageHandler = storageHandler;
    }

    @Override
    public void setTargetStorage(int targetStorage, Context context) {
        mStorageHandler.setTargetStorage(targetStorage, context);
    }

    @Override
    public boolean isFilesOK(@NonNull String path, boolean pathOnSdCard) {
        return mStorageHandler.isFilesOK(path, pathOnSdCard);
    }

    @Override
    public void deleteFile(String offlineKey, boolean pathOnSdCard) {
        mStorageHandler.deleteFile(offlineKey, pathOnSdCard);
    }

    @Override
    public String generatePath(@NonNull String key) {
        return mStorageHandler.generatePath(key);
    }

    @Override
    public boolean isGeneratedPathOnSdCard() {
        // The answer comes from the wrapped handler's own state; nothing is cached in this
        // adapter.
        return mStorageHandler.isGeneratedPathOnSdCard();
    }

}
