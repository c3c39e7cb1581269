/*
 * Pairs a content item with one Video in an immutable holder of two final references.
 */
package ru.valvonex.models.content;

public class ContentForPlayer {
    public final IContent content;
    public final Video episode;
    public ContentForPlayer(IContent content, Video episode){
        this.content = content;
        this.episode = episode;
    }

}
