/*
 * Runs a DASH download as a container task with three child file downloads: first the manifest,
 * then video and audio. The video and audio URLs come from the first representation of each audio
 * and video adaptation set in period 0 of the parsed manifest. Children report back through
 * onCompleted, onProgress and onFailed. Each completion clears a pending flag, and while hasTask
 * still sees a pending part the container goes back to the download manager so getTask can hand
 * out the next batch. After a media file finishes, the stored manifest is rewritten so its
 * placeholder base URL names the local file. A Widevine offline license is fetched on a background
 * pool once the manifest parses, and its key set id is saved under the content id.
 */
package ru.valvonex.download.task;

import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import ru.valvonex.download.process.IDownloadsQueue;
import ru.valvonex.download.process.IFileDownloadProcessHandler;
import ru.valvonex.models.DownloadErrorType;
import ru.valvonex.player.adapter.ExoPlayerAdapter;
import ru.valvonex.tools.CipherUtils;
import ru.valvonex.tools.secure.CryptTools;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.FasterByteArrayInputStream;
import ru.valvonex.utils.StorageUtils;
import ru.valvonex.utils.ThreadUtils;

public final class DashDownloadTask extends DownloadTask {

    /**
     * Prefix that isFileUri looks for; a media path starting with it is treated as a local file
     * rather than something to download.
     */
    private static final String FILE_START = "file:///";
    /**
     * Child keys are the parent key plus one of these suffixes, and the is*Key checks tell
     * children apart only by which suffix a key ends with.
     */
    private static final String SUFFIX_MANIFEST = "_manifest";
    private static final String SUFFIX_VIDEO = "_video";
    private static final String SUFFIX_AUDIO = "_audio";
    /**
     * Placeholder text in the stored manifest that rewriteManifest replaces with the downloaded
     * audio file name once audio completes.
     */
    private static final String AUDIO_BASE_URL_FIELD_NAME = "audio_0.mp4";
    private static final String VIDEO_BASE_URL_FIELD_NAME = "video_0.mp4";
    /**
     * License downloads run here so that handling the manifest completion does not wait on the
     * network round trip.
     */
    private static final ExecutorService DRM_UPDATE_THREADS = ThreadUtils.getUnboundWorkerPool();
    /**
     * Share of overall progress given to audio while the video size is still unknown; paired with
     * the video default, the shares add up to 1.0.
     */
    private static final float DEFAULT_HALF_OF_AUDIO = 0.05f;
    private static final float DEFAULT_HALF_OF_VIDEO = 0.95f;

    /**
     * Each pending flag starts true and is cleared by onCompleted for its own child. onFailed sets
     * all of them back to true, so a retry starts again from the manifest.
     */
    private boolean mManifestNotDownloaded = true;
    private boolean mAudioNotDownloaded = true;
    private boolean mVideoNotDownloaded = true;
    /**
     * Lets checkFreeSpace do its work once; onFailed sets it back to true.
     */
    private boolean mFreeSpaceNotChecked = true;
    /**
     * Filled from the manifest in onCompleted. getTask asserts both are non-null before it builds
     * media children.
     */
    private String mAudioUrl = null;
    private String mVideoUrl = null;
    /**
     * A size of 0 means "not reported yet": getSizeInBytes and the progress weights treat it that
     * way.
     */
    private long mAudioSizeInBytes = 0;
    private long mVideoSizeInBytes = 0;
    /**
     * Weighted per-track percentages; getProgress reports their sum capped at 100.
     */
    private int mAudioProgress = 0;
    private int mVideoProgress = 0;
    private final String mDrmAssetId;
    private final SharedPreferences mCryptoSharedPreference;
    private final IFileDownloadProcessHandler mDownloadManager;
    private final int mContentId;
    private final int mAppVersion;
    private final String mSession;
    /**
     * Key and IV read from preferences. When either one is empty, the manifest is read and written
     * as plain bytes.
     */
    private final byte[] mSecretKey;
    private final byte[] mIvKey;
    /**
     * Local targets generated from the child keys. The manifest path doubles as getPath and as the
     * disk probed for free space.
     */
    private final String mManifestPath;
    private final String mVideoPath;
    private final String mAudioPath;

