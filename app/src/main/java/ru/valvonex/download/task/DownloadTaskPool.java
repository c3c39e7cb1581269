package ru.valvonex.download.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A lookup of tasks by key. Parents are found through it, and containers use it to reuse existing
 * child tasks.
 */
public interface DownloadTaskPool {

    @NonNull
    public IDownloadTask[] getAllTasks();

    /**
     * Возвращает загрузку по ключу
     *
     * @param key идентификатор загрузки
     * @return null если не удалось найти загрузку по заданному ключу
     */
    @Nullable
    public IDownloadTask getTask(@Nullable final String key);

    @Nullable
    public IDownloadTask getTask(final int position);

    public void putTask(@NonNull String key, @NonNull IDownloadTask task);

    public void removeTask(final String key);

    public boolean isContainsTask(@NonNull final String key);

}
