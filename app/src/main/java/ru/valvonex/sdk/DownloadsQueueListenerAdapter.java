/*
 * Relays download-queue events from the internal IDownloadsQueue listener interface to an SDK
 * DownloadsQueueListener, passing change events through with all four arguments untouched.
 */
package ru.valvonex.sdk;

import androidx.annotation.Nullable;

import java.util.Collection;

import ru.valvonex.download.process.IDownloadsQueue;
import ru.valvonex.download.task.IDownloadTask;
import ru.valvonex.sdk.download.DownloadsQueueListener;

class DownloadsQueueListenerAdapter implements IDownloadsQueue.DownloadsQueueListener {
    private final DownloadsQueueListener mQueueListener;

    DownloadsQueueListenerAdapter(DownloadsQueueListener queueListener) {
        mQueueListener = queueListener;
    }

    @Override
    public void onQueueAdded(IDownloadTask containerTask, @Nullable String containerKey, int newSize) {
        // The container task object is dropped here, and the SDK listener receives only the
        // container key, which may be null, and the new queue size.
        mQueueListener.onQueueAdded(containerKey, newSize);
    }

    @Override
    public void onQueueChange(@Nullable String containerKey, int currentProgress, Collection<String> taskAdded, Collection<String> taskRemoved) {
        mQueueListener.onQueueChange(containerKey, currentProgress, taskAdded, taskRemoved);
    }
}
