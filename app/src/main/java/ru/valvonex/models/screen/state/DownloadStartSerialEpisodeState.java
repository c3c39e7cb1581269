/*
 * One episode row with texts, watch progress, an enabled flag, a url and a nested download
 * progress state.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/*
 * Состояние элемента эпизода в сезоне сериала
 */
public class DownloadStartSerialEpisodeState extends ScreenState {

    @Value
    public String title;
    @Value
    public String subtitle;
    @Value
    public int watchProgress;
    @Value
    public String newEpisodeText;
    @Value
    public boolean enabled;
    @Value
    public String footer;
    @Value
    public DownloadProgressState downloadProgressState;
    @Value
    public String url;
    /**
     * Defaults to -1 rather than 0 while no id is assigned.
     */
    @Value
    public long uniqueId = -1L;

}
