/*
 * Caches one DownloadTaskInfoAdapter per download id, so repeated lookups for the same id return
 * the same adapter until releaseAdapter removes it. A null id bypasses the cache and always builds
 * a new adapter.
 */
package ru.valvonex.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.valvonex.download.task.IDownloadTask;

class TaskAdapterPool {
    private Map<String, DownloadTaskInfoAdapter> mAdapterPool = new ConcurrentHashMap<>();

    synchronized DownloadTaskInfoAdapter getAdapter(@Nullable String id, @NonNull IDownloadTask task) {
        if (id == null) {
            return new DownloadTaskInfoAdapter(task);
        }
        // Once an adapter is cached, it is returned for its id even if a different task is passed;
        // synchronized keeps the check and the put atomic.
        if (mAdapterPool.containsKey(id)) {
            return mAdapterPool.get(id);
        } else {
            DownloadTaskInfoAdapter adapter = new DownloadTaskInfoAdapter(task);
            mAdapterPool.put(id, adapter);
            return adapter;
        }
    }

    synchronized void releaseAdapter(@Nullable String id) {
        if (id == null) {
            return;
        }
        mAdapterPool.remove(id);
    }
}
