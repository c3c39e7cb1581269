/*
 * Keeps a series' videos as blocks, one list per season, and tracks the current block and episode
 * so callers can step to neighbouring videos across season boundaries. loadAllEpisodesIfNeededSync
 * walks the content's seasons on a background thread, and loadSeasonSync blocks until the
 * repository callback has run appendEpisodesForSeason. That method merges, sorts and stores a
 * block, then tells the listener its index. updateCurrentEpisode sets the current episode, while
 * the block index is resolved by video id both then and after every load, so it can appear once
 * the matching season arrives.
 */
package ru.valvonex.player.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.valvonex.models.SeasonsExtraInfoMap;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.SeasonExtraInfo;
import ru.valvonex.models.content.Video;
import ru.valvonex.player.flow.EpisodesBlockHolder;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.CollectionUtils;

public class SeasonsHolderImpl implements EpisodesBlockHolder {

    /**
     * Blocks sit in the order their seasons were first appended, not by season number; a
     * copy-on-write list lets background loads add or replace blocks while other threads read
     * them.
     */
    private final List<List<Video>> mEpisodes = new CopyOnWriteArrayList<>();

    private int mCurrentSeason;
    /**
     * Season that was current before the last change, kept so loadAllEpisodesIfNeededSync reloads
     * it along with the new one.
     */
    private int mOldSeason;
    private int mCurrentEpisode;
    /**
     * The current block is looked up by this id, while the position inside the block is looked up
     * by mCurrentEpisode.
     */
    private int mCurrentVideoId;
    /**
     * Index into mEpisodes, or -1 while the current video is in no loaded block.
     */
    private int mCurrentBlock;

    private final EpisodesBlockRepository mEpisodesBlockRepository;
    private final ProductOptions mSubscriptionProductOptions;
    private final IContent mContent;
    private OnEpisodesUpdatedListener mOnEpisodesUpdatedListener;

    /**
     * Ids are compared by subtraction; this comparator only decides which incoming videos match
     * stored ones when a season is merged.
     */
    private static final Comparator<Video> BY_ID_VIDEO_COMPARATOR = (lhs, rhs) -> lhs.getId() - rhs.getId();
    private static final int LOAD_SEASON_TIMEOUT = 30;// in seconds

    public SeasonsHolderImpl(EpisodesBlockRepository EpisodesBlockRepository, @NonNull IContent content, ProductOptions subscriptionProductOptions) {
        Assert.assertNotNull("episodesBlockRepository == null", EpisodesBlockRepository);
        Assert.assertNotNull("content == null", content);
        mEpisodesBlockRepository = EpisodesBlockRepository;
        mContent = content;
        mSubscriptionProductOptions = subscriptionProductOptions;
    }

    @Override
    public boolean isEmpty() {
        // True when there are no blocks or every block is empty.
        return !CollectionUtils.any(mEpisodes, CollectionUtils::notEmpty);
    }

    @Override
    public int getBlocksCount() {
        return CollectionUtils.getLength(mEpisodes);
    }

    @Override
    public int getBlockSize(int pos) {
        return CollectionUtils.getLength(getBlockForPosition(pos));
    }

    @Override
    public int getCurrentBlockPosition() {
        return mCurrentBlock;
    }

    @Override
    public int getCurrentPositionInBlock() {
        // Matches on episode number inside the current block, not on video id.
        return CollectionUtils.indexOfAccepted(getBlockForPosition(mCurrentBlock), video -> mCurrentEpisode == video.episode);
    }

    @Override
    public int getMinEpisodeInBlock(int pos) {
        final Video firstEpisode = getFirstEpisode(pos);
        // Zero when the block is absent or empty; the same holds for the max and season getters
        // below.
        return firstEpisode == null ? 0 : firstEpisode.episode;
    }

    @Override
    public int getMaxEpisodeInBlock(int pos) {
        final Video lastEpisode = getLastEpisode(pos);
        return lastEpisode == null ? 0 : lastEpisode.episode;
    }

    @Override
    public int getSeasonForBlock(int pos) {
        final Video firstEpisodeVideo = getFirstEpisode(pos);
        return firstEpisodeVideo == null ? 0 : firstEpisodeVideo.season;
    }

