package ru.valvonex.player.model;

import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;

/** Where the host gets a serial's episodes from, season by season, and keeps their watch times. */
public interface EpisodesBlockRepository {
    /** Hears a season's episodes. */
    interface OnEpisodesLoadedListener {
        void onEpisodesLoaded(Video[] videos);
    }

    void loadEpisodesBlock(IContent content, int season, ProductOptions subscriptionProductOptions, OnEpisodesLoadedListener listener);

    void updateWatchTime(Video[] videos);

    void dispose();
}
