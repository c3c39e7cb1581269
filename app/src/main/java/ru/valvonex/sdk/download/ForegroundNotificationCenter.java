package ru.valvonex.sdk.download;

import android.app.Notification;

/** The host's notifications for downloads: the one that keeps the download service in the foreground, and the paused one. */
public interface ForegroundNotificationCenter {
    int getForegroundNotificationId();

    Notification getForegroundNotification(String key);

    void showPausedNotification(DownloadTaskInfo task);

    void hidePausedNotification();

    void cancel(String key);

    void cancelAll();
}
