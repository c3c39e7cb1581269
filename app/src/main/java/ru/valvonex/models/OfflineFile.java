/*
 * Holds one downloadable video's metadata together with its download, watch and rights state. The
 * constructor takes a snapshot of a VideoFull and a Video, optionally narrowed to a single
 * localization. Later calls update progress, watch position, purchase data and the bound user.
 * Identity is the tuple of id, compilation, season and episode, which equals and the cached key
 * both use. Expiry runs through one chain: the apply and set methods write finishTime or the
 * purchase, then checkExpiredChanged recomputes isExpired. Each of these updaters returns a change
 * flag so callers know whether to persist.
 */
package ru.valvonex.models;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.content.Content;
import ru.valvonex.models.content.ContentPaidType;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.SeasonExtraInfo;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.ObjectUtils;
import ru.valvonex.utils.StorageUtils;

/**
 * Класс описывающий файл загрузки
 */

public final class OfflineFile extends BaseValue {
    /**
     * Shared zero-length array, so callers can return "no files" without allocating.
     */
    public final static OfflineFile[] EMPTY_OFFLINE_FILES = new OfflineFile[0];

    /**
     * Reports only equality: 0 when ObjectUtils.equals holds and 1 otherwise. It is never negative
     * and carries no ordering.
     */
    public static final Comparator<OfflineFile> OFFLINE_FILE_EQUALS_COMPARATOR = (o1, o2) -> !ObjectUtils.equals(o1, o2) ? 1 : 0;

    /**
     * Orders files by compilation id. Equal files, or a null on either side, compare as 0.
     * Example: compilations 12 and 7 give 5.
     */
    public static final Comparator<OfflineFile> OFFLINE_FILE_SAME_COMPILATION_COMPARATOR = (o1, o2) -> {
        int result = 0;
        if (!ObjectUtils.equals(o1, o2) && o1 != null && o2 != null) {
            result = o1.compilation - o2.compilation;
        }
        return result;
    };

    /**
     * Works like the compilation comparator, but a tie on compilation falls through to season.
     * Example: (12, season 2) against (12, season 3) gives -1.
     */
    public static final Comparator<OfflineFile> OFFLINE_FILE_SAME_COMPILATION_AND_SEASON_COMPARATOR = (o1, o2) -> {
        int result = 0;
        if (!ObjectUtils.equals(o1, o2) && o1 != null && o2 != null) {
            result = o1.compilation - o2.compilation;
            if (result == 0) {
                result = o1.season - o2.season;
            }
        }
        return result;
    };

    /**
     * getPurchaseType returns one of these four values, and isManagedBySubscription and
     * hasTemporalPurchase compare against them.
     */
    private final static String OBJECT_TYPE_CONTENT_NO_PURCHASE = "object_type_content_not_available";
    private final static String OBJECT_TYPE_CONTENT_TEMPORAL = "object_type_content_temporal";
    private final static String OBJECT_TYPE_CONTENT_ETERNAL = "object_type_content_eternal";
    private final static String OBJECT_TYPE_SUBSCRIPTION = "object_type_subscription";

    // два дня
    private final static long PLAYED_TVOD_LIFE_TIME = 172800000L;

    @Value
    public String title;

    @Value
    public String compilationTitle;

    @Value
    public String titleString;

    @Value
    public String url;

    @Value
    public int duration;

    @Value
    public Localization[] localizations;

    @Value
    public SubtitlesFile[] subtitles;

    @Value
    public String lang;

    @Value
    public String langShort;

    @Value
    public String localization_title;

    @Value
    public MediaFile[] files;

    @Value
    public RpcContext localRpcContext;

    @Value
    public int id;

    @Value
    public boolean isVideo;

    @Value
    public int year;

    @Value
    public int kind;

    @Value
    public int country;

    @Value
    public int[] genres;

    @Value
    public int[] categories;

    @Value
    public int restrict;

    @Value
    public String posterOriginal;

    @Value
    public String thumbOriginal;

    @Value
    public String description;

    @Value
    public float kp_rating;

    @Value
    public float imdb_rating;

    @Value
    public float ivi_rating_10;

    /**
     * Positive for an episode of a compilation, as isCompilation checks.
     */
    @Value
    public int compilation;

