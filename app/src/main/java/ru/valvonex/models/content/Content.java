/*
 * Content holds one catalogue item read from JSON, where each @Value field names the JSON key it
 * is bound to, and it implements IContent over those fields. Instances come from that binding,
 * from the newMovie, newCompilation and newCollection factories (which set only id and kind), or
 * from initBaseContentFields, which copies a subset of fields from another IContent. Availability,
 * trailers, ratings and discounts are worked out from the fields on each call, except the pseudo
 * release date, which is parsed once and then cached. Many season, episode, download and purchase
 * methods return fixed neutral values here, and getProductOptions returns null, so the
 * purchase-based results come out null, false or 0.
 */
package ru.valvonex.models.content;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import ru.valvonex.models.BaseValue;
import ru.valvonex.models.SeasonsExtraInfoMap;
import ru.valvonex.models.billing.IPurchaseItem;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.billing.PurchaseOption;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.promo.PromoImage;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.DateUtils;

public class Content extends BaseValue implements IContent, Comparable<Content> {
    private static final String IMDB_RATING = "imdb_rating";

    /**
     * 21 days gives DURATION_TO_EXPIRE_DISCOUNT_SECONDS = 21 * 86400 = 1,814,400 seconds, the
     * largest remaining time getDiscountSeconds reports before it returns 0.
     */
    private static final int DAYS_TO_SHOW_DISCOUNT = 21;
    public static final int DURATION_TO_EXPIRE_DISCOUNT_SECONDS = DAYS_TO_SHOW_DISCOUNT * 24 * 60 * 60; //3 недели

    /**
     * getEpisodeSortOrder returns one of these codes, and isReverseSortOrder compares it against
     * SORT_ORDER_RE.
     */
    public static final String SORT_ORDER_RE = "re"; // обратный
    public static final String SORT_ORDER_ST = "st"; // прямой

    /**
     * Values of the kind field: isVideo, isCompilation, isPerson and isCollection each test kind
     * against one of them, and the default kind of -1 matches none.
     */
    public static final int KIND_MOVIE = 1;
    public static final int KIND_COMPILATION = 2;
    public static final int KIND_PERSON = 3;
    public static final int KIND_COLLECTION = 4;

    private static final String ID = "id";
    public static final String KIND = "kind";
    private static final String YEAR = "year";
    private static final String TITLE = "title";
    private static final String CATEGORIES = "categories";
    private static final String GENRES = "genres";
    private static final String FAKE = "fake";
    private static final String PREORDERABLE = "preorderable";
    private static final String POSTER_ORIGINALS = "poster_originals";
    private static final String PROMO_IMAGES = "promo_images";
    private static final String THUMB_ORIGINALS = "thumb_originals";
    private static final String RESTRICT = "restrict";
    private static final String COUNTRY = "country";
    private static final String ADDITIONAL_DATA = "additional_data";
    private static final String HAS_AWARDS = "has_awards";
    private static final String HAS_CREATORS = "has_creators";
    private static final String HAS_REVIEWS = "has_reviews";
    private static final String AVAILABLE_IN_COUNTRIES = "available_in_countries";
    private static final String SUBSITES_AVAILABILITY = "subsites_availability";
    private static final String USED_TO_BE_PAID = "used_to_be_paid";
    private static final String CONTENT_PAID_TYPES = "content_paid_types";
    private static final String IVI_PSEUDO_RELEASE_DATE = "ivi_pseudo_release_date";
    private static final String HRU = "hru";
    private static final String UNAVAILABLE_ON_CURRENT_SUBSITE = "unavailable_on_current_subsite";
    private static final String TECH_HD_AVAILABLE = "hd_available";
    private static final String TECH_FULL_HD_AVAILABLE = "fullhd_available";
    private static final String TECH_3D_AVAILABLE = "3d_available";
    private static final String TECH_UHD_AVAILABLE = "uhd_available";
    private static final String TECH_HDR_AVAILABLE = "hdr10_available";
    private static final String TECH_HDR_PLUS_AVAILABLE = "hdr10plus_available";
    private static final String TECH_DV_AVAILABLE = "dv_available";

    private static final String TECH_HDR10PLUS_AVAILABLE = "hdr10plus_available";

    private static final String TECH_5_1_AVAILABLE = "has_5_1";

