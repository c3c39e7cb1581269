/*
 * Holds one season's episodes, together with flags for numbering, payment, downloads and sort
 * order and optional extra info. The constructors derive isNumbered from whether a real id was
 * given, with -1 meaning no id. Two seasons are equal when their ids match and either episode list
 * is empty or their first episode ids agree. Helpers fetch an episode by index, count episodes,
 * and pick a playable video.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Checker;

public final class Season extends BaseValue {
    /**
     * A season passes only when its own download flag is set and at least one non-null episode
     * allows download.
     */
    public static final Checker<Season> SEASON_CAN_BE_DOWNLOADED_CHECKER = season ->
            season.isEnableDownload &&
            ArrayUtils.find(season.episodes, video -> video != null && video.isAllowDownload()) != null;

    public static final Season[] EMPTY_ARRAY = {};

    @Value
    public int id = -1;
    @Value
    public Video[] episodes;
    @Value
    public boolean isNumbered;
    @Value
    public boolean isPaid;
    @Value
    public boolean isEnableDownload;
    @Value
    public boolean isReverseSortOrder;
    @Value
    public SeasonExtraInfo seasonExtraInfo;

    public Season() {}

    public Season(final int id, final Video[] episodes, final boolean isPaid, final boolean isEnableDownload) {
        this.id = id;
        this.episodes = episodes;
        // -1 is the no-id marker, so only a real id makes the season numbered.
        this.isNumbered = (id != -1);
        this.isPaid = isPaid;
        this.isEnableDownload = isEnableDownload;
    }

    public Season(final Video[] episodes, final boolean isEnableDownload) {
        // Season without id is considered "not numbered"
        this.id = -1;
        this.episodes = episodes;
        this.isNumbered = false;
        this.isPaid = false;
        this.isEnableDownload = isEnableDownload;
    }

    private int getFirstEpisodeId() {
        return ArrayUtils.isEmpty(episodes)
                ? -1
                : episodes[0].id;
    }

    public Video getEpisode(int index) {
        if (episodes != null && index >= 0 && index < episodes.length) {
            return episodes[index];
        }

        return null;
    }

    public int getCount() {
        return episodes != null ? episodes.length : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Season)) return false;
        final Season season = (Season) obj;
        // An empty or null episode list on either side skips the first-episode check, so id 3 with
        // no episodes equals id 3 with any episodes.
        return season.id == this.id && (ArrayUtils.isEmpty(season.episodes) || ArrayUtils.isEmpty(this.episodes)
                || (this.getFirstEpisodeId() == season.getFirstEpisodeId()));
    }

    /**
     * Returns true as soon as any season has its flag set, and an empty iterable gives false.
     */
    public static boolean isEnableDownload(Iterable<Season> arrSeasons) {
        for (Season season : arrSeasons) {
            if (season.isEnableDownload) return true;
        }

        return false;
    }



    /**
     * Find video for preview in player
     * Return first non-null episode that is not fake or is purchased
     *
     * @return video or null
     */
    public Video findVideoForPlayer() {
        return ArrayUtils.find(episodes, video -> video != null && (!video.isFake() || video.purchased));
    }
}
