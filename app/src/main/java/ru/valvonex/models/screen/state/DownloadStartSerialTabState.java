/*
 * One season tab: its episode states, a loading flag, and the texts and visibility of its button
 * and message.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/*
 * Состояние табы сезона сериала
 */
public class DownloadStartSerialTabState extends TabScreenState {

    @Value
    public DownloadStartSerialEpisodeState[] episodes;
    @Value
    public boolean isLoading;
    @Value
    public String buttonDesc;
    @Value
    public String buttonTitle;
    @Value
    public boolean buttonEnabled;
    @Value
    public boolean buttonVisible;
    @Value
    public boolean textVisible;
    @Value
    public String text;

}