    private static final String TECH_HD_AVAILABLE_ALL = "hd_available_all";
    private static final String TECH_FULL_HD_AVAILABLE_ALL = "fullhd_available_all";
    private static final String TECH_3D_AVAILABLE_ALL = "3d_available_all";
    private static final String TECH_UHD_AVAILABLE_ALL = "uhd_available_all";
    private static final String TECH_HDR_AVAILABLE_ALL = "hdr10_available_all";
    private static final String TECH_HDR_PLUS_AVAILABLE_ALL = "hdr10plus_available_all";
    private static final String TECH_DV_AVAILABLE_ALL = "dv_available_all";
    private static final String TECH_HDR10PLUS_AVAILABLE_ALL = "hdr10plus_available_all";

    private static final String IVI_RATING_10 = "ivi_rating_10";
    private static final String KP_RATING = "kp_rating";
    private static final String SYNOPSIS = "synopsis";
    private static final String DESCRIPTION = "description";
    private static final String EXTRA_PROPERTIES = "extra_properties";
    private static final String IVI_RELEASE_DATE = "ivi_release_date";
    private static final String IVI_RELEASE_INFO = "ivi_release_info";
    private static final String RATING = "rating";

    @Value(jsonKey = ID, uniqueField = true)
    public int id;

    @Value(jsonKey = KIND, uniqueField = true)
    public int kind = -1;

    @Value(jsonKey = YEAR)
    public int year = 0;

    @Value(jsonKey = TITLE, uniqueField = true)
    public String title;

    @Value(jsonKey = CATEGORIES)
    public int[] categories;

    @Value(jsonKey = GENRES)
    public int[] genres;

    /**
     * The paid-type checks such as hasAvod and hasEst hand this array to ContentPaidType, so they
     * depend on it alone and not on product options.
     */
    @Value(fieldIsEnum = true, jsonKey = CONTENT_PAID_TYPES)
    public ContentPaidType[] content_paid_types;

    @Value(jsonKey = FAKE)
    public boolean fake = false;

    @Value(jsonKey = PREORDERABLE)
    public boolean preorderable = false;

    /**
     * Only the first element of poster_originals and thumb_originals is ever read, by getImageUrl,
     * and initBaseContentFields stores a one-element array.
     */
    @Value(jsonKey = POSTER_ORIGINALS)
    public Image[] poster_originals = null;

    /**
     * Searched by both getPromoImageUrl forms: by substring of type plus size, or by exact match
     * on "MobilePromo-" plus a format.
     */
    @Value(jsonKey = PROMO_IMAGES)
    public PromoImage[] promo_images = null;

    @Value(jsonKey = THUMB_ORIGINALS)
    public Image[] thumb_originals = null;

    /**
     * Age limit shown with a trailing plus by getRestrictText and createRestrictText; for example,
     * 12 gives "12+".
     */
    @Value(jsonKey = RESTRICT)
    public int restrict = 0;

    @Value(jsonKey = COUNTRY)
    public int country = -1;

    /**
     * Scanned by getTrailer, getTrailers and getIntroductionVideoId, and also part of equals and
     * hashCode, so replacing it changes how the object matches in hash collections.
     */
    @Value(jsonKey = ADDITIONAL_DATA)
    public AdditionalDataInfo[] additional_data;

    @Value(jsonKey = HAS_AWARDS)
    public boolean has_awards;

    @Value(jsonKey = HAS_CREATORS)
    public boolean has_creators;

    @Value(jsonKey = HAS_REVIEWS)
    public boolean has_reviews;

    @Value(jsonKey = HRU, uniqueField = true)
    public String hru;

    /**
     * One of the three flags that isAvailable requires to be false.
     */
    @Value(jsonKey = UNAVAILABLE_ON_CURRENT_SUBSITE)
    public boolean unavailable_on_current_subsite;

    @Value(jsonKey = AVAILABLE_IN_COUNTRIES)
    public String[] available_in_countries;

    @Value(jsonKey = SUBSITES_AVAILABILITY)
    public String[] subsites_availability;

    /**
     * Read only by isAvailableFake; initBaseContentFields does not copy it.
     */
    @Value(jsonKey = USED_TO_BE_PAID)
    public boolean used_to_be_paid;

    /**
     * Raw short date text, parsed on demand by getPseudoReleaseDate, which caches the result in
     * ivi_pseudo_release_date_long.
     */
    @Value(jsonKey = IVI_PSEUDO_RELEASE_DATE)
    public String ivi_pseudo_release_date;

    /**
     * Each tech flag is returned unchanged by its matching is...Available getter.
     * initBaseContentFields copies none of them, so a new object filled that way keeps them false.
     */
    @Value(jsonKey = TECH_HD_AVAILABLE)
    public boolean tech_hd_available;

