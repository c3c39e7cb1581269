/*
 * Represents one bought season of a compilation as Content, and nearly every getter forwards to
 * the wrapped compilation, so that field must be set before those getters run. Its own state is
 * the season number, plus the id and title fields from Content, which serve as the season id and
 * season title. The four download checks look up this season's extra info in the compilation's map
 * and use it when present, otherwise they fall back to the compilation. Equality and hash add the
 * season number to the inherited identity, so two seasons that differ in number are never equal.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.SeasonsExtraInfoMap;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.processor.Value;

public class PurchasedSeason extends Content {

    private static final String COMPILATION = "compilation";

    private static final String SEASON = "season";

    @Value(jsonKey = COMPILATION)
    public CompilationContent compilation;

    /**
     * Defaults to -1 when no season key is read. This number is the key for every extra-info
     * lookup below and for getLastEpisode.
     */
    @Value(uniqueField = true, jsonKey = SEASON)
    public int season = -1;

    @Override
    public int getSeason() {
        return season;
    }

    /**
     * Reports the compilation's id rather than this object's own id, which getSeasonId returns
     * instead.
     */
    @Override
    public int getId() {
        return compilation.getId();
    }

    @Override
    public int getYear() {
        return compilation.getYear();
    }

    @Override
    public String getTitle() {
        return compilation.getTitle();
    }

    @Override
    public String getContentTitle() {
        return compilation.getContentTitle();
    }

    @Override
    public String getThumbUrl(final String thumbScale) {
        return compilation.getThumbUrl(thumbScale);
    }

    @Override
    public String getPosterUrl(final String posterScale) {
        return compilation.getPosterUrl(posterScale);
    }

    /**
     * Even image selection is delegated, so thumbnail and poster URLs come entirely from the
     * compilation's data.
     */
    @Override
    protected String getImageUrl(Image[] images, String scale) {
        return compilation.getImageUrl(images, scale);
    }

    @Override
    public int getRestrict() {
        return compilation.getRestrict();
    }

    @Override
    public String getRestrictText() {
        return compilation.getRestrictText();
    }

    @Override
    public int getCountry() {
        return compilation.getCountry();
    }

    @Override
    public int[] getGenres() {
        return compilation.getGenres();
    }

    @Override
    public int[] getCategories() {
        return compilation.getCategories();
    }

    @Override
    public ContentPaidType[] getContentPaidTypes() {
        return compilation.getContentPaidTypes();
    }

    @Override
    public boolean isUnavailableOnCurrentSubsite() {
        return compilation.isUnavailableOnCurrentSubsite();
    }

    @Override
    public boolean isFake() {
        return compilation.isFake();
    }

    @Override
    public boolean isPreorderable() {
        return compilation.isPreorderable();
    }

    @Override
    public int getKind() {
        return compilation.getKind();
    }

    /**
     * Returns the compilation id, the same value that getId returns.
     */
    @Override
    public int getCompilation() {
        return compilation.getId();
    }

    /**
     * The season's own id lives in the field inherited from Content, because getId is taken over
     * by the compilation id.
     */
    @Override
    public int getSeasonId() {
        return id;
    }

    @Override
    public boolean isVideo() {
        return compilation.isVideo();
    }

    @Override
    public boolean isCompilation() {
        return compilation.isCompilation();
    }

    @Override
    public boolean isAvailable() {
        return compilation.isAvailable();
    }

    @Override
    public String[] getAvailableInCountries() {
        return compilation.getAvailableInCountries();
    }

    @Override
    public String[] getSubsitesAvailability() {
        return compilation.getSubsitesAvailability();
    }

    @Override
    public boolean hasAvod() {
        return compilation.hasAvod();
    }

    @Override
    public boolean hasEst() {
        return compilation.hasEst();
    }

    @Override
    public boolean hasTvod() {
        return compilation.hasTvod();
    }

    @Override
    public boolean hasSvod() {
        return compilation.hasSvod();
    }

    @Override
    public boolean hasFree() {
        return compilation.hasFree();
    }

    @Override
    public boolean hasPaid() {
        return compilation.hasPaid();
    }

    @Override
    public boolean hasBlockbuster() {
        return compilation.hasBlockbuster();
    }

    @Override
    public boolean isCartoon() {
        return compilation.isCartoon();
    }

    @Override
    public boolean isSerial() {
        return compilation.isSerial();
    }

    @Override
    public boolean isMovie() {
        return compilation.isMovie();
    }

    @Override
    public int[] getYears() {
        return compilation.getYears();
    }

    /**
     * Season-specific data wins over the compilation's flag: with a map and an entry for this
     * season, the entry's allow_download is returned. A missing map or a missing entry falls back
     * to the compilation.
     */
    @Override
    public boolean isAllowDownload() {
        SeasonsExtraInfoMap map = getSeasonsExtraInfoMap();
        if (map != null) {
            SeasonExtraInfo extraInfo = map.getSeasonExtraInfo(season);
            if (extraInfo == null) {
                return compilation.isAllowDownload();
            } else {
                return extraInfo.allow_download;
            }
        } else {
            return compilation.isAllowDownload();
        }
    }

    /**
     * Follows the same lookup order as isAllowDownload, but reads er_allow_download from the
     * season entry.
     */
    @Override
    public boolean isErAllowDownload() {
        SeasonsExtraInfoMap map = getSeasonsExtraInfoMap();
        if (map != null) {
            SeasonExtraInfo extraInfo = map.getSeasonExtraInfo(season);
            if (extraInfo == null) {
                return compilation.isErAllowDownload();
            } else {
                return extraInfo.er_allow_download;
            }
        } else {
            return compilation.isErAllowDownload();
        }
    }

    /**
     * Follows the same lookup order as isAllowDownload, but reads vr_allow_download from the
     * season entry.
     */
    @Override
    public boolean isVrAllowDownload() {
        SeasonsExtraInfoMap map = getSeasonsExtraInfoMap();
        if (map != null) {
            SeasonExtraInfo extraInfo = map.getSeasonExtraInfo(season);
            if (extraInfo == null) {
                return compilation.isVrAllowDownload();
            } else {
                return extraInfo.vr_allow_download;
            }
        } else {
            return compilation.isVrAllowDownload();
        }
    }

    /**
     * Uses the entry's derived isEnableDownload rather than a single stored field, so the fake,
     * purchase and download flags of the season all count.
     */
    @Override
    public boolean isEnableDownload() {
        SeasonsExtraInfoMap map = getSeasonsExtraInfoMap();
        if (map != null) {
            SeasonExtraInfo extraInfo = map.getSeasonExtraInfo(season);
            if (extraInfo == null) {
                return compilation.isEnableDownload();
            } else {
                return extraInfo.isEnableDownload();
            }
        } else {
            return compilation.isEnableDownload();
        }
    }

    @Override
    public SeasonsExtraInfoMap getSeasonsExtraInfoMap() {
        return compilation.getSeasonsExtraInfoMap();
    }

    @Override
    public SeasonsContentTotal getSeasonsContentTotal() {
        return compilation.getSeasonsContentTotal();
    }

    @Override
    public String getDescription() {
        return compilation.getDescription();
    }

    @Override
    public String getSynopsis() {
        return compilation.getSynopsis();
    }

    @Override
    public float getIviRating() {
        return compilation.getIviRating();
    }

    @Override
    public float getImdbRating() {
        return compilation.getImdbRating();
    }

    @Override
    public float getKpRating() {
        return compilation.getKpRating();
    }

    @Override
    public int[] getSeasons() {
        return compilation.getSeasons();
    }

    @Override
    public boolean isDrmOnly() {
        return compilation.isDrmOnly();
    }

    @Override
    public int[] getEpisodes() {
        return compilation.getEpisodes();
    }

    @Override
    public int getLastEpisode(int season) {
        return compilation.getLastEpisode(this.season);
    }

    @Override
    public int getLastSeason() {
        return compilation.getLastSeason();
    }

    @Override
    public boolean hasSeasons() {
        return compilation.hasSeasons();
    }

    @Override
    public int getSeasonsCount() {
        return compilation.getSeasonsCount();
    }

    @Override
    public boolean hasTrailer() {
        return compilation.hasTrailer();
    }

    @Override
    public AdditionalDataInfo getTrailer() {
        return compilation.getTrailer();
    }

    @Override
    public AdditionalDataInfo getTrailer(int subsite) {
        return compilation.getTrailer(subsite);
    }

    @Override
    public boolean hasAwards() {
        return compilation.hasAwards();
    }

    @Override
    public boolean hasReviews() {
        return compilation.hasReviews();
    }

    @Override
    public boolean hasCreators() {
        return compilation.hasCreators();
    }

    @Override
    public AdditionalDataInfo[] getAdditionalDataInfo() {
        return compilation.getAdditionalDataInfo();
    }

    @Override
    public AdditionalDataInfo[] getTrailers() {
        return compilation.getTrailers();
    }

    @Override
    public ProductOptions getProductOptions() {
        return compilation.getProductOptions();
    }

    /**
     * Writes into the shared compilation object, so getProductOptions here, and anything else
     * holding that compilation, sees the new options.
     */
    @Override
    public void setProductOptions(ProductOptions options) {
        compilation.setProductOptions(options);
    }

    /**
     * Returns the title field from Content, whereas getTitle returns the compilation's title.
     */
    @Override
    public String getSeasonTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        // Adds the season number to the inherited comparison. Because && short-circuits, the cast
        // to Content runs only after super.equals has returned true.
        return super.equals(o) && ((Content) o).getSeason() == season;
    }

    @Override
    public int hashCode() {
        // Combines the inherited hash with the season in the usual 31 * h + x form, e.g. base hash
        // 7 and season 2 give 219, so objects equal under equals share a hash.
        return 31 * super.hashCode() + season;
    }
}
