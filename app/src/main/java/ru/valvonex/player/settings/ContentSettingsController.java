/*
 * Chooses which media file, localization and subtitles to play, and holds the current
 * localization, subtitles and quality choices. Language choices are loaded lazily from preferences
 * and written back only when a setter is called with auto. Quality is persisted as an enum ordinal
 * through static helpers. Media filters from the adapter provider are cached per player settings;
 * they turn file or format arrays into a map from quality to matching files, which select and
 * getQualities read. When no file matches the desired quality, findAppropriateQuality steps to a
 * neighbouring available quality, depending on whether a wideband connection is reported.
 */
package ru.valvonex.player.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.valvonex.logging.L;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.format.ContentFormat;
import ru.valvonex.models.format.ContentFormatBased;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.format.Mp4;
import ru.valvonex.models.player.settings.PlayerSettings;
import ru.valvonex.player.R;
import ru.valvonex.player.adapter.MediaAdapterProvider;
import ru.valvonex.player.adapter.MediaAdapterRegistry;
import ru.valvonex.player.adapter.RemotePlayerAdapterProvider;
import ru.valvonex.player.adapter.factory.MediaAdapterFactory;
import ru.valvonex.player.adapter.factory.MediaFilter;
import ru.valvonex.player.adapter.factory.PlayerCapabilitiesChecker;
import ru.valvonex.player.cast.RemoteDeviceController;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.PreferencesManager;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.NetworkUtils;

public class ContentSettingsController {
    private static final String PREF_CURRENT_LOCALIZATION = "pref_current_localization";
    /**
     * Holds the ordinal of a ContentQuality, not its name, so readUserQuality range-checks it
     * against the enum's values.
     */
    public static final String PREF_CURRENT_QUALITY = "pref_current_quality";
    private static final String PREF_CURRENT_SUBTITLES = "pref_current_subtitles";

    private final MediaAdapterProvider mMediaAdapterProvider;
    private final PlayerCapabilitiesChecker mPlayerCapabilitiesChecker;
    private final RemotePlayerAdapterProvider mRemotePlayerAdapterProvider;
    private final RemoteDeviceController mRemoteDeviceController;

    /**
     * Caches one format filter per PlayerSettings, so PlayerSettings equality decides reuse;
     * guarded by locking on mMediaAdapterProvider.
     */
    private final Map<PlayerSettings, MediaFilter<MediaFormat>> mMediaFormatFilters = new HashMap<>();
    /**
     * The key pairs the settings with the player class name selected when the filter was built, so
     * a change of that selection builds a new filter instead of reusing one made for another
     * class.
     */
    private final Map<Pair<PlayerSettings, String/* playerClassName */>, MediaFilter<MediaFile>> mMediaFileFilters = new HashMap<>();

    private final Set<OnSettingsChangeListener> mOnSettingsChangeListeners = Collections.synchronizedSet(new HashSet<OnSettingsChangeListener>());

    private String mCurrentLocalizationLang = null;
    private String mCurrentSubtitlesLang = null;
    /**
     * Null until setCurrentQuality or an auto select assigns it, because the constructor copies it
     * from its own still-null getter.
     */
    private ContentQuality mCurrentQuality = null;

    /**
     * Used only in getActualQuality's last fallback, and only while mIsQualityRecommended is true.
     */
    private ContentQuality mRecommendedQuality = null;
    private boolean mIsQualityRecommended = true;

    private static final ContentQuality DEFAULT_WIDEBAND_QUALITY = ContentQuality.SUPER_HIGH;
    private static final ContentQuality DEFAULT_MOBILE_QUALITY = ContentQuality.LOW;

    /**
     * Global override read by select: a custom file replaces all filtering only when
     * sIsUseCustomContentUrl is true and both URL and type are non-empty.
     */
    public static String sCustomContentUrl;
    public static String sCustomContentType;
    public static boolean sIsUseCustomContentUrl;

    public static void saveCurrentQuality(ContentQuality quality) {
        // Auto qualities are never stored, so a saved value is always a concrete quality the user
        // or default picked.
        if (!quality.isAuto()) {
            PreferencesManager.getInst().put(PREF_CURRENT_QUALITY, quality.ordinal());
        }
    }

