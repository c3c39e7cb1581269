/*
 * Fetches full video descriptions for offline download through the JSON-RPC client, for one
 * content id or a batch, building one RPC context per id. Every result passes through
 * prepareVideoFull, which drops formats excluded from download, orders files by download priority
 * (with or without DRM support), keeps one file per quality, re-sorts by quality and fills in file
 * sizes. A size comes from the file's own byte count, else from a bitrate learned from an earlier
 * remote size lookup and kept in a static map shared by all calls and threads, else from a fixed
 * per-format bitrate.
 */
package ru.valvonex.download;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.valvonex.constants.AppConfiguration;
import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.download.task.DashDownloadTask;
import ru.valvonex.mapi.AbTestsManager;
import ru.valvonex.mapi.light.BaseIviJsonRpc;
import ru.valvonex.mapi.light.IviJsonRpc;
import ru.valvonex.mapi.light.RpcContextFactory;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.format.ContentFormatBased;
import ru.valvonex.models.format.DashWidevine;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.format.Mp4;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.models.user.User;
import ru.valvonex.player.adapter.MediaAdapterRegistry;
import ru.valvonex.player.adapter.factory.PlayerCapabilitiesChecker;
import ru.valvonex.tools.RequestSignatureKeys;
import ru.valvonex.tools.RequestSignatureKeysHolder;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.NetworkUtils;
import ru.valvonex.utils.Transform;

public class VideoLayerGet {


    /*
    Размер контента получаем автоматически там, где это возможно.
    Для форматов, размер которых получить не удалось, битрейт оценивается заглушками.
     */

    /**
     * Идентификатор по которому отдаем в {@link #BY_QUALITY_COMPARATOR} доступные для выбора файлы
     * Которое если в выбраных файлах не уникально {@link ArrayUtils#filterUnique(Object[], Transform)} удалить
     */
    private static final Transform<MediaFile, Object> UNIQUE_QUALITY = input -> ((MediaFormat) input.getContentFormat()).Quality;

    /**
     * Сортировка файлов по качеству
     */
    private static final Comparator<MediaFile> BY_QUALITY_COMPARATOR = (left, right) -> ((MediaFormat) left.getContentFormat()).Quality.ordinal() - ((MediaFormat) right.getContentFormat()).Quality.ordinal();


    @Nullable
    public static VideoFull getVideoFullForDownload(int actualApplicationVersion, VersionInfo versionInfo, int contentId, User user, AbTestsManager abTestsManager) {
        // first is null when the RPC call threw or returned null, because the private overload
        // catches every Exception and returns null.
        return getVideoFullRpcContextPair(actualApplicationVersion, versionInfo, contentId, user, abTestsManager).first;
    }

    @NonNull
    public static Pair<VideoFull, RpcContext> getVideoFullRpcContextPair(int actualApplicationVersion, VersionInfo versionInfo, int contentId, User user, AbTestsManager abTestsManager) {
        // The context is built before the call so it can be returned next to the video, even when
        // the video is null.
        RpcContext rpcContext = createRpcContext(actualApplicationVersion, versionInfo, user, contentId);
        VideoFull videoFullForDownload = getVideoFullForDownload(rpcContext, abTestsManager);
        return new Pair<>(videoFullForDownload, rpcContext);
    }

    @Nullable
    public static VideoFull[] getVideosFullForDownload(int actualApplicationVersion, VersionInfo versionInfo, int[] contentIds, User user, AbTestsManager abTestsManager) {
        // One context per id, in the same order as contentIds.
        RpcContext[] rpcContexts = new RpcContext[contentIds.length];

        for (int i = 0; i < contentIds.length; i++) {
            rpcContexts[i] = createRpcContext(actualApplicationVersion, versionInfo, user, contentIds[i]);
        }
        return getVideosFullForDownload(rpcContexts, abTestsManager);
    }


    private static RpcContext createRpcContext(int actualApplicationVersion, VersionInfo versionInfo, User user, int contentId) {
        RpcContext rpcContext = RpcContextFactory.create(AppConfiguration.getBaseAppVersion(), 2182, 923, user, contentId);
        rpcContext.actualAppVersion = actualApplicationVersion;
        rpcContext.actualSubsiteId = versionInfo.subsite_id;
        rpcContext.versionInfo = versionInfo;
        // contentid is set on the context because the private fetch methods read the id back from
        // the context, not from a parameter.
        rpcContext.contentid = contentId;
        return rpcContext;
    }