    public DashDownloadTask(final String key, final String url, boolean isOnSdCard, final String parentKey,
                            final int contentId, final int appVersion, final String session, final String drmAssetId,
                            final SharedPreferences cryptoSP,
                            @NonNull final IFileDownloadProcessHandler downloadManager,
                            @NonNull final DownloadTaskPool downloadTaskPool,
                            @NonNull final IDownloadsQueue downloadsQueue) {
        // The container itself never asks for a forced re-download.
        super(key, url, parentKey, isOnSdCard, false, downloadTaskPool, downloadsQueue);

        mContentId = contentId;
        mAppVersion = appVersion;
        mSession = session;
        mDrmAssetId = drmAssetId;
        mCryptoSharedPreference = cryptoSP;
        mDownloadManager = downloadManager;
        // Without crypto preferences there is no key, so the manifest stays unencrypted on disk.
        if (cryptoSP != null) {
            mSecretKey = CryptTools.readPrefBytes(cryptoSP, "CRYPTO_SECRET_KEY");
            mIvKey = CryptTools.readPrefBytes(cryptoSP, "CRYPTO_IV");
        } else {
            mSecretKey = null;
            mIvKey = null;
        }

        // Child keys come from the parent key passed in, not from this task's own key, so the
        // paths depend on the parent key.
        mManifestPath = mDownloadManager.generatePath(getManifestKey());
        mVideoPath = mDownloadManager.generatePath(getVideoKey());
        mAudioPath = mDownloadManager.generatePath(getAudioKey());
    }

    @Override
    public void onCompleted(@NonNull final IDownloadTask task) {
        final String taskKey = task.getKey();
        try {
            // Manifest done: parse the stored copy and take representation 0 of each audio and
            // video set. If several sets share a type, the last one in the loop wins.
            if (isManifestKey(task.getKey())) {
                // A null result from an unreadable file makes getPath fail below; the catch turns
                // that into onFailed with the manager's mapped error type.
                final DashManifest manifest = readManifestFromDisk(mManifestPath, mUrl, mSecretKey, mIvKey);

                Representation audio = null;
                Representation video = null;

                final List<AdaptationSet> periodAdaptationSets = manifest.getPeriod(0).adaptationSets;
                for (final AdaptationSet periodAdaptationSet : periodAdaptationSets) {
                    switch (periodAdaptationSet.type) {
                        case C.TRACK_TYPE_AUDIO:
                            audio = periodAdaptationSet.representations.get(0);
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            video = periodAdaptationSet.representations.get(0);
                            break;
                    }
                }
                // A track type missing from the manifest leaves its URL null, which the assertions
                // in getTask then reject.
                mAudioUrl = audio == null ? null : audio.baseUrl;
                mVideoUrl = video == null ? null : video.baseUrl;
                if (isFileUri(mAudioPath) || isFileUri(mVideoPath)) {
                    onFailed(this, DownloadErrorType.RESUME_TASK_ERROR);
                    return;
                }
                // The license fetch runs asynchronously, and its result changes no flag here; the
                // manifest counts as done as soon as it is submitted.
                DRM_UPDATE_THREADS.submit(() -> Assert.safelyRunTaskChecked(() -> updateLicense(mContentId, mAppVersion, mSession, mDrmAssetId, mCryptoSharedPreference, manifest)));
                mManifestNotDownloaded = false;
            } else if (isAudioKey(taskKey)) {
                mAudioNotDownloaded = false;
                mAudioSizeInBytes = task.getSizeInBytes();
                reCalculateAudioProgress(100);
                rewriteManifest(AUDIO_BASE_URL_FIELD_NAME, new File(mAudioPath));
            } else if (isVideoKey(taskKey)) {
                mVideoNotDownloaded = false;
                mVideoSizeInBytes = task.getSizeInBytes();
                reCalculateVideoProgress(100);
                rewriteManifest(VIDEO_BASE_URL_FIELD_NAME, new File(mVideoPath));
            }
        } catch (Throwable e) {
            onFailed(this, mDownloadManager.getErrorType(e));
            return;
        }

        // While a part is still pending, the container is handed back to the manager so the next
        // getTask call yields the remaining children. Otherwise completion goes to the parent with
        // this container as the source.
        if (hasTask()) {
            mDownloadManager.load(this);
        } else {
            super.onCompleted(DashDownloadTask.this);
        }
    }