    @Value(jsonKey = TECH_FULL_HD_AVAILABLE)
    public boolean tech_full_hd_available;

    @Value(jsonKey = TECH_3D_AVAILABLE)
    public boolean tech_3d_available;

    @Value(jsonKey = TECH_UHD_AVAILABLE)
    public boolean tech_uhd_available;

    @Value(jsonKey = TECH_HDR_AVAILABLE)
    public boolean tech_hdr_available;

    @Value(jsonKey = TECH_HDR_PLUS_AVAILABLE)
    public boolean tech_hdr_plus_available;

    @Value(jsonKey = TECH_HDR10PLUS_AVAILABLE)
    public boolean tech_hdr10plus_available;

    @Value(jsonKey = TECH_5_1_AVAILABLE)
    public boolean tech_5_1_available;

    @Value(jsonKey = TECH_DV_AVAILABLE)
    public boolean tech_dv_available;

    /**
     * The _all flags have their own keys and getters; no method in this class combines them with
     * the flags above.
     */
    @Value(jsonKey = TECH_HD_AVAILABLE_ALL)
    public boolean tech_hd_available_all;

    @Value(jsonKey = TECH_FULL_HD_AVAILABLE_ALL)
    public boolean tech_full_hd_available_all;

    @Value(jsonKey = TECH_3D_AVAILABLE_ALL)
    public boolean tech_3d_available_all;

    @Value(jsonKey = TECH_UHD_AVAILABLE_ALL)
    public boolean tech_uhd_available_all;

    @Value(jsonKey = TECH_HDR_AVAILABLE_ALL)
    public boolean tech_hdr_available_all;

    @Value(jsonKey = TECH_HDR_PLUS_AVAILABLE_ALL)
    public boolean tech_hdr_plus_available_all;

    @Value(jsonKey = TECH_DV_AVAILABLE_ALL)
    public boolean tech_dv_available_all;

    @Value(jsonKey = TECH_HDR10PLUS_AVAILABLE_ALL)
    public boolean tech_hdr10plus_available_all;

    /**
     * Fallback for getIviRating, used only when rating.ready.main is missing or not above 0.
     */
    @Value(jsonKey = IVI_RATING_10)
    public float ivi_rating_10 = 0;

    @Value(jsonKey = KP_RATING)
    public float kp_rating = 0;

    @Value(jsonKey = IMDB_RATING)
    public float imdb_rating = 0;

    @Value(jsonKey = SYNOPSIS)
    public String synopsis;

    @Value(jsonKey = DESCRIPTION)
    public String description;

    @Value(jsonKey = EXTRA_PROPERTIES)
    public ExtraProperties extra_properties;

    @Value(jsonKey = IVI_RELEASE_DATE)
    public String ivi_release_date;

    @Value(jsonKey = IVI_RELEASE_INFO)
    public ReleaseInfo ivi_release_info;

    @Value(jsonKey = RATING)
    public Rating rating;

    private long ivi_pseudo_release_date_long = -1;

    /**
     * Placeholder holding only an id and KIND_COLLECTION, with every other field at its default.
     * For example, getPosterUrl returns null, and isAvailable returns true because none of its
     * three flags is set.
     */
    public static Content newCollection(int collectionId) {
        Content content = new Content();
        content.id = collectionId;
        content.kind = KIND_COLLECTION;
        return content;
    }

    public static Content newCompilation(int compilationId) {
        Content content = new Content();
        content.id = compilationId;
        content.kind = KIND_COMPILATION;
        return content;
    }

    public static Content newMovie(int movieId) {
        Content content = new Content();
        content.id = movieId;
        content.kind = KIND_MOVIE;
        return content;
    }

    /**
     * Static form of getRestrictText for a bare number: 18 becomes "18+", and 0 becomes "0+"
     * because no value is filtered out.
     */
    public static String createRestrictText(int restrict) {
        return restrict + "+";
    }

