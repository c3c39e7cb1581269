package ru.valvonex.player.adapter.factory;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import ru.valvonex.models.format.ContentFormatBased;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.player.settings.PlayerSettings;

/**
 * BaseMediaFilter returns null rather than an empty map when the input is empty or nothing passes.
 * It keeps at most one format under an auto quality.
 */
public interface MediaFilter<F extends ContentFormatBased> {

    /**
     * Возвращает map с подходящей по условиям {@param excludedFormats} и {@link MediaAdapterFactory}
     * качеством {@link ContentQuality} в качестве ключа, и с подходящими по качеству форматами в
     * качестве значения {@link List<F>}, отсортированными по приоритету.
     *
     * @param settings                  настройки селектора
     * @param playerCapabilitiesChecker чекер возможностей плеера
     * @param contentFormats            массив форматов видео для фильтрации
     * @param excludedFormats           параметр для задания исключаемых из обработки
     *                                  форматов, который можно оставить пустым
     * @return подходящие по {@link ContentQuality} контент-форматы
     */
    Map<ContentQuality, List<F>> filter(PlayerSettings settings,
                                        @Nullable PlayerCapabilitiesChecker playerCapabilitiesChecker,
                                        F[] contentFormats,
                                        Class<? extends MediaFormat>... excludedFormats);
}