    /**
     * -1 means the file has no season, as hasSeason checks.
     */
    @Value
    public int season;

    @Value
    public int episode;

    @Value
    public int duration_minutes;

    /**
     * Watch position in seconds. It is seeded from Video.watch_time, replaced by applyHistory, and
     * getWatchPercent divides it by duration_minutes.
     */
    @Value
    public int lastPlayedSec;

    @Value
    public String iviDuration;

    @Value(fieldIsEnum = true)
    public ContentPaidType[] content_paid_types;

    @Value
    public ProductOptions productOptions;

    @Value
    public boolean isVirtualSeason;

    @Value
    public int last_episode;

    @Value(fieldIsEnum = true)
    public ContentQuality quality;

    @Value
    public Property[] properties;

    // чтобы понять были ли текущий файл загружен
    @Value
    public boolean isDownloaded;

    // Чтобы отобразить статус, когда идет подготовка файла к загрузки (это связано с процедурой подготовки ссылки на загрузку)
    public boolean isPreparing = false;

    // когда начали загрузку
    @Value
    public long downloadStartTime;

    // сколько байтов дозагрузили на момент паузы (для продолжения загрузки)
    @Value
    public long bytes = 0;

    @Value
    public boolean isPaused;

    /**
     * loadedMegabytes treats this as a percentage.
     */
    @Value
    public int downloadProgress = 0;

    @Value(fieldIsEnum = true)
    public DownloadErrorType lastExceptionType = DownloadErrorType.NONE;

    /**
     * Rights end time, on the same millisecond scale as currentTime. checkExpiredChanged compares
     * it for subscription-managed content.
     */
    @Value
    public long finishTime;

    /**
     * Stays 0 until the first TVOD play. applyTvodFinishTime starts the 48-hour window only while
     * it is 0.
     */
    @Value
    public long firstPlayTime;

    @Value
    public long downloadDurationTime;


    // связана ли загрузка с загрузкой всего сезона
    public ArrayList<OfflineFile> Episodes = new ArrayList<>();

    @Value
    public long downloadResumeTime;

    /**
     * A value of 0 or less means no user is bound yet, which is the first branch of applyUserId.
     */
    @Value
    public long userId;

    @Value
    public long profileId;

    /**
     * Explicit error flag. isError() also reports a non-NONE lastExceptionType, but canPlay reads
     * only this flag.
     */
    @Value
    public boolean isError;

    @Value
    public boolean isVerimatrixUser;

    /**
     * checkExpiredChanged recomputes this, and canPlay and notExpired read it.
     */
    @Value
    public boolean isExpired;

    @Value
    public boolean isOnSdCard;

    @Value
    public SeasonExtraInfo seasonExtraInfo;

    /**
     * Lazy cache for getKey(). It is not reset if id, compilation, season or episode change
     * afterwards.
     */
    private String mKey;

    private String mRestrictText;

    @Value
    public boolean isEpisodesReverseOrder;

    public OfflineFile() {
    }

    /**
     * With a null localization, all language data and files come from videoFull and localizations
     * stays null. Otherwise only that localization is kept.
     */
    public OfflineFile(
            VideoFull videoFull,
            Video video,
            RpcContext rpcContext,
            ContentQuality contentQuality,
            Localization localization,   // если null, то берутся версии из VideoFull
            SeasonExtraInfo seasonExtraInfo,
            boolean isEpisodesReverseOrder) {
        this.copyIndex = video.copyIndex + 1;
        title = videoFull.title;
        compilationTitle = video.compilation_title;
        duration = videoFull.duration;
        localizations = localization == null ? null : new Localization[]{localization};
        subtitles = videoFull.subtitles;
        lang = localization == null ? videoFull.lang : localization.lang;
        // Whichever source is chosen must have a non-null lang_short_name, since it is lowercased
        // here.
        langShort = localization == null ? videoFull.lang_short_name.toLowerCase() : localization.lang_short_name.toLowerCase();
        localization_title = localization == null ? videoFull.localization_title : localization.localization_title;
        files = localization == null ? videoFull.files : localization.files;
        // files must be non-null at this point. The array is assigned rather than copied, so the
        // isLocal flag lands on the same MediaFile objects the source holds.
        for (MediaFile file : files) {
            // при загрузке файл локальный
            file.isLocal = true;
        }
        localRpcContext = rpcContext;
        id = video.id;
        isVideo = !video.isVideoFromCompilation();
        year = video.year;
        kind = video.kind;
        country = video.country;
        // The category and genre arrays are copied, so later edits to the Video's arrays do not
        // reach this file.
        genres = copy(video.genres);
        categories = copy(video.categories);
        restrict = video.restrict;
        posterOriginal = video.getPosterUrl(null);
        thumbOriginal = video.getThumbUrl(null);
        compilation = video.compilation;
        season = video.season;
        episode = video.episode;
        duration_minutes = video.duration_minutes;
        lastPlayedSec = video.watch_time;
        iviDuration = video.duration;
        content_paid_types = video.content_paid_types;
        productOptions = video.productOptions;
        isVirtualSeason = video.isVirtualSeason;
        quality = contentQuality;
        this.seasonExtraInfo = seasonExtraInfo;
        this.isEpisodesReverseOrder = isEpisodesReverseOrder;
    }