    /**
     * Overwrites this object's shared fields with those of another IContent. Poster and thumb are
     * fetched with a null format, so the plain path is stored, and each is wrapped in a new
     * one-element Image array. ivi_rating_10 receives the source's getIviRating, which may already
     * be its rating.ready.main. The tech flags, promo images, release date and info, pseudo
     * release date and used_to_be_paid are left as they were.
     */
    public void initBaseContentFields(IContent iContent) {
        id = iContent.getId();
        kind = iContent.getKind();
        year = iContent.getYear();
        title = iContent.getTitle();
        content_paid_types = iContent.getContentPaidTypes();
        categories = iContent.getCategories();
        genres = iContent.getGenres();
        unavailable_on_current_subsite = iContent.isUnavailableOnCurrentSubsite();
        fake = iContent.isFake();
        preorderable = iContent.isPreorderable();

        final Image posterImage = new Image(iContent.getPosterUrl(null));
        poster_originals = new Image[]{posterImage};

        final Image posterThumb = new Image(iContent.getThumbUrl(null));
        thumb_originals = new Image[]{posterThumb};

        restrict = iContent.getRestrict();
        country = iContent.getCountry();
        additional_data = iContent.getAdditionalDataInfo();
        hru = iContent.getHru();

        has_awards = iContent.hasAwards();
        has_creators = iContent.hasCreators();
        has_reviews = iContent.hasReviews();
        available_in_countries = iContent.getAvailableInCountries();
        subsites_availability = iContent.getSubsitesAvailability();

        synopsis = iContent.getSynopsis();
        description = iContent.getDescription();
        ivi_rating_10 = iContent.getIviRating();
        kp_rating = iContent.getKpRating();
        imdb_rating = iContent.getImdbRating();
        rating = iContent.getRating();
        extra_properties = iContent.getExtraProperties();
    }

