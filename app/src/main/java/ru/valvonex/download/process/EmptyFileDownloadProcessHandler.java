/*
 * A do-nothing IFileDownloadProcessHandler. Setters, control calls and notification calls ignore
 * their arguments. Every boolean query returns false, and generatePath, getContentQuality and
 * getErrorType return null, so callers must handle null results. No task is ever loaded, paused,
 * resumed or removed, and no listener passed to updateStatusForItem or requestStatus is ever
 * called back.
 */
package ru.valvonex.download.process;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.valvonex.download.notification.IForegroundNotificationCenter;
import ru.valvonex.download.task.DownloadTaskListener;
import ru.valvonex.download.task.IDownloadTask;
import ru.valvonex.models.DownloadErrorType;
import ru.valvonex.models.format.ContentQuality;

public class EmptyFileDownloadProcessHandler implements IFileDownloadProcessHandler {

    /**
     * Both byte arrays and the context are dropped without being read or kept.
     */
    @Override
    public void initContext(Context context, @NonNull byte[] videoGenerator, @NonNull byte[] keyGeneratorBytes) {

    }

    @Override
    public void setDownloadStorageHandler(@NonNull IDownloadStorageHandler filePathGenerator) {

    }

    @Override
    public boolean resume(@NonNull String downloadKey) {
        // False here means the key was not resumed, since this handler tracks no downloads.
        return false;
    }

    @Override
    public boolean pause(@NonNull String downloadKey) {
        return false;
    }

    @Override
    public void load(@NonNull IDownloadTask downloadItem) {

    }

    @Override
    public void pauseAll() {

    }

    @Override
    public void resumeAll() {

    }

    @Override
    public void stopAndClearQueue() {

    }

    @Override
    public void cancelAllNotifications() {

    }

    @Override
    public void setTargetStorage(int nTargetStorage, Context applicationContext) {

    }


    @Override
    public String generatePath(@NonNull String fileNewName) {
        return null;
    }

    @Override
    public ContentQuality getContentQuality(int quality) {
        // A null quality for any value, including out-of-range ones.
        return null;
    }

    @Override
    public void remove(@NonNull String downloadKey, boolean runNext, boolean removeFiles) {

    }


    @Override
    public boolean updateStatusForItem(String fileNewName, @NonNull DownloadTaskListener listener) {
        // Returns false without touching the listener, so the caller gets no status update.
        return false;
    }

    @Override
    public void cancelTask(String fileNewName) {

    }

    @Override
    public boolean requestStatus(String fileNewName, DownloadTaskListener listener) {
        return false;
    }

    @Override
    public DownloadErrorType getErrorType(Throwable throwable) {
        // Gives no error type for any throwable, including null.
        return null;
    }

    @Override
    public boolean isGeneratedPathOnSdCard() {
        return false;
    }

    @Override
    public boolean isFilesOK(@NonNull String fileNewName, boolean usePercentCheck) {
        return false;
    }

    @Override
    public void setConnectTypeWiFi(boolean uploadViaWiFiOnly) {

    }

    @Override
    public void setForegroundNotificationCenter(IForegroundNotificationCenter foregroundNotificationCenter) {

    }

    @Override
    public void hidePausedTask() {

    }

    @Override
    public void showPausedTask(String fileNewName) {

    }
}