    @Nullable
    public static ContentQuality readUserQuality() {
        final int index = PreferencesManager.getInst().get(PREF_CURRENT_QUALITY, -1);
        // A missing preference reads as -1, and any index outside the enum also yields null
        // instead of throwing.
        return index >= 0 && index < ContentQuality.values().length ? ContentQuality.values()[index] : null;
    }

    @NonNull
    public static ContentQuality readOrInitUserQuality() {
        ContentQuality quality = readUserQuality();
        // On first use the connection-based default is stored, so later reads return the same
        // value even if the network type changes.
        if (quality == null) {
            quality = getDefaultQuality();
            saveCurrentQuality(quality);
        }
        return quality;
    }

    public interface OnSettingsChangeListener {
        void onSettingsChange();
    }

    /**
     * Result of select: the media file is required, while subtitles and localization stay null
     * when none was chosen or a custom URL was used.
     */
    public static final class ContentSource {

        public final Localization Localization;
        public final MediaFile MediaFile;
        public final SubtitlesFile SubtitlesFile;

        private ContentSource(MediaFile mediaFile, SubtitlesFile subtitlesFile, Localization localization) {
            Assert.assertNotNull("mediaFile == null : 4028818A54528A4B0154528CBF3D0007", mediaFile);
            MediaFile = mediaFile;
            SubtitlesFile = subtitlesFile;
            Localization = localization;
        }

    }

    public ContentSettingsController(
            MediaAdapterProvider mediaAdapterProvider,
            @Nullable PlayerCapabilitiesChecker playerCapabilitiesChecker,
            @Nullable RemotePlayerAdapterProvider remotePlayerAdapterProvider,
            @Nullable RemoteDeviceController remoteDeviceController) {
        Assert.assertNotNull("mediaAdapterProvider == null : 4028818A54528A4B0154528CDF0C0008", mediaAdapterProvider);
        mMediaAdapterProvider = mediaAdapterProvider;
        mPlayerCapabilitiesChecker = playerCapabilitiesChecker;
        mRemotePlayerAdapterProvider = remotePlayerAdapterProvider;
        mRemoteDeviceController = remoteDeviceController;

        // Each getter runs before its field is set, so the language getters load from preferences
        // here, while getCurrentQuality just returns the still-null field.
        mCurrentLocalizationLang = getCurrentLocalizationLang();
        mCurrentSubtitlesLang = getCurrentSubtitlesLang();
        mCurrentQuality = getCurrentQuality();
    }

    public void addOnSettingsChangeListener(OnSettingsChangeListener listener) {
        if (listener != null) {
            mOnSettingsChangeListeners.add(listener);
        }
    }

    public void removeOnSettingsChangeListener(OnSettingsChangeListener listener) {
        mOnSettingsChangeListeners.remove(listener);
    }

    private void fireOnSettingsChange() {
        // Listeners are called synchronously on the calling thread in set iteration order, which
        // HashSet does not define.
        for (OnSettingsChangeListener onSettingsChangeListener : mOnSettingsChangeListeners) {
            onSettingsChangeListener.onSettingsChange();
        }
    }

    // Localization

    public String getCurrentLocalizationLang() {
        L.d("Current localization: ", mCurrentLocalizationLang == null ? "(default)" : mCurrentLocalizationLang);
        // A null field means default. It is loaded only while null, so a stored value is read
        // once, and a missing PreferencesManager leaves it null for a retry on the next call.
        if (mCurrentLocalizationLang == null) {
            if (PreferencesManager.getInst() != null) {
                mCurrentLocalizationLang = PreferencesManager.getInst().get(PREF_CURRENT_LOCALIZATION, (String) null);
            }
            L.d("Current localization: ", mCurrentLocalizationLang == null ? "(default)" : mCurrentLocalizationLang);
        }
        return mCurrentLocalizationLang;
    }

    public void setCurrentLocalizationLang(String localizationLang, boolean auto) {
        // Same value, compared null-safely, does nothing: no write and no notification. With auto
        // false the choice lives only in memory until the process ends.
        if (!TextUtils.equals(mCurrentLocalizationLang, localizationLang)) {
            mCurrentLocalizationLang = localizationLang;
            L.d("Current localization: ", mCurrentLocalizationLang == null ? "(default)" : mCurrentLocalizationLang);
            if (auto) {
                PreferencesManager.getInst().put(PREF_CURRENT_LOCALIZATION, mCurrentLocalizationLang);
            }
            fireOnSettingsChange();
        }
    }

