/*
 * Groups one media download (a single MP4 file or a DASH stream) and any subtitle downloads under
 * one parent key, and reports them to listeners and the downloads queue as a single item. The
 * static factories build the media child, reusing a task already in the pool under the same child
 * key, then add one subtitles child per file. Child events come back through the listener
 * callbacks; only media-task events are passed on, except completion, which waits until no child
 * has work left. A static per-key suffix registry lets callers rebuild the child keys of a parent
 * key, including from a stored offline file.
 */
package ru.valvonex.download.task;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.valvonex.download.process.IDownloadsQueue;
import ru.valvonex.download.process.IFileDownloadProcessHandler;
import ru.valvonex.models.DownloadErrorType;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

public class ContentDownloadTask extends DownloadTask {
    private static final String SUFFIX_MP4 = "_mp4";
    private static final String SUFFIX_DASH = "_dash";
    private static final String SUFFIX_SUBTITLES = "_subtitles";
    /**
     * Used to build file paths for children and to cancel children by key on failure or
     * cancellation.
     */
    private final IFileDownloadProcessHandler mDownloadManager;
    /**
     * A set, so adding the same listener twice keeps one entry; the callbacks still skip null
     * entries.
     */
    private final Collection<DownloadTaskListener> mListeners = new HashSet<>();
    /**
     * The media child is always added first, followed by subtitles children in array order.
     */
    private final Collection<DownloadTask> mChildrenTasks = new ArrayList<>();

    /**
     * Base constructor that the two media constructors chain to; it creates no children.
     */
    private ContentDownloadTask(String key, String url, String originSubType, boolean isOnSdCard,
                                boolean isFailed, @NonNull IFileDownloadProcessHandler downloadManager, @NonNull DownloadTaskPool downloadTaskPool,
                                @NonNull IDownloadsQueue downloadsQueue) {
        super(key, url, originSubType, isOnSdCard, isFailed, downloadTaskPool, downloadsQueue);
        mDownloadManager = downloadManager;
    }

    private ContentDownloadTask(String key, String url, boolean isOnSdCard,
                                SubtitlesFile[] subtitlesFiles, @NonNull IFileDownloadProcessHandler downloadManager, @NonNull DownloadTaskPool downloadTaskPool,
                                @NonNull IDownloadsQueue downloadsQueue) {
        this(key, url, null, isOnSdCard, false, downloadManager, downloadTaskPool, downloadsQueue);

        DownloadTask downloadTask;
        // Reusing a pooled Mp4DownloadTask keeps a download already in progress instead of
        // starting a second one for the same key.
        IDownloadTask task = downloadTaskPool.getTask(key + SUFFIX_MP4);
        if (task instanceof Mp4DownloadTask) {
            downloadTask = (Mp4DownloadTask) task;
        } else {
            // With no subtitles the MP4 path is generated from mKey alone; with subtitles, "_mp4"
            // is appended so the media file gets its own path alongside the subtitle paths.
            String taskKey = ArrayUtils.isEmpty(subtitlesFiles) ? mKey : mKey + SUFFIX_MP4;
            downloadTask = new Mp4DownloadTask(key + SUFFIX_MP4, url, mKey, downloadManager.generatePath(taskKey),
                    mIsOnSdCard, false, downloadTaskPool, downloadsQueue);
        }
        mChildrenTasks.add(downloadTask);

        // Registering suffixes here keeps getSubKeys in step with the children built by this
        // constructor.
        addKeyMediaFileSuffixes(key, false);
        addSubtitlesTasks(key, subtitlesFiles);
    }

