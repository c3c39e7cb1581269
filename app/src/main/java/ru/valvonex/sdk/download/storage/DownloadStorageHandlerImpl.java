/*
 * Implements the storage interface by forwarding each call, with its arguments unchanged, to a
 * handler from the ru.valvonex.download.process package that the constructor creates. Nothing is
 * cached here, so results such as generated paths come entirely from that handler.
 */
package ru.valvonex.sdk.download.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.valvonex.download.process.IDownloadStorageHandler;

/**
 * Дефолтная имплементация хранилища для файлов.
 */

public class DownloadStorageHandlerImpl implements DownloadStorageHandler {
    /**
     * Директория для загрузок по умолчанию.
     */
    private static final String DEFAULT_DIR = "/.ivi_sdk_downloads";
    /**
     * Обработчик хранилища загрузок.
     */
    private final IDownloadStorageHandler mStorageHandler;

    /**
     * Конструктор.
     *
     * @param context контекст.
     * @param dir     папка в хранилище.
     */
    public DownloadStorageHandlerImpl(@NonNull Context context, @NonNull String dir) {
        // The fully qualified name is needed because that class shares its simple name with the
        // interface this class implements.
        mStorageHandler = new ru.valvonex.download.process.DownloadStorageHandler(context, dir);
    }

    /**
     * Конструктор.
     *
     * @param context контекст.
     */
    public DownloadStorageHandlerImpl(@NonNull Context context) {
        // Uses the default directory when the caller gives none.
        this(context, DEFAULT_DIR);
    }

    @Override
    public void setTargetStorage(int targetStorage, Context context) {
        // The 1 to 2 range is declared on the interface only, so no check happens here before
        // forwarding.
        mStorageHandler.setTargetStorage(targetStorage, context);
    }

    @Override
    public boolean isFilesOK(@NonNull String pathString, boolean checkIsFilesFull) {
        return mStorageHandler.isFilesOK(pathString, checkIsFilesFull);
    }

    @Override
    public void deleteFile(String pathString, boolean onlyIviFile) {
        mStorageHandler.deleteFile(pathString, onlyIviFile);
    }

    @Override
    public String generatePath(@NonNull String fileName) {
        return mStorageHandler.generatePath(fileName);
    }

    @Override
    public boolean isGeneratedPathOnSdCard() {
        return mStorageHandler.isGeneratedPathOnSdCard();
    }
}
