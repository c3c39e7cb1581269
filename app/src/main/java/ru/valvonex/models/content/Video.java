/*
 * Represents a playable video entry with watch progress, series numbering and download state. It
 * is filled from any IContent, from a saved OfflineFile (whose reference it keeps for the season
 * title), or created empty. Progress helpers derive a watch percentage, a resume position and a
 * new-episode flag from watch_time, finished, duration_minutes and a release date. The
 * watch-before deadline is parsed from its string and cached in best_watch_before_long. Equality
 * extends the parent's test with watch time, compilation and season.
 */
package ru.valvonex.models.content;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Calendar;

import ru.valvonex.models.OfflineFile;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.Checker;
import ru.valvonex.utils.DateUtils;

public class Video extends DownloadableContent {


    private static final String WATCH_TIME = "watch_time";

    private static final String SEASON = "season";

    private static final String COMPILATION = "compilation";

    private static final String EPISODE = "episode";

    private static final String COMPILATION_TITLE = "compilation_title";

    private static final String PURCHASED = "purchased";

    private static final String BEST_WATCH_BEFORE = "best_watch_before";

    private static final String CREDITS_BEGIN_TIME = "credits_begin_time";

    private static final String IS_VIRTUAL_SEASON = "is_virtual_season";

    private static final String SEASON_TITLE = "season_title";

    /**
     * Accepts a video only when its allow_download flag is set.
     */
    public static final Checker<Video> VIDEO_CAN_BE_DOWNLOADED_CHECKER = (v) -> v.allow_download;

    @Value(jsonKey = WATCH_TIME)
    public int watch_time;

    @Value(jsonKey = SEASON, uniqueField = true)
    public int season = -1;

    @Value(jsonKey = COMPILATION)
    public int compilation = -1;

    @Value(jsonKey = EPISODE, uniqueField = true)
    public int episode = -1;

    @Value(jsonKey = COMPILATION_TITLE)
    public String compilation_title = null;//Only in compilations

    @Value(jsonKey = PURCHASED)
    public boolean purchased;

    @Value
    public boolean finished;

    @Value
    public int seasonId = -1;

    @Value(jsonKey = BEST_WATCH_BEFORE)
    public String best_watch_before;

    /**
     * Cache for the parsed best_watch_before, filled by getWatchBefore; -1 means it has not been
     * parsed yet.
     */
    private long best_watch_before_long = -1;

    @Value(jsonKey = CREDITS_BEGIN_TIME)
    public int credits_begin_time;

    @Value(jsonKey = IS_VIRTUAL_SEASON)
    public boolean isVirtualSeason;

    @Value(jsonKey = SEASON_TITLE)
    public String season_title;

    /**
     * Set only by the OfflineFile constructor; getSeasonTitle reads its season title when one is
     * present.
     */
    public OfflineFile mOfflineFile;

    public Video(IContent iContent) {
        super();

        id = iContent.getId();

        title = iContent.getTitle();
        compilation_title = iContent.getCompilationTitle();
        kind = iContent.getKind();
        year = iContent.getYear();
        country = iContent.getCountry();
        restrict = iContent.getRestrict();

        // Genres and categories are copied, so later changes to the source arrays do not reach
        // this video; a null array stays null.
        final int[] genres = iContent.getGenres();
        this.genres = genres != null ? Arrays.copyOf(genres, genres.length) : null;

        final int[] categories = iContent.getCategories();
        this.categories = categories != null ? Arrays.copyOf(categories, categories.length) : null;

        poster_originals = new Image[]{new Image(iContent.getPosterUrl(null))};
        thumb_originals = new Image[]{new Image(iContent.getThumbUrl(null))};

        compilation = iContent.getCompilation();
        season = iContent.getSeason();
        episode = iContent.getEpisode();
        duration_minutes = iContent.getDurationMinutes();
        duration = iContent.getDurationString();
        content_paid_types = iContent.getContentPaidTypes();
        unavailable_on_current_subsite = iContent.isUnavailableOnCurrentSubsite();
        fake = iContent.isFake();
        preorderable = iContent.isPreorderable();
        watch_time = iContent.getWatchTime();
        productOptions = iContent.getProductOptions();

        allow_download = iContent.isAllowDownload();
        er_allow_download = iContent.isErAllowDownload();
        vr_allow_download = iContent.isVrAllowDownload();
        downloadableLocalizations = iContent.getDownloadableLocalizations();
        isVirtualSeason = iContent.isVirtualSeason();
        season_title = iContent.getSeasonTitle();
    }

