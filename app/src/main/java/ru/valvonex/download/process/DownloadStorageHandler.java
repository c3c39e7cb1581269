/*
 * Chooses the folder that downloaded files go to and checks whether they exist there.
 * updateStorage runs at construction and whenever storage 2 is selected. It builds the download
 * folder under the app's external or internal files directory and, when an SD card path exists,
 * under the SD card. With no SD card it falls back to storage 1. File names and paths come from
 * FileDownloader's helpers applied to each key.
 */
package ru.valvonex.download.process;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.List;

import ru.valvonex.download.task.ContentDownloadTask;
import ru.valvonex.utils.StorageUtils;

// Storage 1 is the internal storage, storage 2 is the SD card
public class DownloadStorageHandler implements IDownloadStorageHandler
{
    private File mInternalDownloadsDir;
    private File mSdCardDownloadsDir;
    private int mTargetStorage = 1;
    private static final String DOWNLOAD_DIR = "/.ivi_downloads";
    private final String mDownloadDir;

    public DownloadStorageHandler(@NonNull final Context appContext, @NonNull final String downloadDir)
    {
        mDownloadDir = downloadDir;
        updateStorage(appContext);
    }

    public DownloadStorageHandler(@NonNull final Context appContext)
    {
        this(appContext, DOWNLOAD_DIR);
    }

    @Override
    public void setTargetStorage(@IntRange(from = 1, to = 2) final int targetStorage, final Context appContext)
    {
        // Only a switch to storage 2 refreshes the folders, which picks up an SD card that has
        // appeared or disappeared; the refresh may reset the target to 1.
        mTargetStorage = targetStorage;
        if (mTargetStorage == 2)
        {
            updateStorage(appContext);
        }
    }

    @Override
    public boolean isFilesOK(@NonNull final String videoUid, final boolean fromSDCard)
    {
        // The SD folder is used only when it is asked for and known; otherwise the internal folder
        // is used.
        final int targetStorage = fromSDCard && mSdCardDownloadsDir != null ? 2 : 1;
        if (new File(generatePath(videoUid, targetStorage)).exists())
        {
            return true;
        }
        // If the main file is missing, the item counts as present only when it has sub-keys and
        // the file for every one of them exists; no sub-keys means false.
        final List<String> subKeys = ContentDownloadTask.getSubKeys(videoUid);
        if (subKeys != null && subKeys.size() != 0)
        {
            for (final String subKey : subKeys)
            {
                if (!new File(generatePath(subKey, targetStorage)).exists())
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void deleteFile(final String videoUid, final boolean onSdCard)
    {
        final int targetStorage = onSdCard && mSdCardDownloadsDir != null ? 2 : 1;
        final String path = generatePath(videoUid, targetStorage);
        StorageUtils.deleteFileAsync(path);
        // Also removes the temporary file FileDownloader keeps alongside that path.
        StorageUtils.deleteFileAsync(FileDownloadUtils.getTempPath(path));
    }

    @Override
    @NonNull
    public String generatePath(@NonNull final String videoUid)
    {
        // The SD card is chosen only when it is targeted, known, present and writable;
        // isGeneratedPathOnSdCard makes the same test, so the two agree.
        if(mTargetStorage == 2
                && mSdCardDownloadsDir != null
                && mSdCardDownloadsDir.exists()
                && mSdCardDownloadsDir.canWrite())
        {
            return generatePath(videoUid, 2);
        }

        return generatePath(videoUid, 1);
    }

    @Override
    public boolean isGeneratedPathOnSdCard()
    {
        return mTargetStorage == 2
                && mSdCardDownloadsDir != null
                && mSdCardDownloadsDir.exists()
                && mSdCardDownloadsDir.canWrite();
    }

    private void updateStorage(@NonNull final Context appContext)
    {
        final File myLocalFilesDir = StorageUtils.isExternalStorageAvailable(appContext) ? StorageUtils.getExternalStoragePath(appContext) :
                StorageUtils.getInternalStorageDirPath(appContext);
        mInternalDownloadsDir = new File(myLocalFilesDir, mDownloadDir);
        if (!mInternalDownloadsDir.exists())
        {
            mInternalDownloadsDir.mkdir();
        }
        final File sdCardDir = StorageUtils.getSDCardStoragePath(appContext);
        if (sdCardDir != null)
        {
            mSdCardDownloadsDir = new File(sdCardDir, mDownloadDir);
            if (!mSdCardDownloadsDir.exists())
            {
                mSdCardDownloadsDir.mkdir();
            }
        }
        else
        {
            mTargetStorage = 1;
            mSdCardDownloadsDir = null;
        }
    }

    private String generatePath(@NonNull final String key, final int targetStorage)
    {
        final String fileName = FileDownloadUtils.generateFileName(key);
        // Storage 2 needs a non-null mSdCardDownloadsDir; each caller checks this before passing
        // 2.
        final String basePath = targetStorage == 2 ? mSdCardDownloadsDir.getAbsolutePath() : mInternalDownloadsDir.getAbsolutePath();
        return FileDownloadUtils.generateFilePath(basePath, fileName);
    }
}
