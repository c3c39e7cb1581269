/*
 * Contract for where downloads live on disk: choosing storage 1 (internal or external) or 2 (SD
 * card), making a file path for each key, and checking and deleting a key's files. EMPTY is a
 * shared default instance.
 */
package ru.valvonex.download.process;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public interface IDownloadStorageHandler {
    int TARGET_STORAGE_INTERNAL_EXTERNAL = 1;
    int TARGET_STORAGE_SD_CARD = 2;

    IDownloadStorageHandler EMPTY = new EmptyDownloadStorageHandler();

    @NonNull
    String generatePath(@NonNull String key);

    boolean isFilesOK(@NonNull String key, boolean isEncrypted);

    boolean isGeneratedPathOnSdCard();

    void setTargetStorage(@IntRange(from = 1, to = 2) int storageType, Context context);

    void deleteFile(String key, boolean deleteFiles);
}
