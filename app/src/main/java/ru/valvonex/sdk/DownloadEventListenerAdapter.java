/*
 * Forwards internal download task events to a single SDK DownloadEventListener, wrapping each task
 * in a DownloadTaskInfoAdapter taken from a per-key pool. Completion, failure and cancellation
 * first notify the listener and then release that key's adapter in the pool. Start, pending,
 * progress and pause only notify. Error types are translated between the internal and SDK enums by
 * constant name.
 */
package ru.valvonex.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.valvonex.download.task.DownloadTaskListener;
import ru.valvonex.download.task.IDownloadTask;
import ru.valvonex.models.DownloadErrorType;
import ru.valvonex.sdk.download.DownloadEventListener;
import ru.valvonex.sdk.download.model.IviDownloadErrorType;

@SuppressWarnings("WeakerAccess")
class DownloadEventListenerAdapter implements DownloadTaskListener {

    private final DownloadEventListener mEventListener;
    /**
     * The pool belongs to this instance alone, so adapters are shared only across events that pass
     * through this adapter.
     */
    private final TaskAdapterPool mTaskAdapterPool;

    DownloadEventListenerAdapter(DownloadEventListener eventListener) {
        mEventListener = eventListener;
        mTaskAdapterPool = new TaskAdapterPool();
    }

    @Override
    public void onStart(String offlineKey, @Nullable final IDownloadTask iDownloadTask) {
        // The key comes from the caller rather than from the task, because the task may be null
        // when a download starts.
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(offlineKey, iDownloadTask);
        mEventListener.onStart(offlineKey, downloadTaskInfoAdapter);
    }

    @Override
    public void onPending(@NonNull final IDownloadTask iDownloadTask) {
        final String downloadTaskKey = iDownloadTask.getKey();
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(downloadTaskKey, iDownloadTask);
        mEventListener.onPending(downloadTaskInfoAdapter);
    }

    @Override
    public void onCompleted(@NonNull IDownloadTask iDownloadTask) {
        final String downloadTaskKey = iDownloadTask.getKey();
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(downloadTaskKey, iDownloadTask);
        mEventListener.onCompleted(downloadTaskInfoAdapter);
        // The release follows the callback, so the listener has already been handed the adapter.
        // onFailed and onCancelled keep the same order.
        mTaskAdapterPool.releaseAdapter(downloadTaskKey);
    }

    @Override
    public void onProgress(@NonNull IDownloadTask iDownloadTask) {
        final String downloadTaskKey = iDownloadTask.getKey();
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(downloadTaskKey, iDownloadTask);
        mEventListener.onProgress(downloadTaskInfoAdapter);
    }

    @Override
    public void onFailed(@NonNull final IDownloadTask iDownloadTask, DownloadErrorType errorType) {
        final String downloadTaskKey = iDownloadTask.getKey();
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(downloadTaskKey, iDownloadTask);
        // The internal error is mapped to IviDownloadErrorType by name. A name that is missing
        // there makes valueOf throw IllegalArgumentException.
        mEventListener.onFailed(downloadTaskInfoAdapter, IviDownloadErrorType.valueOf(errorType.name()));
        mTaskAdapterPool.releaseAdapter(downloadTaskKey);
    }

    @Override
    public void onPaused(String offlineKey, @Nullable IDownloadTask iDownloadTask) {
        // A null task gives a null pool key. offlineKey is still passed to the listener
        // separately, so it learns which item paused.
        final String downloadTaskKey = iDownloadTask != null ? iDownloadTask.getKey() : null;
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(downloadTaskKey, iDownloadTask);
        // Nothing is released here: a paused task keeps its pooled adapter for later events on the
        // same key.
        mEventListener.onPaused(offlineKey, downloadTaskInfoAdapter);
    }

    @Override
    public void onCancelled(String offlineKey, @Nullable IDownloadTask iDownloadTask) {
        final String downloadTaskKey = iDownloadTask != null ? iDownloadTask.getKey() : null;
        final DownloadTaskInfoAdapter downloadTaskInfoAdapter = mTaskAdapterPool.getAdapter(downloadTaskKey, iDownloadTask);
        mEventListener.onCancelled(offlineKey, downloadTaskInfoAdapter);
        mTaskAdapterPool.releaseAdapter(downloadTaskKey);
    }

}
