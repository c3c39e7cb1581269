/*
 * Groups content items by ContentQuality. An item is kept only when its MediaFormat is known to
 * the priority and not excluded, has an adapter in the factory, passes the optional capabilities
 * checker and is enabled in the player settings. Non-adaptive formats are filed under their own
 * quality. Adaptive ones go only under the auto quality, where a single highest-priority item is
 * kept. Each list is then sorted with the priority comparator, and keys follow the order of
 * ContentQuality.values().
 */
package ru.valvonex.player.adapter.factory;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.valvonex.models.format.ContentFormat;
import ru.valvonex.models.format.ContentFormatBased;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.player.settings.PlayerSettings;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

public class BaseMediaFilter<F extends ContentFormatBased> implements MediaFilter<F> {
    private final MediaAdapterFactory mMediaAdapterFactory;
    private final ContentFormatPriority mContentFormatPriority;

    protected BaseMediaFilter(ContentFormatPriority contentFormatPriority,
                              MediaAdapterFactory mediaAdapterFactory) {
        Assert.assertNotNull(contentFormatPriority);
        Assert.assertNotNull(mediaAdapterFactory);
        mContentFormatPriority = contentFormatPriority;
        mMediaAdapterFactory = mediaAdapterFactory;
    }

    @Override
    public Map<ContentQuality, List<F>> filter(PlayerSettings playerSettings,
                                               @Nullable PlayerCapabilitiesChecker playerCapabilitiesChecker,
                                               F[] contentFormats,
                                               Class<? extends MediaFormat>... excludedFormats) {
        // When ArrayUtils.isEmpty reports no items, null is returned rather than an empty map.
        if (!ArrayUtils.isEmpty(contentFormats)) {
            Collection<Class<? extends MediaFormat>> excludedFormatsList = validateFormatClasses(excludedFormats);

            // Created lazily, so it stays null, and null is returned, when no item passes the
            // checks for any quality.
            Map<ContentQuality, List<F>> formatsMap = null;
            List<F> list;

            // Пробегаемся по всем возможным качествам видео
            for (ContentQuality quality : ContentQuality.values()) {
                list = null;

                for (F it : contentFormats) {
                    ContentFormat cf = it.getContentFormat();
                    if (cf != null) {

                        // Adaptivity is judged from the format name and decides whether an item
                        // can match a fixed quality or only the auto one.
                        boolean adaptive = MediaFormat.isAdaptive(cf.Name);
                        Class<? extends ContentFormat> format = cf.getClass();

                        // Items whose format is not a MediaFormat are skipped; exclusion compares
                        // the exact runtime class, so a subclass of an excluded class is not
                        // excluded by it.
                        if (cf instanceof MediaFormat && mContentFormatPriority.contains(format) && !excludedFormatsList.contains(format)) {
                            MediaFormat mediaFormat = (MediaFormat) cf;

                            // Example: a non-adaptive item whose Quality is HD matches only in the
                            // HD pass, while an adaptive item matches only in the pass where
                            // quality.isAuto() is true, whatever its own Quality.
                            if (mMediaAdapterFactory.hasAdapter(mediaFormat)
                                    && (playerCapabilitiesChecker == null || playerCapabilitiesChecker.canPlay(mediaFormat))
                                    && ((mediaFormat.Quality == quality && !adaptive) || (quality.isAuto() && adaptive))
                                    && playerSettings.isContentFormatAvailable(cf.getContentFormatName())) {

                                // Если список еще не создан
                                if (list == null) {
                                    // A list is put into the map on its first match, so a quality
                                    // with no matching items gets no key.
                                    list = new ArrayList<>();
                                    if (formatsMap == null) {
                                        formatsMap = new LinkedHashMap<>();
                                    }
                                    formatsMap.put(quality, list);
                                }
                                // Для авто-качества оставляем только самый приоритетный формат
                                if (quality.isAuto() && !list.isEmpty()) {
                                    ContentFormat autoFormat = list.get(0).getContentFormat();
                                    if (mContentFormatPriority.getComparator().compare(cf, autoFormat) < 0) {
                                        list.set(0, it);
                                    }
                                } else {
                                    list.add(it);
                                }
                            }
                        }
                    }
                }

                if (list != null) {
                    // Orders each fixed-quality list by the priority comparator; the auto list
                    // holds one item, so sorting leaves it as is.
                    Collections.sort(list, mContentFormatPriority.getComparator());
                }
            }
            return formatsMap;
        }
        return null;
    }

    /**
     * Builds a set from the varargs, dropping null entries and duplicates; when ArrayUtils.isEmpty
     * reports the array empty, the set is empty and nothing is excluded.
     */
    private static Collection<Class<? extends MediaFormat>> validateFormatClasses(Class<? extends MediaFormat>... formatClasses) {
        Collection<Class<? extends MediaFormat>> formatClassesList = new HashSet<>();
        if (!ArrayUtils.isEmpty(formatClasses)) {
            for (Class<? extends MediaFormat> formatClass : formatClasses) {
                if (formatClass != null) {
                    formatClassesList.add(formatClass);
                }
            }
        }
        return formatClassesList;
    }
 }