    @Override
    public void onProgress(@NonNull final IDownloadTask task) {
        // A child's size is captured from its first report that arrives while the stored size is
        // 0, so the weights can use it from then on.
        if (isAudioKey(task.getKey())) {
            if (mAudioSizeInBytes == 0) {
                mAudioSizeInBytes = task.getSizeInBytes();
            }
            reCalculateAudioProgress(task.getProgress());
        }
        if (isVideoKey(task.getKey())) {
            if (mVideoSizeInBytes == 0) {
                mVideoSizeInBytes = task.getSizeInBytes();
            }
            reCalculateVideoProgress(task.getProgress());
        }
        // The space check runs after the weights are updated, so getProgress already reflects this
        // report.
        checkFreeSpace();
        super.onProgress(DashDownloadTask.this);
    }

    @Override
    public void onFailed(@NonNull final IDownloadTask task, final DownloadErrorType errorType) {
        // A give-up error is also reported through Assert.fail, then handled like any other error.
        if (errorType == DownloadErrorType.GIVE_UP_RETRY_ERROR) {
            Assert.fail("GiveUpRetryError, task key = " + task.getKey());
        }
        // Network errors leave the children queued so they can continue; any other error cancels
        // all three by key.
        if (errorType != DownloadErrorType.NETWORK_ERROR) {
            mDownloadManager.cancelTask(getManifestKey());
            mDownloadManager.cancelTask(getVideoKey());
            mDownloadManager.cancelTask(getAudioKey());
        }
        // Reset so the next attempt re-downloads the manifest and re-checks free space.
        mFreeSpaceNotChecked = true;
        mManifestNotDownloaded = true;
        mVideoNotDownloaded = true;
        mAudioNotDownloaded = true;

        super.onFailed(DashDownloadTask.this, errorType);
    }

