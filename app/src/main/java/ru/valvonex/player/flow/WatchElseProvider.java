package ru.valvonex.player.flow;

import ru.valvonex.models.content.Video;

/** What to watch after a content: suggestions and the next video. */
public interface WatchElseProvider {
    Video[] getWatchElse();

    Video getNext();

    void loadWatchElse();
}
