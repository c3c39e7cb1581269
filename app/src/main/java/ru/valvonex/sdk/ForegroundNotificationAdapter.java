/*
 * Lets the internal download code drive a foreground notification center supplied through the SDK,
 * forwarding each call unchanged except where a download task must cross the boundary. The
 * notification id and the Notification used for the foreground come straight from the SDK object.
 */
package ru.valvonex.sdk;

import android.app.Notification;

import androidx.annotation.NonNull;

import ru.valvonex.download.notification.IForegroundNotificationCenter;
import ru.valvonex.download.task.IDownloadTask;
import ru.valvonex.sdk.download.DownloadTaskInfo;
import ru.valvonex.sdk.download.ForegroundNotificationCenter;

class ForegroundNotificationAdapter implements IForegroundNotificationCenter {
    private final ForegroundNotificationCenter mNotificationCenter;

    ForegroundNotificationAdapter(@NonNull ForegroundNotificationCenter notificationCenter) {
        mNotificationCenter = notificationCenter;
    }

    @Override
    public int getForegroundNotificationId() {
        return mNotificationCenter.getForegroundNotificationId();
    }

    @Override
    public Notification getForegroundNotification(String oldPath) {
        return mNotificationCenter.getForegroundNotification(oldPath);
    }

    @Override
    public void showPausedNotification(IDownloadTask task) {
        // The internal task is wrapped in a DownloadTaskInfoAdapter so the SDK side receives only
        // the public DownloadTaskInfo view of it.
        DownloadTaskInfo taskInfo = new DownloadTaskInfoAdapter(task);
        mNotificationCenter.showPausedNotification(taskInfo);
    }

    @Override
    public void hidePausedNotification() {
        mNotificationCenter.hidePausedNotification();
    }

    @Override
    public void cancelAll() {
        mNotificationCenter.cancelAll();
    }

    @Override
    public void cancel(String key) {
        mNotificationCenter.cancel(key);
    }
}
