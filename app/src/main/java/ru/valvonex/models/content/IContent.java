/*
 * Defines the contract for a content item across the app. It covers titles and ids, the kind
 * checks, trailers and images, format flags in single and "All" variants, seasons and episodes,
 * pricing and purchases, download rules, ratings and watch progress. Most members only read
 * values. A few setters change local state: queue flag, watch time, lightweight download flag,
 * downloadable localizations, product options and duration. GrootContent reads its snapshot
 * through getKind, getId, getCompilation, getSeasonId and getContentPaidTypes.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.SeasonsExtraInfoMap;
import ru.valvonex.models.billing.IPurchaseItem;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.files.Localization;

public interface IContent {

    /**
     * The shared "not set" value (-1). GrootContent uses it as the starting id, compilation id and
     * season id.
     */
    int UNDEFINED = -1;

    String getTitle();

    String getContentTitle();

    String getSeasonTitle();

    String getCompilationTitle();

    int getSeason();

    int getEpisode();

    int getId();

    int getContentId();

    int getKind();

    int getCompilation();

    int getSeasonId();

    ContentPaidType[] getContentPaidTypes();

    boolean isVideo();

    boolean isVideoFromCompilation();

    boolean isCompilation();

    boolean isCollection();

    boolean isSerial();

    boolean isMovie();

    boolean isPerson();

    boolean isVirtualSeason();

    boolean isCartoon();

    AdditionalDataInfo getTrailer();

    /**
     * Takes a quality argument alongside the no-argument getTrailer and the full getTrailers
     * array.
     */
    AdditionalDataInfo getTrailer(int quality);

    AdditionalDataInfo[] getTrailers();

    boolean hasTrailer();

    String getReleaseDate();

    ReleaseInfo getReleaseInfo();

    String getSynopsis();

    String getDescription();

    Rating getRating();

    String getRestrictText();

    String getDurationString();

    int getDurationMinutes();

    int getRestrict();

    int[] getGenres();

    int[] getCategories();

    /**
     * Image getters take the quality (and, for promo images, a format) as strings and return a URL
     * string.
     */
    String getPosterUrl(String quality);

    String getThumbUrl(String quality);

    String getPromoPosterUrl(String quality);

    String getPromoImageUrl(String format, String quality);

    boolean isAvailable();

    IviPurchase getPurchase();

    boolean isEnableDownload();

    /**
     * @return true - покупка контента предполагает повторную покупку
     * false - покупка контента в единственном экземпляре
     */
    boolean isPreorderable();

    boolean isLightAllowedDownload();

    /**
     * Setter paired with isLightAllowedDownload, so this download permission can change after
     * loading.
     */
    void setLightAllowedDownload(boolean lightAllowedDownload);

    boolean isAllowDownload();

    boolean isVrAllowDownload();

    Localization[] getDownloadableLocalizations();

    /**
     * Replaces the downloadable localization list, which getDownloadableLocalizations then
     * returns.
     */
    void setDownloadableLocalizations(Localization[] downloadableLocalizations);

    boolean isFading();

    /**
     * Queue state is mutable, and isInQueue reports what was set last.
     */
    void setIsInQueue(boolean inQueue);

    boolean isInQueue();

    boolean hasAwards();

    boolean hasCreators();

    String[] getAvailableInCountries();

    boolean isFullHDAvailable();

    boolean isHDAvailable();

    boolean isHDRAvailable();

    boolean is3DAvailable();

    boolean isHdr10plusAvailable();

    boolean isUHDAvailable();

    boolean isM51Available();

    boolean isDVAvailable();

    /**
     * The "All" variants are separate members from the single-format flags above, and an
     * implementation may return different values for them.
     */
    boolean isFullHDAvailableAll();

    boolean isHDAvailableAll();

    boolean isHDRAvailableAll();

    boolean is3DAvailableAll();

    boolean isHdr10plusAvailableAll();

    boolean isUHDAvailableAll();

    boolean isHDRPlusAvailable();

    boolean isHDRPlusAvailableAll();

    boolean isDVAvailableAll();

    int getYear();

    int[] getYears();

    boolean hasSeasons();

    int getSeasonsCount();

    int getSeasonsCountWithoutFake();

    int[] getSeasons();

    int[] getEpisodes();

    /**
     * Takes the season to ask about. The implementation in FilmSerialCardContent returns -1 when
     * it has neither season totals nor episodes.
     */
    int getLastEpisode(int season);

    int getLastSeason();

    String[] getSubtitles();

    String[] getLocalizations();

    String getLocalizationLangTitle();

    SeasonsExtraInfoMap getSeasonsExtraInfoMap();

    SeasonsContentTotal getSeasonsContentTotal();

    int getCountry();

    Branding getBranding();

    Background getBackground();

    int getWatchTime();

    /**
     * Watch time is writable, so getWatchTime can differ from the value originally loaded.
     */
    void setWatchTime(int watchTime);

    int getIntroductionVideoId();

    int getWatchPercent();

    boolean hasEst();

    boolean hasAvod();

    boolean hasTvod();

    boolean hasSvod();

    boolean hasFree();

    /**
     * These paid-type queries sit next to hasMultiplePaidTypes, which the comment below defines in
     * terms of more than one purchase category.
     */
    boolean hasPaid();

    /**
     * @return true - если есть возможность приобрести покупку в более, чем 1 категории
     */
    boolean hasMultiplePaidTypes();

    boolean isUnavailableOnCurrentSubsite();

    boolean isFree();

    boolean hasUpcomingEpisodes();

    AdditionalDataInfo[] getAdditionalDataInfo();

    /**
     * @return true - видео содержит DRM защиту и показ только на SVOD
     */
    boolean isDrmOnly();

    /**
     * @return скидка на контет, действует только для avod/tvod
     */
    int getDiscountSeconds();

    IPurchaseItem getProduct();

    /**
     * if SVOD and has discount, will return discount priced purchase item instead of regular
     *
     * @return purchase item with actual price
     */
    IPurchaseItem getProduct(ContentPaidType paidType);

    /**
     * @return purchase item meta data, null if absent
     */
    ProductOptions getProductOptions();

    /**
     * Setter for the options that getProductOptions returns, which may be null.
     */
    void setProductOptions(ProductOptions productOptions);

    /**
     * @return nullable optional additional information for content
     */
    ExtraProperties getExtraProperties();

    boolean isTvodDownloadRuleAllow();

    boolean isEstDownloadRuleAllow();

    /**
     * Unlike the TVOD and EST checks, this rule depends on whether the content has already been
     * purchased.
     */
    boolean isAvodSvodDownloadRuleAllow(boolean isPurchased);

    /**
     * @return true - content is with sort order - from last to first
     */
    boolean isReverseSortOrder();

    long getPseudoReleaseDate();

    boolean isFake();

    boolean isPurchased();

    boolean isPurchasedFake();

    boolean isAvailableFake();

    int getCreditsBeginTime();

    boolean isErAllowDownload();

    float getImdbRating();

    String getEpisodeSortOrder();

    float getIviRating();

    boolean hasReviews();

    boolean isOnlyForESTEnableDownload();

    /**
     * Duration in minutes is writable, so getDurationMinutes and getDurationString may reflect a
     * value set after loading.
     */
    void setDurationMinutes(int durationMinutesValue);

    String getHru();

    String[] getSubsitesAvailability();

    boolean hasBlockbuster();

    float getKpRating();
}