    public void setCurrentLocalization(Localization localization, boolean auto) {
        // A null localization resets to the default language.
        setCurrentLocalizationLang(localization != null ? localization.lang_short_name : null, auto);
    }

    // Subtitles

    public String getCurrentSubtitlesLang() {
        L.d("Current subtitles: ", mCurrentSubtitlesLang == null ? "(none)" : mCurrentSubtitlesLang);
        // Null means no subtitles; loading follows the same lazy rule as the localization getter.
        if (mCurrentSubtitlesLang == null) {
            if (PreferencesManager.getInst() != null) {
                mCurrentSubtitlesLang = PreferencesManager.getInst().get(PREF_CURRENT_SUBTITLES, (String) null);
            }
            L.d("Current subtitles: ", mCurrentSubtitlesLang == null ? "(none)" : mCurrentSubtitlesLang);
        }
        return mCurrentSubtitlesLang;
    }

    /**
     * Установка субтитров; при {@code auto} выбор записывается в preferences
     */
    public void setCurrentSubtitlesLang(String subtitlesLang, boolean auto) {
        if (!TextUtils.equals(mCurrentSubtitlesLang, subtitlesLang)) {
            mCurrentSubtitlesLang = subtitlesLang;
            L.d("Current subtitles: ", mCurrentSubtitlesLang == null ? "(none)" : mCurrentSubtitlesLang);
            if (auto) {
                PreferencesManager.getInst().put(PREF_CURRENT_SUBTITLES, mCurrentSubtitlesLang);
            }
            fireOnSettingsChange();
        }
    }

    public void setCurrentSubtitlesFile(SubtitlesFile subtitlesFile, boolean auto) {
        // A null file turns subtitles off.
        setCurrentSubtitlesLang(subtitlesFile != null ? subtitlesFile.lang_short_name : null, auto);
    }

    // Quality

    public static ContentQuality getDefaultQuality() {
        final EventBus inst = EventBus.getInst();
        // With no EventBus instance the network check receives a null context.
        final Context context = inst != null ? inst.getApplicationContext() : null;
        return NetworkUtils.isWidebandConnected(context) ? DEFAULT_WIDEBAND_QUALITY : DEFAULT_MOBILE_QUALITY;
    }

    public ContentQuality getCurrentQuality() {
        return mCurrentQuality;
    }

    /**
     * Установка качества; при {@code auto} выбор записывается в preferences
     */
    public void setCurrentQuality(ContentQuality quality, boolean auto) {
        Assert.assertNotNull("quality == null : 4028818A54528A4B0154528D1CE5000A", quality);
        // Unlike the language setters, listeners are notified even when the quality is unchanged.
        if (mCurrentQuality != quality) {
            mCurrentQuality = quality;
            L.d("Current quality: ", mCurrentQuality);
            if (auto) {
                saveCurrentQuality(mCurrentQuality);
            }
        }
        fireOnSettingsChange();
    }

    /**
     * Keyed by ordinal; qualities without an entry fall back to -1 in getQualityNameResId.
     */
    public static final SparseIntArray QUALITY_NAME_RES_IDS = new SparseIntArray() {{
        put(ContentQuality.AUTO.ordinal(), R.string.quality_auto);

        put(ContentQuality.ULTRA_HD_4K.ordinal(), R.string.quality_ultra_hd_4k);
        put(ContentQuality.ULTRA_HD_4K_HDR.ordinal(), R.string.quality_ultra_hd_4k_hdr);
        put(ContentQuality.HD_1080.ordinal(), R.string.quality_hd_1080);
        put(ContentQuality.HD_720.ordinal(), R.string.quality_hd_720);
        put(ContentQuality.SUPER_HIGH.ordinal(), R.string.quality_super_high);
        put(ContentQuality.HIGH.ordinal(), R.string.quality_high);
        put(ContentQuality.LOW.ordinal(), R.string.quality_low);
    }};

    public static int getQualityNameResId(ContentQuality quality) {
        return quality != null ? getQualityNameResId(quality.ordinal()) : -1;
    }

