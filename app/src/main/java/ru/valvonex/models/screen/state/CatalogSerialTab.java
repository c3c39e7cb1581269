/*
 * Tab holding episode item states and two display flags, empty and isFindDownloadsVisible.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class CatalogSerialTab extends TabScreenState{

    @Value
    public DownloadStartSerialEpisodeState[] items;
    @Value
    public boolean isFindDownloadsVisible;
    @Value
    public boolean empty;

}