    @Override
    public boolean isSeasonNumbered(int pos) {
        // Season zero and a virtual season both count as unnumbered.
        return getSeasonForBlock(pos) > 0 && !isVirtualSeason(pos);
    }

    @Override
    public boolean hasNextVideo() {
        return getNextVideo() != null;
    }

    @Override
    public boolean hasPrevVideo() {
        return getPrevVideo() != null;
    }

    @Nullable
    @Override
    public Video getEpisodeVideo(int season, int position) {
        return CollectionUtils.get(getBlockForPosition(season), position);
    }

    @Nullable
    @Override
    public Video getNextVideo() {
        // Steps along the block's sort order, so with reverse sorting "next" is the lower episode
        // number. Example: in a block of 10, position 9 gives the first video of block
        // mCurrentBlock + 1, while position 4 gives position 5 of the same block.
        final int currentPosInSeason = getCurrentPositionInBlock();
        final boolean lastInSeason = currentPosInSeason == getBlockSize(mCurrentBlock) - 1;
        if (lastInSeason) {
            return getFirstEpisode(mCurrentBlock + 1);
        } else {
            return getEpisodeVideo(mCurrentBlock, currentPosInSeason + 1);
        }
    }

    @Override
    public Video getPrevVideo() {
        // Mirror of getNextVideo: position 0 gives the last video of the previous block.
        final int currentPosInSeason = getCurrentPositionInBlock();
        final boolean isFirstInSeason = currentPosInSeason == 0;
        if (isFirstInSeason) {
            return getLastEpisode(mCurrentBlock - 1);
        } else {
            return getEpisodeVideo(mCurrentBlock, currentPosInSeason - 1);
        }
    }

    @Override
    public void updateCurrentEpisode(IContent currentVideo) {
        Assert.assertNotNull("currentVideo == null", currentVideo);
        final int episode = currentVideo.getEpisode();
        final int season = currentVideo.getSeason();
        final int videoId = currentVideo.getId();
        // Does nothing while the same episode of the same season is current and its block is
        // known; a negative block index forces another lookup.
        if (mCurrentEpisode != episode || mCurrentSeason != season || mCurrentBlock < 0) {
            mOldSeason = mCurrentSeason; // before current season
            mCurrentSeason = season;
            mCurrentEpisode = episode;
            // Reset first so the old index does not survive when the new video is in no loaded
            // block; appendEpisodesForSeason fills it in later.
            mCurrentBlock = -1;
            mCurrentVideoId = videoId;
            updateCurrentBlockIndex();
            if (mCurrentBlock >= 0) {
                // Only the current block's videos are passed on, and only when that block was
                // found.
                mEpisodesBlockRepository.updateWatchTime(ArrayUtils.toArray(getBlockForPosition(mCurrentBlock), Video.class));
            }
        }
    }

    private void updateCurrentBlockIndex() {
        // Takes the first block holding a video with the current id; a miss leaves mCurrentBlock
        // unchanged.
        final int index = CollectionUtils.indexOfAccepted(mEpisodes, episodes -> CollectionUtils.any(episodes, episode -> episode.getId() == mCurrentVideoId));
        if (index >= 0) {
            mCurrentBlock = index;
        }
    }

    @Override
    public void dispose() {
        mEpisodesBlockRepository.dispose();
    }

    @Override
    public void setOnEpisodesUpdatedListener(OnEpisodesUpdatedListener onEpisodesUpdatedListener) {
        mOnEpisodesUpdatedListener = onEpisodesUpdatedListener;
    }

    @Override
    public void removeOnEpisodesUpdatedListener() {
        mOnEpisodesUpdatedListener = null;
    }

    /**
     * This method must be called from background thread
     */
    @Override
    public void loadAllEpisodesIfNeededSync() {
        final int[] seasons = mContent.getSeasons();
        if (ArrayUtils.notEmpty(seasons)) {
            for (int season : seasons) {
                // Also stops when loadSeasonSync restored the interrupt flag after an interrupted
                // wait.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                // The current and previous seasons are reloaded every time, which merges fresh
                // data into their blocks; any other season loads only while it has no non-empty
                // block.
                if (season == mCurrentSeason || season == mOldSeason // always load current season Episodes and previous season Episodes
                        || getFirstEpisode(findSameSeasonBlockInd(season)) == null)
                {
                    loadSeasonSync(season);
                }
            }
        }
    }