    @Override
    public boolean hasTask() {
        // True while any of the three parts is pending; onCompleted uses this to choose between
        // re-queueing the container and reporting completion.
        return mManifestNotDownloaded || mVideoNotDownloaded || mAudioNotDownloaded;
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    /**
     * Ignored, because progress is derived from the children's weighted values.
     */
    @Override
    public void setProgress(final int progress) {
    }

    /**
     * Ignored, because the size is the sum of the two media sizes.
     */
    @Override
    public void setSizeInBytes(final long sizeInBytes) {
    }

    @Override
    @Nullable
    public IDownloadTask[] getTask() {
        // Two phases. Before the manifest arrives, return this container plus a manifest child,
        // reusing the pooled one only when its parent equals this task by key.
        if (mManifestNotDownloaded) {
            final String manifestKey = getManifestKey();
            final FileDownloadTask manifestDownloadTask = (FileDownloadTask) getDownloadTaskPool().getTask(manifestKey);
            return new IDownloadTask[]{
                    DashDownloadTask.this,
                    manifestDownloadTask != null && manifestDownloadTask.hasParentTask() && manifestDownloadTask.getParentTask().equals(DashDownloadTask.this)
                            ? manifestDownloadTask
                            : new FileDownloadTask(manifestKey, mUrl, mKey, mManifestPath, mIsOnSdCard, true, getDownloadTaskPool(), getDownloadsQueue())
            };
        } else {
            // The media phase needs both URLs parsed from the manifest.
            Assert.assertNotNull(mVideoUrl);
            Assert.assertNotNull(mAudioUrl);

            if (isFileUri(mVideoPath)) {
                mVideoNotDownloaded = false;
                mVideoSizeInBytes = new File(mVideoUrl).length();
                reCalculateVideoProgress(100);
                onCompleted(DashDownloadTask.this);
                return null;
            }
            if (isFileUri(mAudioPath)) {
                mAudioNotDownloaded = false;
                mAudioSizeInBytes = new File(mAudioUrl).length();
                reCalculateAudioProgress(100);
                onCompleted(DashDownloadTask.this);
                return null;
            }

            // A pooled video task is reused only when it belongs to this container; otherwise a
            // new child downloads mVideoUrl into mVideoPath.
            final String videoKey = getVideoKey();
            FileDownloadTask videoTask = (FileDownloadTask) getDownloadTaskPool().getTask(videoKey);
            if (videoTask == null || !videoTask.hasParentTask() || !videoTask.getParentTask().equals(DashDownloadTask.this)) {
                videoTask = new FileDownloadTask(videoKey, mVideoUrl, mKey, mVideoPath,
                        mIsOnSdCard, false, getDownloadTaskPool(), getDownloadsQueue());
            }

            final String audioKey = getAudioKey();
            FileDownloadTask audioTask = (FileDownloadTask) getDownloadTaskPool().getTask(audioKey);
            if (audioTask == null || !audioTask.hasParentTask() || !audioTask.getParentTask().equals(DashDownloadTask.this)) {
                audioTask = new FileDownloadTask(audioKey, mAudioUrl, mKey, mAudioPath,
                        mIsOnSdCard, false, getDownloadTaskPool(), getDownloadsQueue());
            }

            // Only the media children still pending are returned. Null means both are done.
            if (mVideoNotDownloaded && mAudioNotDownloaded) {
                return new FileDownloadTask[]{videoTask, audioTask};
            } else if (mVideoNotDownloaded) {
                return new FileDownloadTask[]{videoTask};
            } else if (mAudioNotDownloaded) {
                return new FileDownloadTask[]{audioTask};
            }
            return null;
        }
    }

    @Override
    public void removeChildTasks() {
        // Drops all three children from the pool by their derived keys.
        final DownloadTaskPool downloadTaskPool = getDownloadTaskPool();
        downloadTaskPool.removeTask(getManifestKey());
        downloadTaskPool.removeTask(getAudioKey());
        downloadTaskPool.removeTask(getVideoKey());
    }

    /**
     * Проверяет, что наданный размер файла оставшихся файлов умещается в доступном ему месте переданного диска.
     */
    private void checkFreeSpace() {
        // Runs only once both media sizes are known (getSizeInBytes stays 0 until then). For
        // example, a total of 1,000,000,000 bytes at progress 40 leaves 600,000,000 bytes, and the
        // task fails when free space is at or below that.
        if (mFreeSpaceNotChecked && getSizeInBytes() != 0 && mManifestPath != null) {
            final double totalFileSizeInBytes = getSizeInBytes();
            final int progress = getProgress();
            final long remainingFileSizeInBytes = (long) (totalFileSizeInBytes * (100d - progress) / 100d);
            final long freeMemorySize = StorageUtils.getFreeMemorySizeBytes(new File(mManifestPath));
            if (freeMemorySize <= remainingFileSizeInBytes) {
                onFailed(DashDownloadTask.this, DownloadErrorType.OUT_OF_FREE_SPACE_ERROR);
            }
            // The flag is cleared at the end of the check whether it passed or not.
            mFreeSpaceNotChecked = false;
        }
    }

    /**
     * Scales a child's measured percent by audio's share of the combined size. For example, audio
     * of 100 bytes and video of 300 bytes give a weight of 0.25, so a measured 50 becomes 12 after
     * truncation.
     */
    private void reCalculateAudioProgress(final int measuredProgress) {
        final long totalFileSize = mAudioSizeInBytes + mVideoSizeInBytes;
        final double halfOfAudioByTotalSize;
        if (mVideoSizeInBytes == 0) {
            // ещё не закачали видео, поэтому не учитываем его размер при расчёте оценочного размера
            halfOfAudioByTotalSize = DEFAULT_HALF_OF_AUDIO;
        } else {
            // Video is non-zero in this branch, so the total is non-zero and the division is
            // defined.
            halfOfAudioByTotalSize = ((double) mAudioSizeInBytes) / totalFileSize;
        }
        mAudioProgress = (int)(measuredProgress * halfOfAudioByTotalSize);
    }

    /**
     * Mirror of the audio calculation: with audio at 0 the weight is 0.95, otherwise it is video's
     * share of the combined size.
     */
    private void reCalculateVideoProgress(final int measuredProgress) {
        final long totalFileSize = mAudioSizeInBytes + mVideoSizeInBytes;
        final double halfOfVideoByTotalSize;
        if (mAudioSizeInBytes == 0) {
            // ещё не закачали аудио, поэтому не учитываем его размер при расчёте оценочного размера
            halfOfVideoByTotalSize = DEFAULT_HALF_OF_VIDEO;
        } else {
            halfOfVideoByTotalSize = ((double) mVideoSizeInBytes) / totalFileSize;
        }
        mVideoProgress = (int)(measuredProgress * halfOfVideoByTotalSize);
    }

    @Override
    public long getSizeInBytes() {
        // Zero until both tracks have reported a size, which keeps checkFreeSpace from running on
        // a partial total.
        if (mAudioSizeInBytes == 0 || mVideoSizeInBytes == 0) {
            return 0;
        } else {
            return mAudioSizeInBytes + mVideoSizeInBytes;
        }
    }

    @Override
    public int getProgress() {
        // The cap matters because the weights are computed at different times. For example, video
        // finishing while audio is still 0 gives 95, and a later audio ratio of 0.75 at 100 adds
        // 75, so 170 is reported as 100.
        return Math.min(100, mAudioProgress + mVideoProgress);
    }

    @Override
    public String getPath() {
        // The container's file is the manifest, which references the media files by local name.
        return mManifestPath;
    }

    private String getManifestKey() {
        return getParentKey() + SUFFIX_MANIFEST;
    }

    private String getAudioKey() {
        return getParentKey() + SUFFIX_AUDIO;
    }

    private String getVideoKey() {
        return getParentKey() + SUFFIX_VIDEO;
    }

    /**
     * Matches by suffix only, so any key ending in the suffix is handled as that kind of child.
     */
    private static boolean isManifestKey(@NonNull final String taskKey) {
        return taskKey.endsWith(SUFFIX_MANIFEST);
    }

    private static boolean isAudioKey(@NonNull final String taskKey) {
        return taskKey.endsWith(SUFFIX_AUDIO);
    }

    private static boolean isVideoKey(@NonNull final String taskKey) {
        return taskKey.endsWith(SUFFIX_VIDEO);
    }

    /**
     * Reads the stored manifest and decrypts it when a key and IV exist. Every occurrence of the
     * placeholder is replaced with the file's bare name, not its full path. The result is
     * re-encrypted with the same key and IV and overwrites the same path, using the platform
     * default charset in both directions.
     */
    private void rewriteManifest(final CharSequence before, final File after) throws IOException {
        final byte[] manifestFileBytes = StorageUtils.readFile(mManifestPath);

        final byte[] unLockData = ArrayUtils.isEmpty(mSecretKey) || ArrayUtils.isEmpty(mIvKey)
                ? manifestFileBytes
                : CipherUtils.decryptFile(manifestFileBytes, mSecretKey, mIvKey);

        final String manifestString = new String(unLockData);
        final String modifiedManifestString = manifestString.replace(before, after.getName());

        final byte[] lockData = ArrayUtils.isEmpty(mSecretKey) || ArrayUtils.isEmpty(mIvKey)
                ? modifiedManifestString.getBytes()
                : CipherUtils.encryptFile(modifiedManifestString.getBytes(), mSecretKey, mIvKey);

        StorageUtils.createFile(mManifestPath, lockData);
    }

    /**
     * Returns null when the file cannot be read. The download URL is given to the parser as the
     * manifest's location.
     */
    @Nullable
    private static DashManifest readManifestFromDisk(final String manifestPath, final String url, final byte[] key,
                                                     final byte[] iv) throws IOException {
        final byte[] lockData = StorageUtils.readFile(manifestPath);
        if (lockData == null) {
            return null;
        }
        final byte[] unLockData = ArrayUtils.isEmpty(key) || ArrayUtils.isEmpty(iv)
                ? lockData : CipherUtils.decryptFile(lockData, key, iv);

        final Uri uri = Uri.parse(url);
        return getDashManifest(uri, new FasterByteArrayInputStream(unLockData));
    }

    public static DashManifest getDashManifest(final Uri url, final InputStream inputStream) throws IOException {
        final DashManifestParser dashManifestParser = new DashManifestParser();
        return dashManifestParser.parse(url, inputStream);
    }

    /**
     * Collects representation 0's base URL from each audio and video set in manifest order,
     * skipping other track types. On an IOException it logs and returns whatever was gathered,
     * possibly an empty array.
     */
    public static String[] manifestUrls(final Uri url, final InputStream inputStream) {
        final Collection<String> list = new ArrayList<>();
        try {
            final DashManifest manifest = getDashManifest(url, inputStream);

            final List<AdaptationSet> periodAdaptationSets = manifest.getPeriod(0).adaptationSets;
            for (final AdaptationSet periodAdaptationSet : periodAdaptationSets) {
                switch (periodAdaptationSet.type) {
                    case C.TRACK_TYPE_AUDIO:
                        list.add(periodAdaptationSet.representations.get(0).baseUrl);
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        list.add(periodAdaptationSet.representations.get(0).baseUrl);
                        break;
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return ArrayUtils.toArray(list);
    }

    /**
     * Builds the Widevine callback's request parameters and loads DRM init data for period 0 over
     * HTTP. It then downloads an offline license and stores the returned key set id in the
     * preferences under the content id as a string. Every failure propagates to the caller.
     */
    public static void updateLicense(final int contentId, final int appVersion, final String session,
                                     final String assetId, @NonNull final SharedPreferences cryptoSP, @NonNull final DashManifest manifest)
            throws InterruptedException, IOException, DrmSession.DrmSessionException, UnsupportedDrmException {
        final HashMap<String, String> map = new HashMap<String, String>() {
            {
                put("content_id", String.valueOf(contentId));
                put("app_version", Integer.toString(appVersion));
                put("session", session);
                put("asset", assetId);
            }
        };

        String userAgent = "MovieAndroid";

        final DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
        final OfflineLicenseHelper<FrameworkMediaCrypto> offlineLicenseHelper = new OfflineLicenseHelper<>(C.WIDEVINE_UUID,
                FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID),
                new ExoPlayerAdapter.DashWidevineDrmCallback(map), null);
        final DrmInitData drmInitData = DashUtil.loadDrmInitData(dataSourceFactory.createDataSource(), manifest.getPeriod(0));
        final byte[] keySetId = offlineLicenseHelper.downloadLicense(drmInitData);

        CryptTools.writePrefBytes(cryptoSP, String.valueOf(contentId), keySetId);
    }

    /**
     * Returns a new set on each call.
     */
    public static Set<String> getSuffixKeys() {
        return new HashSet<>(Arrays.asList(SUFFIX_MANIFEST, SUFFIX_VIDEO, SUFFIX_AUDIO));
    }

    private static boolean isFileUri(final String url) {
        return url.startsWith(FILE_START);
    }
}