    private ContentDownloadTask(String key, String url, boolean isOnSdCard, int minBitrate, int maxBitrate,
                                String MpdUrl, String videoSessionId, SharedPreferences preferences,
                                SubtitlesFile[] subtitlesFiles, @NonNull IFileDownloadProcessHandler downloadManager, @NonNull DownloadTaskPool downloadTaskPool,
                                @NonNull IDownloadsQueue downloadsQueue) {
        this(key, url, null, isOnSdCard, false, downloadManager, downloadTaskPool, downloadsQueue);

        // As in the MP4 constructor, a DashDownloadTask found in the pool under key plus "_dash"
        // is reused rather than recreated.
        IDownloadTask task = downloadTaskPool.getTask(key + SUFFIX_DASH);
        DashDownloadTask downloadTask = task instanceof DashDownloadTask ? (DashDownloadTask) task :
                new DashDownloadTask(key + SUFFIX_DASH, url, isOnSdCard, mKey, minBitrate, maxBitrate,
                        MpdUrl, videoSessionId, preferences, downloadManager, downloadTaskPool, downloadsQueue);
        mChildrenTasks.add(downloadTask);

        addKeyMediaFileSuffixes(key, true);
        addSubtitlesTasks(key, subtitlesFiles);
    }

    @SuppressWarnings("unused")
    public static ContentDownloadTask getForMp4(String key, String url, boolean isOnSdCard, SubtitlesFile[] subtitlesFiles,
                                                @NonNull IFileDownloadProcessHandler downloadManager, @NonNull DownloadTaskPool downloadTaskPool, @NonNull IDownloadsQueue downloadsQueue) {
        return new ContentDownloadTask(key, url, isOnSdCard, subtitlesFiles, downloadManager, downloadTaskPool, downloadsQueue);
    }

    @SuppressWarnings("unused")
    public static ContentDownloadTask getForDash(String key, String url, boolean isOnSdCard, int minBitrate, int maxBitrate,
                                                 String MpdUrl, String videoSessionId, SharedPreferences preferences,
                                                 SubtitlesFile[] subtitlesFiles, @NonNull IFileDownloadProcessHandler downloadManager,
                                                 @NonNull DownloadTaskPool downloadTaskPool, @NonNull IDownloadsQueue downloadsQueue) {
        return new ContentDownloadTask(key, url, isOnSdCard, minBitrate, maxBitrate, MpdUrl,
                videoSessionId, preferences, subtitlesFiles, downloadManager, downloadTaskPool, downloadsQueue);
    }

    /**
     * Each subtitle gets its own child key and path; the generated path is written back into the
     * given SubtitlesFile, so the caller's array is changed. A null or empty array adds nothing.
     */
    private void addSubtitlesTasks(String key, SubtitlesFile[] subtitlesFiles) {
        if (!ArrayUtils.isEmpty(subtitlesFiles)) {
            for (SubtitlesFile subtitlesFile : subtitlesFiles) {
                addKeySubtitlesSuffixes(key, subtitlesFile.url);

                String subtitlesKey = getSubtitlesKey(key, subtitlesFile.url);
                subtitlesFile.localPath = mDownloadManager.generatePath(subtitlesKey);
                mChildrenTasks.add(new SubtitlesDownloadTask(subtitlesKey, mKey, mIsOnSdCard, false,
                        subtitlesFile, getDownloadTaskPool(), getDownloadsQueue()));
            }
        }
    }

    @Override
    public void onStart(String key, @Nullable IDownloadTask task) {
        // Subtitle tasks pass the check only through the base callback paths, so their start
        // events are not reported; media children and this task itself are.
        if (isMainDownloadTask(task)) {
            for (DownloadTaskListener l : mListeners) {
                if (l != null) {
                    l.onStart(key, this);
                }
            }
            getDownloadsQueue().onStart(key, this);
        }
    }

    @Override
    public void onPending(@NonNull IDownloadTask task) {
        if (isMainDownloadTask(task)) {
            for (DownloadTaskListener l : mListeners) {
                if (l != null) {
                    l.onPending(this);
                }
            }
            getDownloadsQueue().onPending(this);
        }
    }

    @Override
    public void onCompleted(@NonNull IDownloadTask task) {
        // Any child's completion triggers this check, but listeners hear of completion only once
        // no child, media or subtitles, still has pending work.
        if (!hasTask()) {
            for (DownloadTaskListener l : mListeners) {
                if (l != null) {
                    l.onCompleted(this);
                }
            }
            getDownloadsQueue().onCompleted(this);
        }
    }

    /**
     * Progress and size are derived from the children in getProgress and getSizeInBytes, so values
     * pushed in here are dropped.
     */
    @Override
    public void setProgress(int progress) {
        // nothing to do
    }