    /**
     * Keeps null as null; otherwise returns a copy of the same length.
     */
    public static int[] copy(int[] src) {
        return src != null ? Arrays.copyOf(src, src.length) : null;
    }

    /**
     * Uses the same key format as the instance getKey(), so a content item and its downloaded file
     * produce identical keys.
     */
    public static String getKey(@NonNull final IContent item) {
        return getKey(item.getId(), item.getCompilation(), item.getSeason(), item.getEpisode());
    }

    // Переносит позицию просмотра из истории; более ранняя дата просмотра перезапускает срок TVOD
    public boolean applyHistory(final WatchHistory history) {
        boolean isChanged = false;
        if (history != null) {
            final int oldLastPlayedSec = lastPlayedSec;
            lastPlayedSec = history.watch_time;
            final long watchDate = history.watch_date;
            boolean isTvodChanged = false;
            // Only a positive watch date earlier than the stored first play moves the TVOD start.
            // firstPlayTime is cleared so applyTvodFinishTime accepts the new date. Example:
            // firstPlayTime 5000 and watch_date 3000 make the finish time 3000 + 172800000.
            // Without TVOD, firstPlayTime is left at 0.
            if (0 < watchDate && watchDate < firstPlayTime) {
                firstPlayTime = 0;
                isTvodChanged = applyTvodFinishTime(watchDate);
            }
            // True if either the watch position or the TVOD window changed.
            isChanged = isTvodChanged || oldLastPlayedSec != lastPlayedSec;
        }
        return isChanged;
    }

    private static String getKey(final OfflineFile file) {
        return getKey(file.id, file.compilation, file.season, file.episode);
    }

    /**
     * Builds key_<video>_<compilation>_<season>_<episode>. Example: (5, 0, -1, -1) gives
     * "key_5_0_-1_-1".
     */
    public static String getKey(final int videoId, final int compilationId, final int seasonId, final int episodeId) {
        return new StringBuilder()
                .append("key_")
                .append(videoId)
                .append("_")
                .append(compilationId)
                .append("_")
                .append(seasonId)
                .append("_")
                .append(episodeId).toString();
    }

    public String getKey() {
        if (mKey == null) {
            mKey = getKey(this);
        }
        return mKey;
    }

    /**
     * These three checks each test whether categories contains a fixed category id.
     */
    public boolean isCartoon() {
        return hasCategory(17);
    }

    public boolean isSerial() {
        return hasCategory(15);
    }

    public boolean isMovie() {
        return hasCategory(14);
    }

    public boolean isCompilation() {
        return compilation > 0;
    }

    public boolean hasSeason() {
        return season != -1;
    }