    /**
     * Takes a raw ordinal, such as one read from preferences; returns -1 when no name resource
     * exists.
     */
    public static int getQualityNameResId(int quality) {
        final int index = QUALITY_NAME_RES_IDS.indexOfKey(quality);
        return index >= 0 ? QUALITY_NAME_RES_IDS.valueAt(index) : -1;
    }

    /**
     * Возвращает соседнее качество: при {@code isWidebandConnected} - по нижнему индексу, иначе - по верхнему,
     * либо null, если индекс выходит за пределы массива
     */
    @Nullable
    private static ContentQuality findQuality(ContentQuality[] qualitys, int lowerIndex, int upperIndex, boolean isWidebandConnected) {
        Assert.assertFalse(ArrayUtils.isEmpty(qualitys));
        ContentQuality selectedQuality = null;
        // Example with sorted length 3 and insertion point 1: lower is 0 and upper is 1, so
        // wideband takes index 0 and otherwise index 1. At insertion point 0 the wideband side is
        // -1 and yields null; at insertion point 3 the other side does.
        if (isWidebandConnected) {
            if (lowerIndex >= 0) {
                selectedQuality = qualitys[lowerIndex];
            }
        } else if (upperIndex < qualitys.length) {
            selectedQuality = qualitys[upperIndex];
        }
        return selectedQuality;
    }

    @NonNull
    public ContentQuality getActualQuality(ContentQuality[] qualitys) {
        Assert.assertFalse(ArrayUtils.isEmpty(qualitys));
        L.l6("QUALITIES", "desired = " + readUserQuality());
        for (int i = 0; i < qualitys.length; i++) {
            L.l6("QUALITIES", "available " + i + " " + qualitys[i]);
        }
        // This may store the default quality as a side effect when nothing is saved yet.
        final int index = Arrays.binarySearch(qualitys, readOrInitUserQuality());
        L.l6("QUALITIES", "getActualQuality: " + index);
        if (index >= 0) {
            return qualitys[index];
        } else if (Arrays.binarySearch(qualitys, ContentQuality.AUTO) >= 0) {
            return ContentQuality.AUTO;
        } else {
            // These fallbacks may return a quality absent from the array, which
            // findAppropriateQuality then resolves to a neighbour.
            return mIsQualityRecommended && mRecommendedQuality != null ? mRecommendedQuality
                    : readOrInitUserQuality();
        }
    }

    public ContentQuality findAppropriateQuality(ContentQuality[] qualitys) {
        Assert.assertFalse(ArrayUtils.isEmpty(qualitys));
        ContentQuality selectedQuality = null;
        if (!ArrayUtils.isEmpty(qualitys)) {
            // Sorts the caller's array in place. This matters because select passes an unordered
            // HashSet or key-set array.
            Arrays.sort(qualitys);
            final ContentQuality actualQuality = getActualQuality(qualitys);
            final int actualIndex = Arrays.binarySearch(qualitys, actualQuality);
            if (actualIndex >= 0) {
                return actualQuality;
            }

            // совпадение не найдено: точка вставки (insertion point) по Arrays.binarySearch
            final int insertionPoint = -(actualIndex + 1);
            final int lowerIndex = insertionPoint - 1;
            final int upperIndex = insertionPoint;

            final EventBus inst = EventBus.getInst();
            final Context context = inst != null ? inst.getApplicationContext() : null;
            final boolean isWidebandConnected = NetworkUtils.isWidebandConnected(context);
            selectedQuality = findQuality(qualitys, lowerIndex, upperIndex, isWidebandConnected);
            if (selectedQuality == null) {
                // Trying the opposite direction covers the array ends; the array is non-empty, so
                // one side always exists and the result is never null.
                selectedQuality = findQuality(qualitys, lowerIndex, upperIndex, !isWidebandConnected);
            }
            Assert.assertNotNull("quality == null : 4028818A54528A4B0154528D6465000C", selectedQuality);
        }
        return selectedQuality;
    }

    public void setRecommendedQuality(boolean isQualityRecommended, ContentQuality qualityRecommended) {
        // Passing false keeps the stored recommendation from being used without clearing it.
        mIsQualityRecommended = isQualityRecommended;
        mRecommendedQuality = qualityRecommended;
    }