    @Override
    public void setSizeInBytes(long sizeInBytes) {
        // nothing to do
    }

    @Override
    public void onProgress(@NonNull IDownloadTask task) {
        if (isMainDownloadTask(task)) {
            for (DownloadTaskListener l : mListeners) {
                if (l != null) {
                    l.onProgress(this);
                }
            }
            getDownloadsQueue().onProgress(this);
        }
    }

    @Override
    public void onFailed(@NonNull IDownloadTask task, DownloadErrorType type) {
        // Giving up after retries is flagged through Assert before the normal failure handling
        // below still runs.
        if (type == DownloadErrorType.GIVE_UP_RETRY_ERROR) {
            Assert.fail("GiveUpRetryError, task key = " + task.getKey());
        }
        // A network error leaves the children alone, so they can resume later; any other error
        // type cancels every child, subtitles included.
        if (type != DownloadErrorType.NETWORK_ERROR) {
            for (IDownloadTask childTask : mChildrenTasks) {
                mDownloadManager.cancelTask(childTask.getKey());
            }
        }

        if (isMainDownloadTask(task)) {
            for (DownloadTaskListener l : mListeners) {
                if (l != null) {
                    l.onFailed(this, type);
                }
            }
            getDownloadsQueue().onFailed(this, type);
        }
    }

    @Override
    public void onPaused(String key, @Nullable IDownloadTask task) {
        if (isMainDownloadTask(task)) {
            for (DownloadTaskListener l : mListeners) {
                if (l != null) {
                    l.onPaused(key, this);
                }
            }
            getDownloadsQueue().onPaused(key, this);
        }
    }