    /**
     * A null or empty categories array yields false.
     */
    private boolean hasCategory(int iviCategoryId) {
        if (!ArrayUtils.isEmpty(categories)) {
            for (int categoryId : categories) {
                if (categoryId == iviCategoryId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps the current purchase to a type: SVOD gives subscription, EST gives eternal, any other
     * purchase gives temporal, and no purchase gives not available.
     */
    public String getPurchaseType() {
        IviPurchase purchase = getPurchase();
        if (purchase != null) {
            if (purchase.isSvod()) {
                return OBJECT_TYPE_SUBSCRIPTION;
            } else if (purchase.isEst()) {
                return OBJECT_TYPE_CONTENT_ETERNAL;
            } else {
                return OBJECT_TYPE_CONTENT_TEMPORAL;
            }
        } else {
            return OBJECT_TYPE_CONTENT_NO_PURCHASE;
        }
    }

    /**
     * The DRM key id is the video id written as a decimal string.
     */
    public String getDrmKeyId() {
        return String.valueOf(id);
    }

    public String getRestrictText() {
        if (mRestrictText == null) {
            mRestrictText = Content.createRestrictText(restrict);
        }
        return mRestrictText;
    }

    /**
     * Returns null when productOptions is absent or has no purchases; otherwise delegates to
     * productOptions.getPurchase.
     */
    private IviPurchase getPurchase() {
        IviPurchase result = null;
        if (productOptions != null && !ArrayUtils.isEmpty(productOptions.purchases)) {
            result = productOptions.getPurchase();
        }
        return result;
    }

    /**
     * True for a subscription purchase, or for content with no purchase that is free or available
     * by SVOD.
     */
    public boolean isManagedBySubscription() {
        String type = getPurchaseType();
        return OBJECT_TYPE_SUBSCRIPTION.equals(type) ||
                OBJECT_TYPE_CONTENT_NO_PURCHASE.equals(type) && (hasFree() || hasSvod());
    }

    public boolean hasTemporalPurchase() {
        return OBJECT_TYPE_CONTENT_TEMPORAL.equals(getPurchaseType());
    }

    /**
     * isVideo comes from !isVideoFromCompilation, so compilation episodes show the compilation
     * title instead.
     */
    public CharSequence getContentTitle() {
        return isVideo ? title : compilationTitle;
    }

    /**
     * Compares the same four fields that make up the key, keeping equals and getKey consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null) return false;
        if (o.getClass() != getClass()) return false;
        OfflineFile f = (OfflineFile) o;
        return id == f.id &&
                episode == f.episode &&
                compilation == f.compilation &&
                season == f.season;
    }

    public float megabytes() {
        return StorageUtils.megabytes(bytes());
    }

    /**
     * Uses the stored byte count when it is positive; otherwise falls back to the size declared by
     * the media file.
     */
    public long bytes() {
        return bytes <= 0 ? getVideoInfoBytes() : bytes;
    }

    private long getVideoInfoBytes() {
        if (ArrayUtils.isEmpty(files)) {
            return 0;
        }
        // Asserts exactly one media file and reads only the first.
        Assert.assertTrue("for now files must contain only one item", files.length == 1);
        return files[0].getSizeBytes();
    }

    /**
     * Example: 800 MB at downloadProgress 25 gives 200 MB.
     */
    public float loadedMegabytes() {
        return megabytes() * downloadProgress / 100;
    }

    public boolean isError() {
        return isError || lastExceptionType != null && lastExceptionType != DownloadErrorType.NONE;
    }

    /**
     * Uses integer maths capped at 100. Example: 90 minutes and 2700 seconds give 270000 / 5400 =
     * 50.
     */
    public int getWatchPercent() {
        int result = 0;
        if (duration_minutes > 0 && lastPlayedSec >= 0) {
            result = Math.min(100, lastPlayedSec * 100 / (duration_minutes * 60));
        }
        return result;
    }

    /**
     * The developer option sEnableDownloadAll makes every file playable regardless of the error
     * and expiry flags.
     */
    public boolean canPlay() {
        return !isError && !isExpired || GeneralConstants.DevelopOptions.sEnableDownloadAll;
    }

    public boolean notExpired() {
        return !isExpired || GeneralConstants.DevelopOptions.sEnableDownloadAll;
    }

    public boolean hasAvod() {
        return ContentPaidType.hasAvod(content_paid_types);
    }

    public boolean hasEst() {
        return ContentPaidType.hasEst(content_paid_types);
    }

    public boolean hasTvod() {
        return ContentPaidType.hasTvod(content_paid_types);
    }

    public boolean hasSvod() {
        return ContentPaidType.hasSvod(content_paid_types);
    }

    public boolean hasFree() {
        return ContentPaidType.hasFree(content_paid_types);
    }

    /**
     * Writes into the purchase object held inside productOptions, so that purchase itself changes.
     */
    private void setPurchaseFinishTime(final long currentFinishTime) {
        Assert.assertTrue("Finish time must be > 0", currentFinishTime > 0);

        final IviPurchase purchase = getPurchase();
        if (purchase != null) {
            purchase.finish_time = currentFinishTime;
        }
    }

    /**
     * Having no purchase counts as expired.
     */
    public boolean isPurchaseExpired(final long currentTime) {
        Assert.assertTrue("Current time must be > 0", currentTime > 0);

        final IviPurchase purchase = getPurchase();
        return purchase == null || purchase.isExpired(currentTime);
    }

    /**
     * Runs once per window. It fires only for TVOD content with firstPlayTime 0, then sets both
     * the purchase finish time and finishTime to currentTime + 172800000 (48 hours). Example: 1000
     * gives 172801000.
     */
    public boolean applyTvodFinishTime(long currentTime) {
        Assert.assertTrue("Current time must be > 0", currentTime > 0);

        boolean isChanged = false;
        if (hasTvod() && firstPlayTime == 0) {
            isChanged = true;
            firstPlayTime = currentTime;
            final long newPurchaseFinishTime = firstPlayTime + PLAYED_TVOD_LIFE_TIME;
            setPurchaseFinishTime(newPurchaseFinishTime);
            finishTime = newPurchaseFinishTime;
        }
        return isChanged;
    }

    /**
     * Must only be called for subscription-managed content, as the assert checks. productOptions
     * is replaced by one built from the purchase, finishTime is taken from it and isExpired is
     * recomputed. Returns whether finishTime changed.
     */
    public boolean applySubscription(final IviPurchase purchase, final long currentTime) {
        Assert.assertTrue(isManagedBySubscription());

        boolean isChanged = false;
        if (purchase != null) {
            final long oldFinishTime = finishTime;
            productOptions = ProductOptions.createPurchase(purchase);
            if (purchase != null) {
                setFinishTime(purchase.finish_time, currentTime);
            }
            isChanged = oldFinishTime != finishTime;
        }
        return isChanged;
    }

    /**
     * A file is expired when there is no purchase or the purchase has expired, or when it is
     * subscription-managed and currentTime is past finishTime. Returns true only when the flag
     * flips.
     */
    public boolean checkExpiredChanged(final long currentTime) {
        Assert.assertTrue("Current time must be > 0", currentTime > 0);
        final boolean wasExpired = isExpired;
        isExpired = isPurchaseExpired(currentTime) ||
                isManagedBySubscription() && currentTime > finishTime;

        return wasExpired != isExpired;
    }

    /**
     * The return value reports an expiry flip only, not whether finishTime itself changed.
     */
    public boolean setFinishTime(final long finishTime, final long currentTime) {
        Assert.assertTrue("Current time must be > 0", currentTime > 0);
        this.finishTime = finishTime;
        return checkExpiredChanged(currentTime);
    }

    /**
     * productOptions must be non-null because it is dereferenced. Returns true if expiry flipped
     * or finishTime moved.
     */
    public boolean applyProductOptions(final ProductOptions productOptions, final long currentTime) {
        final long oldFinishTime = finishTime;
        this.productOptions = productOptions;
        return setFinishTime(this.productOptions.getPurchaseFinishTime(), currentTime) ||
                oldFinishTime != finishTime;
    }

    /**
     * Binds the user when none is set yet. For a file marked isVerimatrixUser, it rebinds only
     * when the caller allows it, then clears the mark. Otherwise nothing changes and the method
     * returns false.
     */
    public boolean applyUserId(final long userId, final long profileId,
                               final boolean canApplyVerimaUserId) {
        boolean isChanged = true;
        Assert.assertTrue(userId > 0);
        if (0 >= this.userId) {
            this.userId = userId;
            this.profileId = profileId;
        } else
        if (isVerimatrixUser && canApplyVerimaUserId) {
            this.userId = userId;
            this.profileId = userId;
            isVerimatrixUser = false;
        } else {
            isChanged = false;
        }
        return isChanged;
    }
}