    public boolean isQualityRecommended() {
        return mIsQualityRecommended;
    }

    // Media

    private MediaFilter<MediaFormat> getMediaFormatFilter(@NonNull PlayerSettings playerSettings) {
        // Locks on the shared provider so concurrent callers create at most one filter per key.
        synchronized (mMediaAdapterProvider) {
            MediaFilter<MediaFormat> mediaFilter = mMediaFormatFilters.get(playerSettings);
            if (mediaFilter == null) {
                MediaAdapterFactory mediaAdapterFactory = mMediaAdapterProvider.getFactory(playerSettings, mRemotePlayerAdapterProvider, mRemoteDeviceController);
                mediaFilter = mMediaAdapterProvider.getMediaFilter(mediaAdapterFactory, MediaFormat.class);
                mMediaFormatFilters.put(playerSettings, mediaFilter);
            }
            return mediaFilter;
        }
    }

    private MediaFilter<MediaFile> getMediaFileFilter(@NonNull PlayerSettings playerSettings) {
        Assert.assertNotNull("versionInfo == null : 4028818A542F5FA301543358FC4D0007", playerSettings);
        synchronized (mMediaAdapterProvider) {
            // Reads the static selected class name at call time, so the same settings can map to
            // several cached filters.
            final Pair<PlayerSettings, String> cacheKey = new Pair<>(playerSettings, MediaAdapterRegistry.sSelectedPriorityClassName);
            MediaFilter<MediaFile> mediaFilter = mMediaFileFilters.get(cacheKey);
            if (mediaFilter == null) {
                MediaAdapterFactory mediaAdapterFactory = mMediaAdapterProvider.getFactory(playerSettings, mRemotePlayerAdapterProvider, mRemoteDeviceController);
                mediaFilter = mMediaAdapterProvider.getMediaFilter(mediaAdapterFactory, MediaFile.class);
                mMediaFileFilters.put(cacheKey, mediaFilter);
            }
            return mediaFilter;
        }
    }

    @SafeVarargs
    @Nullable
    public final Localization[] getLocalizations(@NonNull PlayerSettings playerSettings, Localization[] localizationSources, Class<? extends MediaFormat>... availablePlayers) {
        // Returns null for null or empty sources; otherwise an array, possibly empty, of
        // localizations with at least one playable file.
        Localization[] localizations = null;
        if (!ArrayUtils.isEmpty(localizationSources)) {
            List<Localization> list = new ArrayList<>(localizationSources.length);
            for (Localization l : localizationSources) {
                final Map<ContentQuality, List<MediaFile>> map = filterFormats(playerSettings, mPlayerCapabilitiesChecker, getMediaFileFilter(playerSettings), l.files, availablePlayers);
                if (map != null && !map.isEmpty()) {
                    list.add(l);
                }
            }
            localizations = ArrayUtils.toArray(list, Localization.class);
        }
        return localizations;
    }

    @SafeVarargs
    @Nullable
    public final ContentQuality[] getQualities(@NonNull PlayerSettings playerSettings, MediaFormat[] formatSources, Class<? extends MediaFormat>... availablePlayers) {
        final Map<ContentQuality, List<MediaFormat>> map = filterFormats(playerSettings, mPlayerCapabilitiesChecker, getMediaFormatFilter(playerSettings), formatSources, availablePlayers);
        // The keys are sorted by enum order; a null or empty filter result becomes null instead of
        // an empty array.
        return map != null && !map.isEmpty() ? ArrayUtils.toArrayAndSort(map.keySet(), ContentQuality.class) : null;
    }

    @SafeVarargs
    @Nullable
    public final ContentQuality[] getQualities(@NonNull PlayerSettings playerSettings, MediaFile[] fileSources, Localization[] localizations, Class<? extends MediaFormat>... availablePlayers) {
        Map<ContentQuality, List<MediaFile>> map = null;
        final String localizationLang = getCurrentLocalizationLang();
        // The localization matched case-insensitively supplies its own files. With no match, or a
        // null filter result, the plain file sources are used. A matched localization that filters
        // to an empty map gives null without that fallback.
        if (localizationLang != null && !ArrayUtils.isEmpty(localizations)) { // задана локализация
            for (Localization l : localizations) {
                if (localizationLang.equalsIgnoreCase(l.lang_short_name)) {
                    map = filterFormats(playerSettings, mPlayerCapabilitiesChecker, getMediaFileFilter(playerSettings), l.files, availablePlayers);
                    break;
                }
            }
        }
        if (map == null) {
            map = filterFormats(playerSettings, mPlayerCapabilitiesChecker, getMediaFileFilter(playerSettings), fileSources, availablePlayers);
        }

        return map != null && !map.isEmpty() ? ArrayUtils.toArrayAndSort(map.keySet(), ContentQuality.class) : null;
    }

