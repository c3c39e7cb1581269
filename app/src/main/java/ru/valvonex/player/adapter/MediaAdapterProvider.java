/*
 * Declares how media adapters are supplied: the supported and currently preferred content-format
 * priorities, registration of a PreferredPlayerProvider either for a format class and its
 * subclasses or for one format, building a MediaAdapterFactory from player settings, and wrapping
 * a backing factory in a MediaFilter for one content-format class.
 */
package ru.valvonex.player.adapter;

import androidx.annotation.Nullable;

import ru.valvonex.models.format.ContentFormatBased;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.player.settings.PlayerSettings;
import ru.valvonex.player.adapter.factory.ContentFormatPriority;
import ru.valvonex.player.adapter.factory.MediaAdapterFactory;
import ru.valvonex.player.adapter.factory.MediaFilter;
import ru.valvonex.player.adapter.factory.PreferredPlayerProvider;
import ru.valvonex.player.cast.RemoteDeviceController;

public interface MediaAdapterProvider {

    ContentFormatPriority getSupportedContentFormats();

    ContentFormatPriority getActualPriority();

    /**
     * Сеттим провайдеры конкретных адаптеров
     *
     * @param formatClass Класс фактора и наследников, на которые распространяется действие провайдера
     */
    void setPreferredPlayerProvider(Class<? extends MediaFormat> formatClass, PreferredPlayerProvider provider);

    /**
     * Сеттим конкретные указанные факторы и их наследников
     */
    void setPreferredPlayerProvider(MediaFormat player, PreferredPlayerProvider provider);

    /**
     * Both remote arguments may be null, as their annotations allow, so the factory can be
     * requested with no remote player or device controller.
     */
    MediaAdapterFactory getFactory(PlayerSettings playerSettings, @Nullable RemotePlayerAdapterProvider remotePlayerAdapterProvider, @Nullable RemoteDeviceController remoteDeviceController);

    <T extends ContentFormatBased> MediaFilter<T> getMediaFilter(MediaAdapterFactory backingFactory, Class<T> formatClass);
}
