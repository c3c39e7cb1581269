/*
 * Declares a notification contract: the foreground notification's id, a Notification built from
 * text, showing or hiding a paused notification for a download task, and cancelling by video id or
 * all at once.
 */
package ru.valvonex.download.notification;

import android.app.Notification;

import ru.valvonex.download.task.IDownloadTask;

public interface IForegroundNotificationCenter {
    int getForegroundNotificationId();

    Notification getForegroundNotification(String text);

    void hidePausedNotification();

    void showPausedNotification(IDownloadTask task);

    void cancel(String video_id);

    void cancelAll();
}
