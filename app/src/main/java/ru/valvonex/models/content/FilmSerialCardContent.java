/*
 * Holds the card data for a film or series as read from JSON. Each @Value field is filled from the
 * key in the matching constant. The getters expose these values through the overridden content
 * contract. The HD, 3D and other format flags come from tech_* fields declared higher up the class
 * chain, not in this class. The season and episode helpers derive "last" values either from the
 * arrays or from the per-season totals object.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.SeasonsExtraInfoMap;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

public class FilmSerialCardContent extends DownloadableContent {

    private static final String BRANDING = "branding";
    private static final String EPISODES = "episodes";
    private static final String BACKGROUND = "background";
    private static final String SEASONS_COUNT = "seasons_count";
    private static final String YEARS = "years";
    private static final String SEASONS = "seasons";
    private static final String SEASON = "season";
    private static final String SUBTITLES = "subtitles";
    private static final String EPISODE_SORT_ORDER = "episode_sort_order";
    private static final String LOCALIZATIONS = "localizations";
    private static final String LOCALIZATION_LANG_TITLE = "localization_lang_title";
    private static final String SEASONS_CONTENT_TOTAL = "seasons_content_total";
    private static final String SEASONS_EXTRA_INFO = "seasons_extra_info";
    private static final String WATCH_TIME = "watch_time";
    private static final String HAS_UPCOMING_EPISODES = "has_upcoming_episodes";
    @Value
    public boolean isInQueue;
    @Value
    public String actors;
    @Value
    public String directors;
    @Value(jsonKey = YEARS)
    public int[] years;
    @Value(jsonKey = BACKGROUND)
    public Background background;
    @Value(jsonKey = BRANDING)
    public Branding[] branding = null;
    @Value(jsonKey = SEASONS_COUNT)
    public int seasons_count = 0;
    @Value(jsonKey = SEASONS)
    public int[] seasons;
    @Value(jsonKey = SEASON)
    public int season = -1;
    @Value(jsonKey = EPISODES)
    public int[] episodes;
    @Value(jsonKey = SUBTITLES)
    public String[] subtitles;
    @Value(jsonKey = LOCALIZATIONS)
    public String[] localizations;
    @Value(jsonKey = LOCALIZATION_LANG_TITLE)
    public String localizationLangTitle;
    @Value(jsonKey = EPISODE_SORT_ORDER)
    public String episodeSortOrder;
    @Value(jsonKey = SEASONS_CONTENT_TOTAL)
    public SeasonsContentTotal seasonsContentTotal;
    @Value(jsonKey = SEASONS_EXTRA_INFO)
    public SeasonsExtraInfoMap seasonsExtraInfoMap;
    @Value(jsonKey = WATCH_TIME)
    public int watch_time;
    @Value(jsonKey = HAS_UPCOMING_EPISODES)
    public boolean has_upcoming_episodes = false;

    @Override
    public Branding getBranding() {
        // Returns the first branding entry, or null when ArrayUtils.isEmpty reports the array
        // empty. Any further entries are ignored.
        return ArrayUtils.isEmpty(branding) ? null : branding[0];
    }

    @Override
    public Background getBackground() {
        return background;
    }

    @Override
    public boolean isHDAvailable() {
        // Returns a flag inherited from the superclass. This class never writes it, so its value
        // depends on how the parent fields were filled.
        return tech_hd_available;
    }

    @Override
    public boolean isFullHDAvailable() {
        return tech_full_hd_available;
    }

    @Override
    public boolean is3DAvailable() {
        return tech_3d_available;
    }

    @Override
    public boolean isUHDAvailable() {
        return tech_uhd_available;
    }

    @Override
    public boolean isHDRAvailable() {
        return tech_hdr_available;
    }

    @Override
    public boolean isM51Available() {
        return tech_5_1_available;
    }

    @Override
    public boolean isDVAvailable() {
        return tech_dv_available;
    }

    /**
     * The "All" variants read their own separate tech_*_all flags, so they can disagree with the
     * single-item flags above.
     */
    @Override
    public boolean isHDAvailableAll() {
        return tech_hd_available_all;
    }

    @Override
    public boolean isFullHDAvailableAll() {
        return tech_full_hd_available_all;
    }

    @Override
    public boolean is3DAvailableAll() {
        return tech_3d_available_all;
    }

    @Override
    public boolean isUHDAvailableAll() {
        return tech_uhd_available_all;
    }

    @Override
    public boolean isHDRAvailableAll() {
        return tech_hdr_available_all;
    }

    @Override
    public boolean isDVAvailableAll() {
        return tech_dv_available_all;
    }

    @Override
    public int[] getYears() {
        return years;
    }

    @Override
    public int getSeasonsCount() {
        return seasons_count;
    }

    @Override
    public int[] getSeasons() {
        return seasons;
    }

    @Override
    public boolean hasSeasons() {
        // Both conditions must hold. A count of 3 with a missing seasons array gives false, and so
        // does a filled array with a count of 0.
        return seasons_count > 0 && !ArrayUtils.isEmpty(seasons);
    }

    @Override
    public int[] getEpisodes() {
        return episodes;
    }

    @Override
    public int getLastEpisode(final int season) {
        // The per-season totals win whenever they exist and are not empty, and the season argument
        // is passed on to them. Only in that branch is the argument used at all.
        if (seasonsContentTotal != null && !seasonsContentTotal.isEmpty()) {
            return seasonsContentTotal.getSeasonContentTotal(season);
        }
        // Fallback that ignores the season: for episodes {1, 2, 5} it returns 5, the last array
        // element. For an empty array it returns -1.
        return ArrayUtils.isEmpty(episodes) ? -1 : episodes[episodes.length - 1];
    }

    @Override
    public int getLastSeason() {
        // Takes the last element of seasons, so {1, 2, 3} gives 3. An empty array gives -1.
        return ArrayUtils.isEmpty(seasons) ? -1 : seasons[seasons.length - 1];
    }

    @Override
    public String[] getSubtitles() {
        return subtitles;
    }

    @Override
    public String[] getLocalizations() {
        return localizations;
    }

    @Override
    public String getLocalizationLangTitle() {
        return localizationLangTitle;
    }

    @Override
    public SeasonsExtraInfoMap getSeasonsExtraInfoMap() {
        return seasonsExtraInfoMap;
    }

    @Override
    public SeasonsContentTotal getSeasonsContentTotal() {
        return seasonsContentTotal;
    }

    @Override
    public int getSeason() {
        return season;
    }

    @Override
    public boolean isInQueue() {
        return isInQueue;
    }

    @Override
    public void setIsInQueue(final boolean value) {
        // The queue flag is mutable after parsing, so local code can change it without reloading
        // the card.
        isInQueue = value;
    }

    @Override
    public void setWatchTime(int watchTime) {
        // Overwrites the parsed watch_time value, so getWatchTime returns whatever was set last.
        watch_time = watchTime;
    }

    @Override
    public int getWatchTime() {
        return watch_time;
    }

    @Override
    public boolean hasUpcomingEpisodes() {
        return has_upcoming_episodes;
    }

    @Override
    public String getEpisodeSortOrder() {
        return episodeSortOrder;
    }
}