    /**
     * Linear scan of categories: an empty array or no match gives false, and repeated entries make
     * no difference.
     */
    private boolean hasCategory(int category) {
        if (!ArrayUtils.isEmpty(categories)) {
            for (int cntCategory : categories) {
                if (cntCategory == category) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getYear() {
        return year;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContentTitle() {
        return getTitle();
    }

    @Override
    public String getThumbUrl(String format) {
        return getImageUrl(thumb_originals, format);
    }

    @Override
    public String getPosterUrl(String format) {
        return getImageUrl(poster_originals, format);
    }

    @Override
    public String getPromoPosterUrl(String fmt) {
        return getPromoImageUrl(promo_images, fmt);
    }

    /**
     * Returns the url of the first promo image whose contentFormat contains type and size joined
     * with no separator; type "A" with size "B" matches a format "xABy". A null type or size, or
     * no match, gives null.
     */
    @Override
    public String getPromoImageUrl(String type, String size) {
        if (!ArrayUtils.isEmpty(promo_images) && type != null && size != null) {
            for (PromoImage promoImage : promo_images) {
                if (promoImage != null && promoImage.contentFormat != null && promoImage.contentFormat.contains(type + size)) {
                    return promoImage.url;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at images[0]. It returns null when the array is empty, that entry is null or its
     * path is empty; otherwise it returns the path with format appended verbatim when non-null, so
     * path "p" and format "/f" give "p/f".
     */
    protected String getImageUrl(Image[] images, String format) {
        return !ArrayUtils.isEmpty(images) && images[0] != null && !TextUtils.isEmpty(images[0].path)
                ? (format != null ? images[0].path + format : images[0].path) : null;
    }

    /**
     * Unlike the instance overload, this needs an exact match: contentFormat must equal
     * "MobilePromo-" followed by fmt, so fmt "X" matches only "MobilePromo-X".
     */
    protected static String getPromoImageUrl(PromoImage[] images, String fmt) {
        if (!ArrayUtils.isEmpty(images) && fmt != null) {
            for (PromoImage promoImage : images) {
                if (promoImage != null && ("MobilePromo-" + fmt).equals(promoImage.contentFormat)) {
                    return promoImage.url;
                }
            }
        }
        return null;
    }

    @Override
    public int getRestrict() {
        return restrict;
    }

    @Override
    public String getRestrictText() {
        return restrict + "+";
    }

    @Override
    public int getCountry() {
        return country;
    }

    @Override
    public int[] getGenres() {
        return genres;
    }

    @Override
    public int[] getCategories() {
        return categories;
    }

    @Override
    public ContentPaidType[] getContentPaidTypes() {
        return content_paid_types;
    }

    @Override
    public boolean isUnavailableOnCurrentSubsite() {
        return unavailable_on_current_subsite;
    }

    @Override
    public boolean isFake() {
        return fake;
    }

    @Override
    public boolean isPreorderable() {
        return preorderable;
    }

    @Override
    public String getHru() {
        return hru;
    }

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
    public boolean isHDRPlusAvailable() {
        return tech_hdr_plus_available;
    }

    @Override
    public boolean isM51Available() {
        return tech_5_1_available;
    }

    @Override
    public boolean isDVAvailable() {
        return tech_dv_available;
    }

    @Override
    public boolean isHdr10plusAvailable() {
        return tech_hdr10plus_available;
    }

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
    public boolean isHDRPlusAvailableAll() {
        return tech_hdr_plus_available_all;
    }

    @Override
    public boolean isDVAvailableAll() {
        return tech_dv_available_all;
    }

    @Override
    public boolean isHdr10plusAvailableAll() {
        return tech_hdr10plus_available_all;
    }

    @Override
    public int getKind() {
        return kind;
    }

    /**
     * Tests kind, while isMovie further down tests the categories array, so the two answers come
     * from different fields.
     */
    @Override
    public boolean isVideo() {
        return kind == KIND_MOVIE;
    }

    @Override
    public boolean isCompilation() {
        return kind == KIND_COMPILATION;
    }

    @Override
    public boolean isPerson() {
        return kind == KIND_PERSON;
    }

    @Override
    public boolean isCollection() {
        return kind == KIND_COLLECTION;
    }

    /**
     * Requires all three flags to be false; an item that is fake, preorderable or unavailable on
     * the current subsite counts as unavailable.
     */
    @Override
    public boolean isAvailable() {
        return !unavailable_on_current_subsite && !fake && !preorderable;
    }

    @Override
    public String[] getAvailableInCountries() {
        return available_in_countries;
    }

    @Override
    public String[] getSubsitesAvailability() {
        return subsites_availability;
    }

    /**
     * Example: fake true, used_to_be_paid true and preorderable false give true here, while
     * isAvailable for the same item gives false.
     */
    @Override
    public boolean isAvailableFake() {
        return !preorderable && fake && used_to_be_paid;
    }

    /**
     * Also requires product options that report an EST or TVOD purchase; since getProductOptions
     * as declared here returns null, this yields false in this class.
     */
    @Override
    public boolean isPurchasedFake() {
        final ProductOptions po = getProductOptions();
        final boolean isDataForPurchase = po != null && po.hasEstOrTvodPurchase();
        return isAvailableFake() && isDataForPurchase;
    }

    /**
     * The paid-type checks below read only content_paid_types, so they keep working on factory
     * placeholders where the array is null, as far as ContentPaidType allows.
     */
    @Override
    public boolean hasAvod() {
        return ContentPaidType.hasAvod(content_paid_types);
    }

    @Override
    public boolean hasEst() {
        return ContentPaidType.hasEst(content_paid_types);
    }

    @Override
    public boolean hasTvod() {
        return ContentPaidType.hasTvod(content_paid_types);
    }

    @Override
    public boolean hasSvod() {
        return ContentPaidType.hasSvod(content_paid_types);
    }

    @Override
    public boolean hasFree() {
        return ContentPaidType.hasFree(content_paid_types);
    }

    @Override
    public boolean hasPaid() {
        return ContentPaidType.hasPaid(content_paid_types);
    }

    @Override
    public boolean hasBlockbuster() {
        return ContentPaidType.hasBlockbuster(content_paid_types);
    }

    /**
     * Depends on product options, unlike the array-based checks above, so it is false while
     * getProductOptions returns null.
     */
    @Override
    public boolean hasMultiplePaidTypes() {
        final ProductOptions po = getProductOptions();
        return po != null && po.hasMultiplePaidTypes();
    }

    /**
     * isCartoon, isSerial and isMovie each look for one fixed category id (17, 15 and 14) through
     * hasCategory.
     */
    @Override
    public boolean isCartoon() {
        return hasCategory(17);
    }

    @Override
    public boolean isSerial() {
        return hasCategory(15);
    }

    @Override
    public boolean isMovie() {
        return hasCategory(14);
    }

    @Override
    public int[] getYears() {
        return ArrayUtils.EMPTY_INT_ARRAY;
    }

    /**
     * Uses the compilation id for an episode-like item; here isVideoFromCompilation is false, so
     * it returns getId.
     */
    @Override
    public int getContentId() {
        return isVideoFromCompilation() ? getCompilation() : getId();
    }

    @Override
    public boolean hasAwards() {
        return has_awards;
    }

    @Override
    public boolean hasCreators() {
        return has_creators;
    }

    @Override
    public boolean hasReviews() {
        return has_reviews;
    }

    @Override
    public String getDescription() {
        return description;
    }


    @Override
    public float getImdbRating() {
        return imdb_rating;
    }

    /**
     * Prefers rating.ready.main when it is present and above 0; for example, ready.main 7.5 wins
     * over ivi_rating_10 8.0, while ready.main 0 falls back to 8.0.
     */
    @Override
    public float getIviRating() {
        if (rating != null && rating.ready != null && rating.ready.main > 0) {
            return rating.ready.main;
        }
        return ivi_rating_10;
    }

    @Override
    public float getKpRating() {
        return kp_rating;
    }

    @Override
    public Rating getRating() {
        return rating;
    }

    @Override
    public String[] getSubtitles() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    @Override
    public String[] getLocalizations() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    @Override
    public String getSynopsis() {
        return synopsis;
    }

    /**
     * Counts only free trailers through getTrailer, so an item whose trailers are all paid reports
     * false even though getTrailers still returns them.
     */
    @Override
    public boolean hasTrailer() {
        return getTrailer() != null;
    }

    /**
     * Returns the first entry in array order whose data_type is "trailer" or "editors_choice" and
     * whose is_paid is false, or null when additional_data is null or nothing qualifies. Calling
     * equals on the constant lets data_type be null.
     */
    @Override
    public AdditionalDataInfo getTrailer() {
        AdditionalDataInfo trailer = null;
        if (additional_data != null) {
            for (AdditionalDataInfo adi : additional_data) {
                if (("trailer".equals(adi.data_type) || "editors_choice".equals(adi.data_type)) && !adi.is_paid) {
                    trailer = adi;
                    break;
                }
            }
        }
        return trailer;
    }

    /**
     * Same type filter, but it matches on additional_data_id and ignores is_paid, so it can return
     * a paid trailer.
     */
    @Override
    public AdditionalDataInfo getTrailer(int additionalDataId) {
        AdditionalDataInfo trailer = null;
        if (additional_data != null) {
            for (AdditionalDataInfo adi : additional_data) {
                if (("trailer".equals(adi.data_type) || "editors_choice".equals(adi.data_type)) && adi.additional_data_id == additionalDataId) {
                    trailer = adi;
                    break;
                }
            }
        }
        return trailer;
    }

    @Override
    public AdditionalDataInfo[] getAdditionalDataInfo() {
        return additional_data;
    }

    /**
     * Returns the additional_data_id of the first entry whose title equals the fixed Russian
     * label, or -1 when there is none or additional_data is null.
     */
    @Override
    public int getIntroductionVideoId() {
        int videoId = -1;
        if (additional_data != null) {
            for (final AdditionalDataInfo adi : additional_data) {
                if (adi.title.equals("Ознакомительный фрагмент")) {
                    videoId = adi.additional_data_id;
                    break;
                }
            }
        }
        return videoId;
    }

    /**
     * Collects every trailer or editors_choice entry in order, whatever its is_paid value; the
     * result is a new array and is empty rather than null when nothing matches.
     */
    @Override
    public AdditionalDataInfo[] getTrailers() {
        final Collection<AdditionalDataInfo> trailers = new ArrayList<>();
        if (additional_data != null) {
            for (AdditionalDataInfo adi : additional_data) {
                if ("trailer".equals(adi.data_type) || "editors_choice".equals(adi.data_type)) {
                    trailers.add(adi);
                }
            }
        }
        return trailers.toArray(new AdditionalDataInfo[trailers.size()]);
    }

    /**
     * Equal when id and fake match and the additional_data arrays are equal element by element,
     * with two null arrays also counting as equal. kind and title are ignored, so a movie and a
     * collection with the same id and no additional data are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Content) {
            final Content content1 = (Content) o;
            if (content1.id == id && content1.fake == fake && Arrays.equals(content1.additional_data, additional_data))
                return true;
        }
        return false;
    }

    /**
     * Hashes the same three values that equals compares; deepHashCode descends into
     * additional_data, so equal arrays hash alike as long as AdditionalDataInfo keeps its own
     * equals and hashCode consistent.
     */
    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{id, fake, additional_data});
    }

    @Override
    public int[] getSeasons() {
        return ArrayUtils.EMPTY_INT_ARRAY;
    }

    @Override
    public int getSeasonsCount() {
        return getSeasons().length;
    }

    /** Content of no season has no season title. */
    @Override
    public String getSeasonTitle() {
        return null;
    }

    /**
     * Counts seasons whose extra info exists and is not fake, and skips a season missing from the
     * map. Here hasSeasons is false and the map is null, so the count is 0.
     */
    @Override
    public int getSeasonsCountWithoutFake() {
        final SeasonsExtraInfoMap map = getSeasonsExtraInfoMap();
        int count = 0;
        if (hasSeasons() && map != null) {
            for (int i = 0; i < getSeasons().length; i++) {
                final SeasonExtraInfo extraInfo = map.getSeasonExtraInfo(getSeasons()[i]);
                if (extraInfo != null && !extraInfo.fake) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int[] getEpisodes() {
        return ArrayUtils.EMPTY_INT_ARRAY;
    }

    /**
     * getEpisodeSortOrder returns SORT_ORDER_ST in this class, so this is false here.
     */
    @Override
    public boolean isReverseSortOrder() {
        return SORT_ORDER_RE.equals(getEpisodeSortOrder());
    }

    @Override
    public IviPurchase getPurchase() {
        final ProductOptions po = getProductOptions();
        return po != null ? po.getPurchase() : null;
    }

    @Override
    public boolean isPurchased() {
        final ProductOptions po = getProductOptions();
        return po != null && po.isPurchased();
    }

    /**
     * Returns the first purchase option in server order, or null when product options are missing
     * or have no options.
     */
    @Override
    public IPurchaseItem getProduct() {
        final ProductOptions po = getProductOptions();
        if (po != null) {
            final PurchaseOption[] options = po.purchase_options;
            if (!ArrayUtils.isEmpty(options)) {
                return options[0];
            }
        }
        return null;
    }

    /**
     * Returns the first option whose paid type is the same enum constant; a null paidType matches
     * an option whose type is null.
     */
    @Override
    public IPurchaseItem getProduct(ContentPaidType paidType) {
        final ProductOptions po = getProductOptions();
        if (po != null) {
            final PurchaseOption[] options = po.purchase_options;
            if (!ArrayUtils.isEmpty(options)) {
                for (IPurchaseItem purchaseItem : options) {
                    if (paidType == purchaseItem.getPaidType()) {
                        return purchaseItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True either for free paid types or for an item already purchased, so a paid item becomes
     * free once bought.
     */
    @Override
    public boolean isFree() {
        return hasFree() || isPurchased();
    }

    @Override
    public String getReleaseDate() {
        return ivi_release_date;
    }

    /**
     * Seconds until the discount in the product options ends, measured from now in UTC. Example:
     * an expiry 2 days ahead gives 172,800, while 30 days ahead gives 2,592,000, which exceeds
     * 1,814,400, so 0 is returned. An expiry already past gives a negative value, since that still
     * passes the bound check. Purchased items, missing options and unparsable dates give 0.
     */
    @Override
    public int getDiscountSeconds() {
        if (!isPurchased() && getProductOptions() != null) {
            final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            final Date discountExpiresDate = DateUtils.parseIso8601Date(getProductOptions().findDiscountExpiresDateFromPaymentOption());
            if (discountExpiresDate != null) {
                int result = (int) ((discountExpiresDate.getTime() - cal.getTimeInMillis()) / 1000);

                return result <= DURATION_TO_EXPIRE_DISCOUNT_SECONDS ? result : 0;
            }
        }
        return 0;
    }

    /**
     * Parses ivi_pseudo_release_date only while the cache is negative and the text is non-empty,
     * then keeps the timestamp; any negative value, including the initial -1, is reported as 0.
     */
    @Override
    public long getPseudoReleaseDate() {
        if (ivi_pseudo_release_date_long < 0 && !TextUtils.isEmpty(ivi_pseudo_release_date)) {
            final Date date = DateUtils.parseShortIviDate(ivi_pseudo_release_date);
            ivi_pseudo_release_date_long = DateUtils.getTimestamp(date);
        }
        return (ivi_pseudo_release_date_long < 0 ? 0 : ivi_pseudo_release_date_long);
    }

    @Override
    public ReleaseInfo getReleaseInfo() {
        return ivi_release_info;
    }

    @Override
    public ExtraProperties getExtraProperties() {
        return extra_properties;
    }

    @Override
    public String getEpisodeSortOrder() {
        return SORT_ORDER_ST;
    }

    /**
     * From here on the methods return fixed values: -1 for numbers, null for objects and false for
     * flags.
     */
    @Override
    public int getEpisode() {
        return -1;
    }

    @Override
    public int getSeason() {
        return -1;
    }

    @Override
    public int getSeasonId() {
        return -1;
    }

    @Override
    public String getCompilationTitle() {
        return null;
    }

    @Override
    public String getLocalizationLangTitle() {
        return null;
    }

    @Override
    public int getWatchTime() {
        return -1;
    }

    @Override
    public int getWatchPercent() {
        return -1;
    }

    @Override
    public Background getBackground() {
        return null;
    }

    @Override
    public Branding getBranding() {
        return null;
    }

    @Override
    public int getCompilation() {
        return -1;
    }

    @Override
    public int getCreditsBeginTime() {
        return -1;
    }

    @Override
    public int getDurationMinutes() {
        return -1;
    }

    @Override
    public String getDurationString() {
        return null;
    }

    @Override
    public int getLastEpisode(int season) {
        return -1;
    }

    @Override
    public int getLastSeason() {
        return -1;
    }

    @Override
    public boolean hasSeasons() {
        return false;
    }

    @Override
    public boolean hasUpcomingEpisodes() {
        return false;
    }

    /**
     * Orders by id alone, ascending: this.id 5 against other id 9 gives -1. Items with equal ids
     * compare as 0 even when equals would return false for them.
     */
    @Override
    public int compareTo(@NonNull Content content) {
        if (content.id > this.id) {
            return -1;
        } else if (content.id == this.id) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * True only when extra_properties is present and its fading_series flag is set; a null
     * extra_properties gives false.
     */
    @Override
    public boolean isFading() {
        return extra_properties != null && extra_properties.fading_series;
    }

    /**
     * Compares compilation ids first and falls back to item ids only when the compilations are
     * equal, returning the difference. With this class's getCompilation always -1, two plain items
     * compare by id, so ids 3 and 8 give -5.
     */
    public static final Comparator<Content> BY_ID_COMPARATOR = (c1, c2) -> {
        final int id1;
        final int id2;
        if (c1.getCompilation() != c2.getCompilation()) {
            id1 = c1.getCompilation();
            id2 = c2.getCompilation();
        } else {
            id1 = c1.getId();
            id2 = c2.getId();
        }
        return id1 - id2;
    };

    @Override
    public boolean isInQueue() {
        return false;
    }

    /**
     * Ignores its argument, so isInQueue stays false.
     */
    @Override
    public void setIsInQueue(boolean inQueue) {}

    @Override
    public boolean isEnableDownload() {
        return false;
    }

    @Override
    public boolean isVideoFromCompilation() {
        return false;
    }

    @Override
    public boolean isVirtualSeason() {
        return false;
    }

    @Override
    public boolean isDrmOnly() {
        return false;
    }

    /**
     * Returning null here makes getSeasonsCountWithoutFake count nothing.
     */
    @Override
    public SeasonsExtraInfoMap getSeasonsExtraInfoMap() {
        return null;
    }

    @Override
    public void setLightAllowedDownload(boolean isBlockedDownload) {

    }

    @Override
    public boolean isLightAllowedDownload() {
        return false;
    }

    /**
     * Ignores its argument: getProductOptions keeps returning null, so the purchase, discount and
     * multiple-paid-type results above do not change.
     */
    @Override
    public void setProductOptions(ProductOptions pos) {

    }

    @Override
    public ProductOptions getProductOptions() {
        return null;
    }

    @Override
    public void setDownloadableLocalizations(Localization[] downloadableLocalizations) {}

    @Override
    public Localization[] getDownloadableLocalizations() {
        return null;
    }

    /**
     * Ignores its argument, so getDurationMinutes stays -1.
     */
    @Override
    public void setDurationMinutes(int durationMinutes) {}

    @Override
    public boolean isAllowDownload() {
        return false;
    }

    @Override
    public boolean isErAllowDownload() {
        return false;
    }

    @Override
    public boolean isEstDownloadRuleAllow() {
        return false;
    }

    @Override
    public boolean isTvodDownloadRuleAllow() {
        return false;
    }

    @Override
    public boolean isOnlyForESTEnableDownload() {
        return false;
    }

    @Override
    public boolean isVrAllowDownload() {
        return false;
    }

    @Override
    public boolean isAvodSvodDownloadRuleAllow(boolean canDRMLoad) {
        return false;
    }

    /**
     * Ignores its argument, so getWatchTime stays -1.
     */
    @Override
    public void setWatchTime(int mTime) {

    }

    /**
     * No season totals exist in this class, so null is returned.
     */
    @Override
    public SeasonsContentTotal getSeasonsContentTotal() {
        return null;
    }
}