    @SafeVarargs
    @Nullable
    public final ContentSource select(@NonNull PlayerSettings playerSettings, MediaFile[] fileSources, Localization[] localizationSources, SubtitlesFile[] subtitlesFileSources, boolean is_auto, Class<? extends MediaFormat>... availablePlayers) {
        // Passes null quality, so the quality is always chosen by findAppropriateQuality from what
        // is available.
        return select(playerSettings, fileSources, localizationSources, subtitlesFileSources, getCurrentLocalizationLang(), getCurrentSubtitlesLang(), null, is_auto, availablePlayers);
    }

    /**
     * @see #select(PlayerSettings, MediaFile[], Localization[], SubtitlesFile[], boolean, java.lang.Class[])
     */
    @SafeVarargs
    @Nullable
    public final ContentSource select(@NonNull PlayerSettings playerSettings, MediaFile[] mediaFileSources,
                                      Localization[] localizationSources, SubtitlesFile[] subtitlesFileSources,
                                      String localizationLang, String subtitlesFileLang, ContentQuality quality,
                                      boolean isAuto, Class<? extends MediaFormat>... availablePlayers) {
        MediaFile file;
        SubtitlesFile subtitlesFile = null;
        Localization localization = null;
        // Read once so the check and the branch see one value. The custom branch ignores all
        // source arrays and isAuto, and returns no subtitles or localization.
        final boolean isUseCustomContentUrl = sIsUseCustomContentUrl;
        if (isUseCustomContentUrl && !TextUtils.isEmpty(sCustomContentUrl) && !TextUtils.isEmpty(sCustomContentType)) {
            ContentSource contentSource = new ContentSource(new MediaFile(sCustomContentUrl, sCustomContentType), null, null);
            file = contentSource.MediaFile;
        } else {
            L.d("Current localization: ", mCurrentLocalizationLang == null ? "(default)" : mCurrentLocalizationLang,
                    ", localization from parameters: ", localizationLang == null ? "(default)" : localizationLang);
            L.d("Current subtitles: ", mCurrentSubtitlesLang == null ? "(none)" : mCurrentSubtitlesLang,
                    ", subtitles from parameters: ", subtitlesFileLang == null ? "(none)" : subtitlesFileLang);
            L.d("Current quality: ", mCurrentQuality,
                    ", quality from parameters: ", quality);
            // Null parameters fall back to the in-memory fields directly, not through the lazy
            // getters, so values not yet loaded stay null here.
            if (localizationLang == null) {
                localizationLang = mCurrentLocalizationLang;
            }
            if (subtitlesFileLang == null) {
                subtitlesFileLang = mCurrentSubtitlesLang;
            }
            Map<ContentQuality, List<MediaFile>> qualityListMap = null;
            int forcedSubsId = 0;
            if (localizationLang != null && !ArrayUtils.isEmpty(localizationSources)) { // задана локализация
                for (Localization l : localizationSources) {
                    if (localizationLang.equalsIgnoreCase(l.lang_short_name)) {
                        qualityListMap = filterFormats(playerSettings, mPlayerCapabilitiesChecker, getMediaFileFilter(playerSettings), l.files, availablePlayers);
                        localization = l;
                        // A non-zero forced subtitles id from the matched localization overrides
                        // the requested subtitles language below.
                        forcedSubsId = l.forced_subs_id;
                        break;
                    }
                }
            }
            if (!ArrayUtils.isEmpty(subtitlesFileSources)) { //есть файлы субтитров
                if (forcedSubsId != 0) { // если установлен forced_subs_id, используем субтитры с указанным id
                    for (SubtitlesFile f : subtitlesFileSources) {
                        // Matching is by id, and if no file has that id, subtitles stay null; the
                        // language is not tried then.
                        if (forcedSubsId == f.id) {
                            subtitlesFile = f;
                            break;
                        }
                    }
                } else if (!TextUtils.isEmpty(subtitlesFileLang)) { // задан язык субтитров
                    for (SubtitlesFile f : subtitlesFileSources) {
                        if (subtitlesFileLang.equalsIgnoreCase(f.lang_short_name)) {
                            subtitlesFile = f;
                            break;
                        }
                    }
                }
            }
            // No localization matched or none was requested, so the general file list is filtered
            // instead.
            if (qualityListMap == null) {
                // список файлов с нужным перечнем форматов (файлы с неподходящими форматами отсеиваются)
                qualityListMap = filterFormats(playerSettings, mPlayerCapabilitiesChecker, getMediaFileFilter(playerSettings), mediaFileSources, availablePlayers);
            }
            if (qualityListMap != null && !qualityListMap.isEmpty()) {
                L.dTag("Content format", new Object[]{"Files of current content type:"});

                Set<ContentQuality> set = new HashSet<>();
                for (Map.Entry<ContentQuality, List<MediaFile>> entry : qualityListMap.entrySet()) {
                    final List<MediaFile> files = entry.getValue();
                    Assert.assertTrue(files != null && !files.isEmpty());
                    String currentPlayerClassName;

                    // With a connected remote device, only Mp4-format files count as preferred;
                    // otherwise the locally selected player class does.
                    if (mRemoteDeviceController != null && mRemoteDeviceController.hasConnection())
                        currentPlayerClassName = Mp4.class.getName();
                    else
                        currentPlayerClassName = MediaAdapterRegistry.sSelectedPriorityClassName;
                    for (MediaFile file_ : files) {
                        L.dTag("Content format", new Object[]{file_.content_format, " - ", file_.url});

                        final ContentFormat contentFormat = ContentFormat.fromName(file_.content_format);

                        // A quality joins the preferred set when any of its files' content formats
                        // has that exact class name.
                        if (currentPlayerClassName != null && currentPlayerClassName.equals(contentFormat.getClass().getName())) {
                            set.add(entry.getKey());
                        }
                    }
                }
                ContentQuality selectedQuality = quality;
                // An explicit quality is honoured only if the filter produced files for it;
                // otherwise the preferred set, or all qualities when that set is empty, goes to
                // findAppropriateQuality.
                if (quality == null || !qualityListMap.containsKey(quality)) {
                    final ContentQuality[] qualities = set.isEmpty() ? qualityListMap.keySet().toArray(new ContentQuality[qualityListMap.size()])
                            : set.toArray(new ContentQuality[set.size()]);
                    selectedQuality = findAppropriateQuality(qualities);
                }
                final List<MediaFile> fileList = qualityListMap.get(selectedQuality);
                Assert.assertTrue(!(fileList == null || fileList.isEmpty()));
                // The first file in the list wins; list order comes from the media filter.
                file = fileList.get(0);
                Assert.assertNotNull("file == null : 4028818A54528A4B0154528D9C77000D", file);
                if (isAuto) {
                    // An auto selection updates the in-memory quality without persisting it, so a
                    // later readUserQuality does not see it.
                    mCurrentQuality = selectedQuality;
                    fireOnSettingsChange();
                }
            } else {
                // Null means no source file survived filtering for this player.
                return null;
            }
        }
        return new ContentSource(file, subtitlesFile, localization);
    }

    @SafeVarargs
    @Nullable
    private final <T extends ContentFormatBased> Map<ContentQuality, List<T>> filterFormats(
            PlayerSettings playerSettings,
            PlayerCapabilitiesChecker playerCapabilitiesChecker,
            MediaFilter<T> mediaFilter,
            T[] formatSources,
            Class<? extends MediaFormat>... availablePlayers) {
        Map<ContentQuality, List<T>> map = null;
        // Null or empty sources return null without consulting the filter; otherwise the result is
        // whatever the filter returns, which may itself be null or empty.
        if (!ArrayUtils.isEmpty(formatSources)) {
            map = mediaFilter.filter(playerSettings, playerCapabilitiesChecker, formatSources, availablePlayers);
        }
        return map;
    }
}
