/*
 * Main container state: title, quality text, loading and purchase flags, plus an array of season
 * tab states.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/*
 * Состояние главного контейнера экрана DownloadStartSerialScreen
 */
public class DownloadStartSerialState extends ScreenState {

    @Value
    public String title;
    @Value
    public boolean isLoading;
    @Value
    public boolean isChooseQualityReady;
    @Value
    public boolean isSeasonPurchased;
    @Value
    public String qualityText;
    @Value
    public DownloadStartSerialTabState[] tabs;

}
