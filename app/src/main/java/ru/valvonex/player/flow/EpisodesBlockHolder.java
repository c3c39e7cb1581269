/*
 * Declares how the player walks a series' episodes: they are grouped into blocks addressed by
 * block_idx, and each block maps to a season. The interface covers previous and next lookups, the
 * current block and position within it, episode-change notification, and dispose and destroy
 * calls.
 */
package ru.valvonex.player.flow;

import androidx.annotation.Nullable;

import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;

public interface EpisodesBlockHolder {
    boolean hasPrevVideo();

    boolean hasNextVideo();

    Video getPrevVideo();

    @Nullable
    Video getNextVideo();

    @Nullable
    Video getEpisodeVideo(int block_idx, int episode_number);

    int getBlocksCount();

    int getBlockSize(int block_idx);

    int getMinEpisodeInBlock(int block_idx);

    int getMaxEpisodeInBlock(int block_idx);

    int getSeasonForBlock(int block_idx);

    String seasonTitle(int season);

    boolean isSeasonNumbered(int season);

    int getCurrentBlockPosition();

    int getCurrentPositionInBlock();

    void updateCurrentEpisode(IContent iContent);

    void setOnEpisodesUpdatedListener(OnEpisodesUpdatedListener episodesUpdateListener);

    /**
     * Takes no argument, so a caller cannot choose which listener to remove.
     */
    void removeOnEpisodesUpdatedListener();

    boolean isEmpty();

    void loadAllEpisodesIfNeededSync();

    void dispose();

    void destroy();

    boolean isOffline();

    public interface OnEpisodesUpdatedListener {
        void onEpisodesUpdated(int i);
    }

}
