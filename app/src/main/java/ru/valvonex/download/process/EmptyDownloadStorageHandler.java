/*
 * A no-op IDownloadStorageHandler: the setter and deleteFile ignore their input, generatePath
 * returns null, and both checks return false, so no file is ever reported as being on the SD card
 * or as OK.
 */
package ru.valvonex.download.process;

import android.content.Context;

import androidx.annotation.NonNull;

public class EmptyDownloadStorageHandler implements IDownloadStorageHandler {
    @Override
    public void setTargetStorage(int targetStorage, Context applicationContext) {
    }

    @Override
    public boolean isGeneratedPathOnSdCard() {
        return false;
    }

    @Override
    public String generatePath(@NonNull String path) {
        return null;
    }

    @Override
    public boolean isFilesOK(@NonNull String fileNewName, boolean usePercentCheck) {
        return false;
    }

    @Override
    public void deleteFile(String path, boolean fromCallback) {
    }
}
