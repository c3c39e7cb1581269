package ru.valvonex.player.flow;

import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;

/** Plays a content, and the next or previous one of its playlist. */
public interface VideoPlayerController {
    void playContent();

    void playContent(int baseAppVersion, int castAppVersion, int castSubsiteId, IContent content, Video videoForPlayer);

    void playContent(int baseAppVersion, int castAppVersion, int castSubsiteId, IContent content, Video videoForPlayer, boolean keepStart);

    void playNextContent();

    void playPrevContent();

    void notifyStartContent();
}
