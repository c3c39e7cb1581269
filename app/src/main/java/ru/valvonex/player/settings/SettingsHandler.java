/*
 * Declares callbacks that apply a chosen subtitles file, localization or stream quality to a given
 * VersionInfo, each with an int order; what order and includeAutoSwitches mean is left to
 * implementers.
 */
package ru.valvonex.player.settings;

import androidx.annotation.NonNull;

import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.format.ContentQuality;

public interface SettingsHandler {

    /**
     * Устанавливает субтитры
     */
    void setSubtitles(int order, @NonNull VersionInfo versionInfo, SubtitlesFile subFile);

    /**
     * Устанавливает локализацию
     */
    void setLocalization(int order, @NonNull VersionInfo versionInfo, Localization loc);

    /**
     * Устанавливает качество видеопотока
     */
    void setQuality(int order, @NonNull VersionInfo versionInfo, ContentQuality quality, boolean includeAutoSwitches);
}
