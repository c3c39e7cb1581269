/*
 * Adds series data read from JSON to downloadable content: years, season and episode numbers,
 * per-season totals, extra season info, and two sets of picture and sound format flags. Most
 * getters return their field as stored. The last-episode and last-season lookups derive a value,
 * and hasSeasons checks two fields together. getCompilation answers with the item's own id.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.SeasonsExtraInfoMap;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

/**
 * Compilation content
 */
public class CompilationContent extends DownloadableContent {

    private static final String EPISODES = "episodes";
    private static final String YEARS = "years";
    private static final String SEASONS = "seasons";
    private static final String SEASONS_COUNT = "seasons_count";
    private static final String SEASONS_CONTENT_TOTAL = "seasons_content_total";
    private static final String SEASONS_EXTRA_INFO = "seasons_extra_info";
    /**
     * The format keys come in pairs: a plain key and a key ending in _all. Each key is bound to
     * its own field and read back by a matching getter.
     */
    private static final String TECH_HD_AVAILABLE = "hd_available";
    private static final String TECH_FULL_HD_AVAILABLE = "fullhd_available";
    private static final String TECH_UHD_AVAILABLE = "uhd_available";
    private static final String TECH_3D_AVAILABLE = "3d_available";
    private static final String TECH_HDR_AVAILABLE = "hdr10_available";
    private static final String TECH_5_1_AVAILABLE = "has_5_1";
    private static final String TECH_DV_AVAILABLE = "dv_available";
    private static final String TECH_HD_AVAILABLE_ALL = "hd_available_all";
    private static final String TECH_FULL_HD_AVAILABLE_ALL = "fullhd_available_all";
    private static final String TECH_UHD_AVAILABLE_ALL = "uhd_available_all";
    private static final String TECH_3D_AVAILABLE_ALL = "3d_available_all";
    private static final String TECH_HDR_AVAILABLE_ALL = "hdr10_available_all";
    private static final String TECH_5_1_AVAILABLE_ALL = "has_5_1_all";
    private static final String TECH_DV_AVAILABLE_ALL = "dv_available_all";

    @Value(jsonKey = YEARS)
    public int[] years;
    /**
     * The server count of seasons; hasSeasons requires it to be positive and the seasons array to
     * be non-empty.
     */
    @Value(jsonKey = SEASONS_COUNT)
    public int seasons_count = 0;
    @Value(jsonKey = SEASONS)
    public int[] seasons;
    @Value(jsonKey = EPISODES)
    public int[] episodes;
    @Value(jsonKey = SEASONS_CONTENT_TOTAL)
    public SeasonsContentTotal seasonsContentTotal;
    @Value(jsonKey = SEASONS_EXTRA_INFO)
    public SeasonsExtraInfoMap seasonsExtraInfoMap;
    @Value(jsonKey = TECH_HD_AVAILABLE)
    public boolean tech_hd_available;
    @Value(jsonKey = TECH_FULL_HD_AVAILABLE)
    public boolean tech_full_hd_available;
    @Value(jsonKey = TECH_UHD_AVAILABLE)
    public boolean tech_uhd_available;
    @Value(jsonKey = TECH_3D_AVAILABLE)
    public boolean tech_3d_available;
    @Value(jsonKey = TECH_HDR_AVAILABLE)
    public boolean tech_hdr_available;
    @Value(jsonKey = TECH_5_1_AVAILABLE)
    public boolean tech_5_1_available;
    @Value(jsonKey = TECH_DV_AVAILABLE)
    public boolean tech_dv_available;
    @Value(jsonKey = TECH_HD_AVAILABLE_ALL)
    public boolean tech_hd_available_all;
    @Value(jsonKey = TECH_FULL_HD_AVAILABLE_ALL)
    public boolean tech_full_hd_available_all;
    @Value(jsonKey = TECH_UHD_AVAILABLE_ALL)
    public boolean tech_uhd_available_all;
    @Value(jsonKey = TECH_3D_AVAILABLE_ALL)
    public boolean tech_3d_available_all;
    @Value(jsonKey = TECH_HDR_AVAILABLE_ALL)
    public boolean tech_hdr_available_all;
    @Value(jsonKey = TECH_5_1_AVAILABLE_ALL)
    public boolean tech_5_1_available_all;
    @Value(jsonKey = TECH_DV_AVAILABLE_ALL)
    public boolean tech_dv_available_all;

    /**
     * Returns getId(), the id of this item, rather than a separate field.
     */
    @Override
    public int getCompilation() {
        return getId();
    }

    @Override
    public int[] getYears() {
        return years;
    }

    /**
     * Возвращает количество существующих сезонов.
     */
    @Override
    public int getSeasonsCount() {
        // This value comes from seasons_count, which the JSON sets separately from the length of
        // seasons.
        return seasons_count;
    }

    /**
     * Возвращает массив с номерами существующих сезонов.
     */
    @Override
    public int[] getSeasons() {
        return seasons;
    }

    /**
     * Возвращает массив с номерами существующих эпизодов.
     */
    @Override
    public int[] getEpisodes() {
        return episodes;
    }

    /**
     * Uses the per-season totals when they are present and non-empty, and delegates to them for
     * the given season. Otherwise season is ignored and the final element of episodes is returned,
     * which is the highest number only if the array is ascending. With no episodes the result is
     * -1. Example: with no totals and episodes [1, 2, 3], every season gives 3.
     */
    @Override
    public int getLastEpisode(int season) {
        if (seasonsContentTotal != null && !seasonsContentTotal.isEmpty()) {
            return seasonsContentTotal.getSeasonContentTotal(season);
        } else  {
            return ArrayUtils.isEmpty(episodes) ? -1 : episodes[episodes.length - 1];
        }
    }

    /**
     * Returns the final element of seasons, or -1 when there are none; e.g. [1, 2, 4] gives 4.
     */
    @Override
    public int getLastSeason() {
        return ArrayUtils.isEmpty(seasons) ? -1 : seasons[seasons.length - 1];
    }

    /**
     * Both conditions must hold: a positive count with an empty array gives false, and so does an
     * array with a count of 0.
     */
    @Override
    public boolean hasSeasons() {
        return seasons_count > 0 && !ArrayUtils.isEmpty(seasons);
    }

    @Override
    public SeasonsContentTotal getSeasonsContentTotal() {
        return seasonsContentTotal;
    }

    @Override
    public SeasonsExtraInfoMap getSeasonsExtraInfoMap() {
        return seasonsExtraInfoMap;
    }

    /**
     * The flags without _all come unchanged from the plain JSON keys.
     */
    @Override
    public boolean isHDAvailable() {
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
     * These getters read the keys ending in _all; their fields are stored apart from the plain
     * flags and are never derived from them.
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
}
