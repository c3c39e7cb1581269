/*
 * Item state of one episode, with thumbnail, texts, progress, season position and locked and
 * enabled flags, used as a section item.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/*
 * Состояние эпизода сериала.
 */
public class EpisodeState extends SectionItemScreenState {

    @Value
    public String thumbUrl;
    @Value
    public String title;
    @Value
    public String subtitle;
    @Value
    public String newEpisodeText;
    @Value
    public int progress;
    @Value
    public String completedText;
    @Value
    public int seasonPosition;
    @Value
    public boolean locked;
    @Value
    public boolean enabled;

}