    @Override
    public String seasonTitle(int episodeNumber) {
        // The argument goes straight to getSeasonExtraInfo; an empty string is returned when there
        // is no map or no entry.
        final SeasonsExtraInfoMap map = mContent.getSeasonsExtraInfoMap();
        if (map != null) {
            final SeasonExtraInfo info = map.getSeasonExtraInfo(episodeNumber);
            if (info != null) {
                return info.title;
            }
        }

        return "";
    }

    private void loadSeasonSync(int season) {
        // Waits at most LOAD_SEASON_TIMEOUT seconds and ignores whether the latch reached zero; a
        // callback arriving after the timeout still appends its videos and notifies the listener.
        final CountDownLatch latch = new CountDownLatch(1);
        mEpisodesBlockRepository.loadEpisodesBlock(mContent, season, mSubscriptionProductOptions, videos -> {
            appendEpisodesForSeason(season, videos);
            latch.countDown();
        });

        try {
            latch.await(LOAD_SEASON_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the flag so the loop in loadAllEpisodesIfNeededSync stops before the next
            // season.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Assert.fail("Could not get episodes for season " + season + mContent, e);
        }
    }

    private void appendEpisodesForSeason(int season, Video[] result) {
        // A null or empty result creates no block and sends no notification.
        if (ArrayUtils.notEmpty(result)) {
            int sameSeasonBlockInd = findSameSeasonBlockInd(season);
            if (sameSeasonBlockInd == -1) {
                // A new season gets a block at the end, so its index is the current size minus
                // one.
                final CopyOnWriteArrayList<Video> value = new CopyOnWriteArrayList<>();
                mEpisodes.add(value);
                sameSeasonBlockInd = mEpisodes.size() - 1;
                Collections.addAll(value, result);
            } else {
                List<Video> episodes = mEpisodes.get(sameSeasonBlockInd);
                // Stored videos whose id matches an incoming one are handled by
                // appendUniqOrChange; the rest are appended.
                CollectionUtils.appendUniqOrChange(true, episodes, result, BY_ID_VIDEO_COMPARATOR);
            }
            // Sorts by episode, descending when the content is reverse ordered: episodes 3, 1, 2
            // become 1, 2, 3, or 3, 2, 1. The sorted copy replaces the block at the same index.
            final List<Video> sortedSeasonEpisodes = CollectionUtils.getSortedCopyOnWriteList(mEpisodes.get(sameSeasonBlockInd), (lhs, rhs) -> mContent.isReverseSortOrder() ? rhs.getEpisode() - lhs.getEpisode() : lhs.getEpisode() - rhs.getEpisode());
            mEpisodes.set(sameSeasonBlockInd, sortedSeasonEpisodes);
            // The current video may have just arrived, so its block index is resolved again.
            updateCurrentBlockIndex();
            // Read once so a listener removed between the null check and the call cannot be
            // invoked as null.
            final OnEpisodesUpdatedListener listener = mOnEpisodesUpdatedListener;
            if (listener != null) {
                listener.onEpisodesUpdated(sameSeasonBlockInd);
            }
        }
    }

    private int findSameSeasonBlockInd(int season) {
        // A block's season is read from its leading video; -1 means no block matches, which
        // appendEpisodesForSeason checks.
        return CollectionUtils.indexOfAccepted(mEpisodes, episodes -> CollectionUtils.checkFirst(episodes, episode -> episode.season == season));
    }

    @Nullable
    private List<Video> getBlockForPosition(int pos) {
        return CollectionUtils.get(mEpisodes, pos);
    }

    /**
     * The parameter is a block index, as in getFirstEpisode.
     */
    @Nullable
    private Video getLastEpisode(int season) {
        return CollectionUtils.getLast(getBlockForPosition(season));
    }

    @Nullable
    private Video getFirstEpisode(int season) {
        return getEpisodeVideo(season, 0);
    }

    private boolean isVirtualSeason(int pos) {
        final Video firstEpisode = getFirstEpisode(pos);
        return firstEpisode != null && firstEpisode.isVirtualSeason();
    }

    @Override
    public void destroy() {
        // Clears the blocks but leaves the current season, episode and block index as they were.
        mEpisodes.clear();
    }

    @Override
    public boolean isOffline() {
        return false;
    }
}