    @Override
    public void onCancelled(String key, @Nullable IDownloadTask task) {
        // Cancelling the parent always cancels every child, whichever task reported the
        // cancellation.
        for (IDownloadTask childTask : mChildrenTasks) {
            mDownloadManager.cancelTask(childTask.getKey());
        }

        if (isMainDownloadTask(task)) {
            for (DownloadTaskListener l : mListeners) {
                if (l != null) {
                    l.onCancelled(key, this);
                }
            }
            getDownloadsQueue().onCancelled(key, this);
        }
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public boolean hasTask() {
        // True as soon as one child has work; an empty child list gives false.
        for (DownloadTask downloadTask : mChildrenTasks) {
            if (downloadTask.hasTask()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IDownloadTask[] getTask() {
        // Returns null rather than an empty array when no child has work.
        if (!hasTask()) {
            return null;
        }

        // Flattens each busy child's task array into one array, media child's tasks first.
        List<IDownloadTask> tasks = new ArrayList<>();
        for (DownloadTask downloadTask : mChildrenTasks) {
            if (downloadTask.hasTask()) {
                tasks.addAll(Arrays.asList(downloadTask.getTask()));
            }
        }

        return tasks.toArray(new IDownloadTask[tasks.size()]);
    }

    @Override
    public void removeChildTasks() {
        // Only the pool entries are removed; mChildrenTasks still holds the children.
        for (DownloadTask downloadTask : mChildrenTasks) {
            getDownloadTaskPool().removeTask(downloadTask.getKey());
        }
    }

    @Override
    public String getPath() {
        // Path and progress come from the first media child, since subtitles are side files; null
        // is returned if there is none.
        for (DownloadTask downloadTask : mChildrenTasks) {
            if (isMainDownloadTask(downloadTask)) {
                return downloadTask.getPath();
            }
        }

        return null;
    }

    @Override
    public long getSizeInBytes() {
        long sizeInBytes = 0;
        // Unlike progress, size sums all children, so subtitle files count toward the total.
        for (DownloadTask downloadTask : mChildrenTasks) {
            sizeInBytes += downloadTask.getSizeInBytes();
        }
        return sizeInBytes;
    }

    @Override
    public int getProgress() {
        for (DownloadTask downloadTask : mChildrenTasks) {
            if (isMainDownloadTask(downloadTask)) {
                return downloadTask.getProgress();
            }
        }

        return 0;
    }

    public void addListener(@NonNull DownloadTaskListener listener) {
        mListeners.add(listener);
        // After registering, asks the download manager to update status for this key with the new
        // listener.
        mDownloadManager.updateStatusForItem(getKey(), listener);
    }

    public void removeListener(@NonNull DownloadTaskListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public SubtitlesFile[] getSubtitlesFiles() {
        List<SubtitlesFile> subtitlesFiles = new ArrayList<>();
        for (IDownloadTask task : mChildrenTasks) {
            if (task instanceof SubtitlesDownloadTask) {
                subtitlesFiles.add(((SubtitlesDownloadTask) task).getSubtitlesFile());
            }
        }
        // Returns null instead of an empty array when there are no subtitles children.
        return subtitlesFiles.isEmpty() ? null : subtitlesFiles.toArray(new SubtitlesFile[subtitlesFiles.size()]);
    }

    /**
     * Builds full child keys from the registry, e.g. key "abc" with the MP4 suffix gives
     * "abc_mp4"; an unregistered key yields an empty list.
     */
    public static List<String> getSubKeys(@NonNull String key) {
        Set<String> keySubFilesKeys = KEY_FILES_SUFFIXES.get(key);
        List<String> result = new ArrayList<>();
        if (keySubFilesKeys != null) {
            for (String keySuffix : keySubFilesKeys) {
                result.add(key + keySuffix);
            }
        }
        return result;
    }

    public static void removeKeyFilesSuffixes(String key) {
        KEY_FILES_SUFFIXES.remove(key);
    }

    public static void addKeySubtitlesSuffixes(String key, String subtitlesUrl) {
        getKeyFilesSuffixes(key).add(getSubtitlesSuffix(subtitlesUrl));
    }

    public static void addKeyMediaFileSuffixes(String key, boolean dash) {
        Set<String> suffixesForKey = getKeyFilesSuffixes(key);
        if (dash) {
            suffixesForKey.addAll(DashDownloadTask.getSuffixKeys());
        } else {
            suffixesForKey.add(SUFFIX_MP4);
        }
    }

    /**
     * Creates and stores an empty set on first use, so the adders never see null.
     */
    private static Set<String> getKeyFilesSuffixes(String key) {
        Set<String> suffixesForKey = KEY_FILES_SUFFIXES.get(key);
        if (suffixesForKey == null) {
            suffixesForKey = new HashSet<>();
            KEY_FILES_SUFFIXES.put(key, suffixesForKey);
        }
        return suffixesForKey;
    }

    private static String getSubtitlesSuffix(String subtitlesUrl) {
        // The suffix is the URL's hash code in decimal plus "_subtitles"; a negative hash keeps
        // its minus sign, e.g. "-42_subtitles".
        return String.valueOf(subtitlesUrl.hashCode()) + SUFFIX_SUBTITLES;
    }

    private static String getSubtitlesKey(String key, String subtitlesUrl) {
        return key + getSubtitlesSuffix(subtitlesUrl);
    }

    private boolean isMainDownloadTask(IDownloadTask downloadTask) {
        // Any Mp4DownloadTask or DashDownloadTask counts as main, not only this task's own child,
        // and SubtitlesDownloadTask never does.
        return downloadTask == this || ((downloadTask instanceof Mp4DownloadTask) || (downloadTask instanceof DashDownloadTask));
    }

    /**
     * Rebuilds the registry for a stored file; files must hold at least one entry, and a DRM
     * content format registers the DASH suffixes, any other the MP4 suffix.
     */
    public static void applyMediaSuffixes(OfflineFile offlineFile) {
        String key = offlineFile.getKey();
        MediaFile mediaFile = offlineFile.files[0];
        addKeyMediaFileSuffixes(key, MediaFormat.isDrm(mediaFile.content_format));

        // Subtitle suffixes are added per URL exactly as addSubtitlesTasks does, so getSubKeys
        // matches the keys a new task would use.
        if (!ArrayUtils.isEmpty(offlineFile.subtitles)) {
            for (SubtitlesFile subtitlesFile : offlineFile.subtitles) {
                addKeySubtitlesSuffixes(offlineFile.getKey(), subtitlesFile.url);
            }
        }
    }
}