    private static VideoFull[] getVideosFullForDownload(RpcContext[] rpcContexts, AbTestsManager abTestsManager) {
        // A null or empty array must stop here, since the code below reads rpcContexts[0] for the
        // signature keys.
        if (ArrayUtils.isEmpty(rpcContexts)) {
            Assert.fail("rpcContexts is empty!");
            return null;
        }

        try {
            VideoFull[] videosFull;

            IviJsonRpc iviJsonRpc = BaseIviJsonRpc.getInstance(IviJsonRpc.class);

            // Keys come from the first context only; contexts made by createRpcContext all share
            // the same base app version, so one key set serves the batch.
            final RequestSignatureKeys ivi_key = RequestSignatureKeysHolder.getKeys(rpcContexts[0].baseAppVersion);
            final String userAbBucket = abTestsManager.getUserAbBucket();
            if (GeneralConstants.DevelopOptions.sDownloadFromContentGet) {
                videosFull = iviJsonRpc.contentGetBatch(rpcContexts, false, userAbBucket, ivi_key);
            } else {
                videosFull = iviJsonRpc.contentDownloadBatch(rpcContexts, userAbBucket, ivi_key);
            }

            // Each element is prepared in place; null entries stay null because prepareVideoFull
            // returns null for them.
            for (int i = 0; i < videosFull.length; i++) {
                videosFull[i] = prepareVideoFull(videosFull[i]);
            }

            return videosFull;
        } catch (Exception vfe) {
            vfe.printStackTrace();
            return null;
        }
    }

    private static VideoFull getVideoFullForDownload(RpcContext rpcContext, AbTestsManager abTestsManager) {

        VideoFull videoFull;
        try {
            IviJsonRpc iviJsonRpc = BaseIviJsonRpc.getInstance(IviJsonRpc.class);

            final RequestSignatureKeys ivi_key = RequestSignatureKeysHolder.getKeys(rpcContext.baseAppVersion);
            final String userAbBucket = abTestsManager.getUserAbBucket();

            int contentId = rpcContext.contentid;

            if (GeneralConstants.DevelopOptions.sDownloadFromContentGet) {
                videoFull = iviJsonRpc.contentGet(rpcContext, contentId, false, userAbBucket, ivi_key);
            } else {
                videoFull = iviJsonRpc.contentDownload(rpcContext, contentId, userAbBucket, ivi_key);
            }

            return prepareVideoFull(videoFull);

        } catch (Exception vfe) {
            vfe.printStackTrace();
            return null;
        }
    }


    private static VideoFull prepareVideoFull(VideoFull videoFull) {
        if (videoFull == null) {
            return null;
        }
        // Удаляем форматы, исключенные из загрузки
        videoFull.files = ArrayUtils.filter(videoFull.files, object -> !ArrayUtils.containsInstance(MediaAdapterRegistry.EXCLUDED_TO_DOWNLOAD, object.getContentFormat().getClass()));

        // Chosen once and reused for the localizations, so the main files and every localization
        // are ordered by the same priority.
        final Comparator comparator = PlayerCapabilitiesChecker.isDrmSupported() ?
                MediaAdapterRegistry.DOWNLOAD_PRIORITY_WITH_DRM.getComparator() : MediaAdapterRegistry.DOWNLOAD_PRIORITY_WITHOUT_DRM.getComparator();
        // The priority sort runs before filterUnique, so the choice among files that share a
        // Quality is made over priority order.
        Arrays.sort(videoFull.files, (left, right) -> comparator.compare(left.getContentFormat(), right.getContentFormat()));
        videoFull.files = ArrayUtils.filterUnique(videoFull.files, UNIQUE_QUALITY);
        // The final order is by Quality enum ordinal, ascending, whatever the priority order was.
        Arrays.sort(videoFull.files, BY_QUALITY_COMPARATOR);

        // The same video duration is used for all localization files as well.
        final int duration = videoFull.duration;

        fillFileSizes(duration, videoFull.files);
        if (ArrayUtils.notEmpty(videoFull.localizations)) {
            for (Localization localization : videoFull.localizations) {
                if (localization == null) {
                    continue;
                }
                Arrays.sort(localization.files, (left, right) -> comparator.compare(left.getContentFormat(), right.getContentFormat()));
                localization.files = ArrayUtils.filterUnique(localization.files, UNIQUE_QUALITY);
                Arrays.sort(localization.files, BY_QUALITY_COMPARATOR);
                fillFileSizes(duration, localization.files);
            }
        }
        return videoFull;
    }