    public Video(OfflineFile iContent) {
        super();

        // Each copy made from an offline file gets an index one above its source.
        copyIndex = iContent.copyIndex + 1;
        id = iContent.id;

        title = iContent.title;
        compilation_title = iContent.compilationTitle;
        restrict = iContent.restrict;
        year = iContent.year;
        kind = iContent.kind;
        country = iContent.country;

        genres = iContent.genres != null ? Arrays.copyOf(iContent.genres, iContent.genres.length) : null;
        categories = iContent.categories != null ? Arrays.copyOf(iContent.categories, iContent.categories.length) : null;

        // Poster and thumbnail paths are asserted non-null before each is wrapped in a one-element
        // image array.
        Assert.assertNotNull(iContent.posterOriginal);
        poster_originals = new Image[]{new Image(iContent.posterOriginal)};
        Assert.assertNotNull(iContent.thumbOriginal);
        thumb_originals = new Image[]{new Image(iContent.thumbOriginal)};

        compilation = iContent.compilation;
        season = iContent.season;
        episode = iContent.episode;
        duration_minutes = iContent.duration_minutes;
        duration = iContent.iviDuration;
        content_paid_types = iContent.content_paid_types;

        productOptions = iContent.productOptions;
        isVirtualSeason = iContent.isVirtualSeason;

        // Watch time, season title and the download flags are not set from the offline file and
        // keep their defaults, so watch_time stays 0.
        mOfflineFile = iContent;
    }

    public Video() {
        super();
    }

    @Override
    public int getWatchTime() {
        return watch_time;
    }

    @Override
    public int getCreditsBeginTime() {
        return credits_begin_time;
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
        return TextUtils.isEmpty(compilation_title) ? title : compilation_title;
    }

    @Override
    public boolean isVideoFromCompilation() {
        return isVideo() && compilation != -1;
    }

    @Override
    public int getSeasonId() {
        return seasonId;
    }

    @Override
    public void setWatchTime(int watchTime) {
        watch_time = watchTime;
    }

    @Override
    public boolean isVirtualSeason() {
        return isVirtualSeason;
    }

    @Override
    public String getSeasonTitle() {
        // The offline file's season title wins when it is non-empty; otherwise the mapped
        // season_title is returned.
        if (mOfflineFile != null && mOfflineFile.seasonExtraInfo != null && !TextUtils.isEmpty(mOfflineFile.seasonExtraInfo.title)) {
            return mOfflineFile.seasonExtraInfo.title;
        }
        return season_title;
    }

    public boolean isNewEpisode() {
        // A zero release date, any watch progress, or a compilation of -1 each rules the episode
        // out before the date check.
        long pseudoReleaseDate = getPseudoReleaseDate();
        // an unwatched compilation episode counts as new for 14 days after release
        return
                pseudoReleaseDate != 0 &&
                watch_time == 0 &&
                getCompilation() != -1 &&
                Calendar.getInstance().before(date2calendar(pseudoReleaseDate + 1209600000L));
    }

    /**
     * Converts epoch milliseconds to a Calendar in the default time zone so it can be compared
     * with the current time.
     */
    private static Calendar date2calendar(long date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return calendar;
    }

    @Override
    public boolean equals(Object o) {
        // Watch time is part of equality here, so the same episode at two different positions is
        // unequal. The cast assumes o is a Content once the parent accepts it.
        if (super.equals(o)) {
            final Content content = (Content) o;
            return ((content.getWatchTime() == watch_time)
                &&  (content.getCompilation() == compilation)
                &&  (content.getSeason() == season));
        } else  {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same three fields in the same order as equals, so equal videos hash alike.
        int result = super.hashCode();
        result = 31 * result + watch_time;
        result = 31 * result + compilation;
        result = 31 * result + season;
        return result;
    }

    @Override
    public int getWatchPercent() {
        int res = 0;
        // Finished gives 100. Otherwise watch_time in seconds is divided by the duration in
        // seconds using integer division: 1800 s of a 45-minute video gives 180000 / 2700 = 66. A
        // duration of 0 or less returns 0 and avoids dividing by zero.
        if (finished) {
            res = 100;
        } else if (duration_minutes > 0) {
            final int wt = watch_time;
            res = (wt * 100) / (duration_minutes * 60);
        }
        return res;
    }

    public int getContinueWatchTime() {
        // A finished video resumes from 0 instead of its stored watch time.
        return finished ? 0 : watch_time;
    }

    public long getWatchBefore() {
        // Parses only while nothing is cached, so an empty string is checked again on each call.
        // Any negative value is reported as 0.
        if (best_watch_before_long < 0) {
            if (!TextUtils.isEmpty(best_watch_before)) {
                best_watch_before_long = DateUtils.getTimestamp(DateUtils.parseShortIviDate(best_watch_before));
            }
        }
        return best_watch_before_long < 0 ? 0 : best_watch_before_long;
    }

    @Override
    public boolean isFading() {
        return super.isFading();
    }
}
