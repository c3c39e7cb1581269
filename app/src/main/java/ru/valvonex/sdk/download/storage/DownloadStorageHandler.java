package ru.valvonex.sdk.download.storage;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Абстракция файлового хранилища для загрузки
 */

public interface DownloadStorageHandler {
    /**
     * Целевое файловое хранилище представляет собой локальную память и хранилище external/sdcard.
     * Контент получается с помощью {@link #generatePath(String)}.
     */
    int TARGET_STORAGE_INTERNAL_EXTERNAL = 1;
    /**
     * Целевое файловое хранилище представляет собой постоянную память external/sdcard.
     * Контент получается с помощью {@link #generatePath(String)}.
     */
    int TARGET_STORAGE_SD_CARD = 2;

    /**
     * Предпочтительное файловое хранилище.
     *
     * @param targetStorage целевое файловое хранилище.
     * @param context контекст.
     */
    void setTargetStorage(@IntRange(from = TARGET_STORAGE_INTERNAL_EXTERNAL, to = TARGET_STORAGE_SD_CARD)
                          int targetStorage, Context context);

    /**
     * Проверить, что файл создан, доступен и, по возможности, полон/полный.
     *
     * @param pathString путь до файла.
     * @param checkIsFilesFull по возможности проверить целостность файла.
     * @return true если файл доступен и, по возможности, полон/полный, и false в противном случае.
     */
    boolean isFilesOK(@NonNull String pathString, boolean checkIsFilesFull);

    /**
     * Удалить файл.
     *
     * @param pathString путь до файла.
     * @param onlyIviFile разрешить удалить только файл внутри папки проекта.
     */
    void deleteFile(String pathString, boolean onlyIviFile);

    /**
     * Сгенерировать путь файла для записи.
     *
     * @param fileName относительный путь в целевом хранилище
     * @return полный путь файла.
     */
    String generatePath(@NonNull String fileName);

    /**
     * Генерируется ли путь файла на SD-карте.
     *
     * @return true если путь файла на SD-карте и false в противном случае.
     */
    boolean isGeneratedPathOnSdCard();
}