    /**
     * Learned bitrates (bytes per unit of duration), shared by all calls; only positive values are
     * stored, so a format whose lookup gave 0 is looked up again next time.
     */
    private static final Map<MediaFormat, Long> BITRATE_FOR_FORMAT = new ConcurrentHashMap<>();
    /**
     * Fallback used only when no size could be found; formats missing from this map get a bitrate
     * of 0.
     */
    private static final Map<MediaFormat, Long> BITRATE_FOR_FORMAT_HARDCODE;

    static {
        BITRATE_FOR_FORMAT_HARDCODE = new HashMap<MediaFormat, Long>() {{
            put(Mp4.HD_1080, 671538L);
            put(Mp4.HD_720, 352301L);
            put(Mp4.SUPER_HIGH, 215970L);
            put(Mp4.HIGH, 126206L);
            put(Mp4.LOW, 64476L);

            put(DashWidevine.HD_1080, 672276L);
            put(DashWidevine.HD_720, 353159L);
            put(DashWidevine.SUPER_HIGH, 241218L);
            put(DashWidevine.HIGH, 155015L);
            put(DashWidevine.LOW, 78453L);
        }};
    }

    private static void fillFileSizes(int duration, MediaFile[] files) {
        if (files == null) {
            return;
        }

        for (MediaFile file : files) {
            MediaFormat contentFormat = (MediaFormat) file.getContentFormat();
            // A cached bitrate skips the remote size lookup for every later file of the same
            // format.
            Long bitrate = BITRATE_FOR_FORMAT.get(contentFormat);
            if (bitrate == null) {
                long size = getSize(file, contentFormat);
                if (size > 0) {
                    // Integer division, for example size 1200000 and duration 600 give 2000; size
                    // 500 and duration 600 give 0, which is not cached.
                    bitrate = size / duration;
                    if (bitrate > 0) {
                        BITRATE_FOR_FORMAT.put(contentFormat, bitrate);
                    }
                } else {
                    // The fixed bitrate is not put into BITRATE_FOR_FORMAT, so later calls still
                    // try a remote lookup for this format.
                    bitrate = getBitrateHardcode(contentFormat);
                }
            }

            // The file's own byte size wins; otherwise size is duration times bitrate, for example
            // 600 * 2000 = 1200000, and a bitrate of 0 gives size 0.
            if (file.size_in_bytes > 0) {
                file.size = file.size_in_bytes;
            } else {
                file.size = duration * bitrate;
            }
        }
    }

    private static long getBitrateHardcode(MediaFormat contentFormat) {
        Long bitrate = BITRATE_FOR_FORMAT_HARDCODE.get(contentFormat);
        return bitrate == null ? 0 : bitrate;
    }

    private static long getSize(MediaFile file, ContentFormatBased contentFormatBased) {
        // A known byte size avoids any network request.
        if (file.size_in_bytes > 0) {
            return file.size_in_bytes;
        } else {
            Long remoteSize;
            // Exact class comparison: only DashWidevine itself goes through the manifest path; any
            // other format, subclasses included, asks for the size of the single URL.
            if (contentFormatBased.getContentFormat().getClass() == DashWidevine.class) {
                remoteSize = getSizeForDash(file.url);
            } else {
                remoteSize = NetworkUtils.getSize(file.url);
            }
            // A missing remote size becomes 0, which makes fillFileSizes fall back to the fixed
            // bitrate.
            if (remoteSize == null) {
                return 0;
            }
            return remoteSize;
        }
    }

    private static Long getSizeForDash(String url) {
        // Opens the manifest URL and lets DashDownloadTask.manifestUrls parse the stream into the
        // URLs it refers to; their sizes are then added up.
        String[] strings = NetworkUtils.handleConnection(
                url,
                (NetworkUtils.InputHandler<String[]>) stream -> DashDownloadTask.manifestUrls(Uri.parse(url), stream));
        // null here means the connection or manifest parsing gave no URL list, and getSize turns
        // that into 0.
        if (strings == null) {
            return null;
        }
        long size = 0;
        for (String string : strings) {
            size += NetworkUtils.getSize(string);
        }
        return size;
    }
}
