package ru.valvonex.player.flow;

import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.Watermark;

/** Shows and hides the splash over the player while a content starts. */
public interface PlayerSplashController {
    void showSplash(IContent content, Video video, boolean isTrailer);

    void hideSplash();

    /** Hears the splash go away. */
    interface OnSplashListener {
        void onSplashHid(Watermark watermark);
    }
}
