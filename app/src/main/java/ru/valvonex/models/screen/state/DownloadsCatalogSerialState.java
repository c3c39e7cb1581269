/*
 * Title, empty flag and an array of CatalogSerialTab states for the series downloads screen.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/*
 * Состояние главного контейнера экрана DownloadsCatalogSerial
 */
public class DownloadsCatalogSerialState extends ScreenState {

    @Value
    public String title;
    @Value
    public boolean empty;
    @Value
    public CatalogSerialTab[] tabs;

}
