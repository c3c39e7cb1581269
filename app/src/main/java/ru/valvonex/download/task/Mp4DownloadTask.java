/*
 * A FileDownloadTask for MP4 content that forwards every constructor argument unchanged and adds
 * no behavior of its own.
 */
package ru.valvonex.download.task;

import androidx.annotation.NonNull;

import ru.valvonex.download.process.IDownloadsQueue;

public class Mp4DownloadTask extends FileDownloadTask {

    public Mp4DownloadTask(String key, String url, String name, String path, boolean onSdCard,
                           boolean force, @NonNull DownloadTaskPool pool,
                           @NonNull IDownloadsQueue queue) {
        super(key, url, name, path, onSdCard, force, pool, queue);
    }

}
