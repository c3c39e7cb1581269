/*
 * Exposes an internal IDownloadTask through the public DownloadTaskInfo interface by forwarding
 * each query to the wrapped task. Child and parent tasks come back from the wrapped task as
 * IDownloadTask values and are wrapped in new adapters on the way out, so SDK callers see only
 * DownloadTaskInfo objects. The adapter keeps no state beyond the wrapped task.
 */
package ru.valvonex.sdk;

import androidx.annotation.NonNull;

import ru.valvonex.download.task.IDownloadTask;
import ru.valvonex.sdk.download.DownloadTaskInfo;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Transform;

class DownloadTaskInfoAdapter implements DownloadTaskInfo {
    private final IDownloadTask mDownloadTask;

    DownloadTaskInfoAdapter(@NonNull IDownloadTask downloaderTask) {
        mDownloadTask = downloaderTask;
    }

    @Override
    public boolean hasTask() {
        return mDownloadTask.hasTask();
    }

    @Override
    public DownloadTaskInfo[] getTask() {
        // Each child task in the array from the wrapped task becomes its own
        // DownloadTaskInfoAdapter through the transform below, and the wrappers are built anew on
        // every call.
        return ArrayUtils.flatMap(mDownloadTask.getTask(), new Transform<IDownloadTask, DownloadTaskInfo>() {
            @Override
            public DownloadTaskInfo transform(IDownloadTask value) {
                return new DownloadTaskInfoAdapter(value);
            }
        });
    }

    @Override
    public boolean hasParentTask() {
        return mDownloadTask.hasParentTask();
    }

    @Override
    public DownloadTaskInfo getParentTask() {
        // A new wrapper is built on each call, so repeated calls return distinct objects around
        // the same parent.
        return new DownloadTaskInfoAdapter(mDownloadTask.getParentTask());
    }

    @Override
    public boolean isContainer() {
        return mDownloadTask.isContainer();
    }

    @Override
    public String getKey() {
        return mDownloadTask.getKey();
    }

    @Override
    public String getUrl() {
        return mDownloadTask.getUrl();
    }

    @Override
    public String getParentKey() {
        return mDownloadTask.getParentKey();
    }

    @Override
    public String getPath() {
        return mDownloadTask.getPath();
    }

    @Override
    public long getSizeInBytes() {
        return mDownloadTask.getSizeInBytes();
    }

    @Override
    public int getProgress() {
        return mDownloadTask.getProgress();
    }

    @Override
    public boolean isOnSdCard() {
        return mDownloadTask.isOnSdCard();
    }

    @Override
    public boolean needForceReDownload() {
        return mDownloadTask.needForceReDownload();
    }
}
