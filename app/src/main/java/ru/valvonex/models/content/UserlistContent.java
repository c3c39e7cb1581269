/*
 * Models a user list entry as downloadable content with watch progress, season, episode and
 * compilation data, where -1 in season, compilation or episode marks no value. createFromContent
 * builds one by copying the downloadable fields and these values from any IContent, and the
 * getters serve them back through the content interface. Derived answers such as the display
 * title, the season check and the last season are computed from the stored fields on each call.
 * Equality adds compilation and season to the parent's test.
 */
package ru.valvonex.models.content;

import android.text.TextUtils;

import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

public class UserlistContent extends DownloadableContent {

    private static final String WATCH_TIME = "watch_time";
    private static final String SEASON = "season";
    private static final String COMPILATION = "compilation";
    private static final String COMPILATION_ID = "compilation_id";
    private static final String EPISODE = "episode";
    private static final String COMPILATION_TITLE = "compilation_title";
    private static final String IS_VIRTUAL_SEASON = "is_virtual_season";
    private static final String SEASON_TITLE = "season_title";
    private static final String YEARS = "years";
    private static final String SEASONS_COUNT = "seasons_count";
    private static final String SEASONS = "seasons";

    @Value(jsonKey = WATCH_TIME)
    public int watch_time;

    @Value(jsonKey = SEASON, uniqueField = true)
    public int season = -1;

    @Value(jsonKey = COMPILATION)
    public int compilation = -1;

    @Value(jsonKey = COMPILATION_ID)
    public int compilation_id;

    @Value(jsonKey = EPISODE, uniqueField = true)
    public int episode = -1;

    @Value(jsonKey = COMPILATION_TITLE)
    public String compilation_title = null;//Only in compilations

    @Value(jsonKey = SEASONS_COUNT)
    public int seasons_count = 0;

    @Value(jsonKey = SEASONS)
    public int[] seasons;

    @Value(jsonKey = IS_VIRTUAL_SEASON)
    public boolean isVirtualSeason;

    @Value(jsonKey = SEASON_TITLE)
    public String season_title;

    @Value(jsonKey = YEARS)
    public int[] years;

    /**
     * Copies the shared downloadable fields first, then duration, watch time, numbering,
     * compilation title, years and seasons. The two arrays are stored as the source returns them.
     */
    public static UserlistContent createFromContent(IContent iContent) {
        final UserlistContent content = new UserlistContent();
        content.initDownloadableContentFields(iContent);
        content.duration_minutes = iContent.getDurationMinutes();
        content.watch_time = iContent.getWatchTime();
        content.season = iContent.getSeason();
        content.compilation = iContent.getCompilation();
        content.episode = iContent.getEpisode();
        content.compilation_title = iContent.getCompilationTitle();
        content.years = iContent.getYears();
        content.seasons_count = iContent.getSeasonsCount();
        content.seasons = iContent.getSeasons();
        return content;
    }

    @Override
    public int getWatchTime() {
        return watch_time;
    }

    @Override
    public void setWatchTime(int watchTime) {
        watch_time = watchTime;
    }

    @Override
    public int getSeason() {
        return season;
    }

    @Override
    public int getCompilation() {
        return compilation;
    }

    @Override
    public int getEpisode() {
        return episode;
    }

    @Override
    public String getCompilationTitle() {
        return compilation_title;
    }

    @Override
    public String getContentTitle() {
        // An empty or null compilation title falls back to the plain title, so a compilation
        // episode returns the compilation name instead.
        return TextUtils.isEmpty(compilation_title) ? title : compilation_title;
    }

    @Override
    public boolean isVideoFromCompilation() {
        return isVideo() && compilation != -1;
    }

    @Override
    public int getSeasonsCount() {
        return seasons_count;
    }

    @Override
    public int[] getYears() {
        return years;
    }

    @Override
    public int[] getSeasons() {
        return seasons;
    }

    @Override
    public boolean hasSeasons() {
        // Both checks must pass, so seasons_count 2 with a null or empty seasons array still gives
        // false.
        return (seasons_count > 0) && !ArrayUtils.isEmpty(seasons);
    }

    @Override
    public int getLastSeason() {
        // Returns the last entry of seasons, or -1 when it is null or empty; for seasons {3, 5, 7}
        // the result is 7.
        int seasonId = -1;
        if (!ArrayUtils.isEmpty(seasons)) {
            seasonId = seasons[seasons.length - 1];
        }
        return seasonId;
    }

    @Override
    public boolean isVirtualSeason() {
        return isVirtualSeason;
    }

    @Override
    public String getSeasonTitle() {
        return season_title;
    }

    @Override
    public boolean equals(Object o) {
        // Adds compilation and season to the parent's test; episode is not compared here. The cast
        // assumes o is a Content once the parent accepts it.
        if (super.equals(o)) {
            final Content content = (Content) o;
            return ((content.getCompilation() == compilation)
                    && (content.getSeason() == season));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields into the parent hash with the usual factor 31, which keeps it
        // consistent with equals.
        int result = super.hashCode();
        result = 31 * result + compilation;
        result = 31 * result + season;
        return result;
    }
}
