/*
 * Carries catalogue filter criteria: category, genres, countries, year range, paid types, sort and
 * availability switches. Each field is bound to a JSON key through @Value. A filter can be built
 * empty or copied from a CatalogInfo. equals and hashCode compare every field by value, with
 * arrays compared element by element, so two separately built filters with the same settings count
 * as equal. toString prints every field.
 */
package ru.valvonex.models.content;

import java.util.Arrays;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public final class Filter extends BaseValue {

    private static final String ID = "_id";
    private static final String CATEGORY = "category";
    private static final String PAID_TYPE = "paid_type";
    private static final String EXCLUDE_PAID_TYPE = "exclude_paid_type";
    private static final String GENDER = "gender";
    private static final String LOCALIZATION = "localization";
    private static final String SORT = "sort";
    private static final String COUNTRY = "country";
    private static final String GENRE = "genre";
    private static final String YEAR_FROM = "year_from";
    private static final String YEAR_TO = "year_to";
    private static final String ALLOW_DOWNLOAD = "allow_download";
    private static final String HAS_LOCALIZATION = "has_localization";
    private static final String HAS_SUBTITLES = "has_subtitles";

    /**
     * A null id stays null through equals, hashCode and toString; each of them handles null
     * explicitly.
     */
    @Value(jsonKey = ID)
    public String id = null;

    /**
     * The int criteria start at -1 (category, gender) or 0 (years), and the booleans start at
     * false. These are the values a filter keeps when nothing sets them.
     */
    @Value(jsonKey = CATEGORY)
    public int category = -1;

    @Value(jsonKey = PAID_TYPE,
            fieldIsEnum = true)
    public ContentPaidType[] paid_types = null;

    /**
     * The CatalogInfo constructor never sets this field, so it stays null there unless assigned
     * later.
     */
    @Value(jsonKey = EXCLUDE_PAID_TYPE,
            fieldIsEnum = true)
    public ContentPaidType[] excluded_paid_types = null;

    @Value(jsonKey = GENDER)
    public int gender = -1;

    @Value(jsonKey = LOCALIZATION)
    public int[] localization = null;

    @Value(jsonKey = SORT)
    public String sort = null;

    @Value(jsonKey = COUNTRY)
    public int[] country = null;

    @Value(jsonKey = GENRE)
    public int[] genre = null;

    @Value(jsonKey = YEAR_FROM)
    public int year_from = 0;

    @Value(jsonKey = YEAR_TO)
    public int year_to = 0;

    @Value(jsonKey = ALLOW_DOWNLOAD)
    public boolean allow_download = false;

    @Value(jsonKey = HAS_LOCALIZATION)
    public boolean has_localization = false;

    @Value(jsonKey = HAS_SUBTITLES)
    public boolean has_subtitles = false;

    public Filter() {
    }

    /**
     * Copies criteria from catalogInfo, which must not be null or the first read throws. The array
     * references are assigned, not cloned, so both objects share the same arrays. id, gender,
     * localization and excluded_paid_types keep their defaults.
     */
    public Filter(CatalogInfo catalogInfo) {
        category = catalogInfo.category;
        genre = catalogInfo.genres;
        country = catalogInfo.countries;
        year_from = catalogInfo.startYear;
        year_to = catalogInfo.endYear;
        has_subtitles = catalogInfo.allowSubtitles;
        has_localization = catalogInfo.allowLocalization;
        allow_download = catalogInfo.allowDownload;
        paid_types = catalogInfo.paidTypes;
        sort = catalogInfo.sort;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so only exact Filter instances can be equal. The
        // class is final, so no subclass exists either way.
        if (o == null || getClass() != o.getClass()) return false;

        final Filter filter = (Filter) o;

        if (category != filter.category) return false;
        if (gender != filter.gender) return false;
        if (year_from != filter.year_from) return false;
        if (year_to != filter.year_to) return false;
        if (allow_download != filter.allow_download) return false;
        if (has_localization != filter.has_localization) return false;
        if (has_subtitles != filter.has_subtitles) return false;
        if (id != null ? !id.equals(filter.id) : filter.id != null)
            return false;
        // Arrays.equals compares element by element and treats two null arrays as equal. A null
        // array never equals an empty one.
        if (!Arrays.equals(paid_types, filter.paid_types)) return false;
        if (!Arrays.equals(excluded_paid_types, filter.excluded_paid_types)) return false;
        if (!Arrays.equals(localization, filter.localization)) return false;
        if (sort != null ? !sort.equals(filter.sort) : filter.sort != null)
            return false;
        if (!Arrays.equals(country, filter.country)) return false;
        return Arrays.equals(genre, filter.genre);
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals, so equal filters always get equal hashes. For example,
        // a null id gives 0, then category 5 gives 31 * 0 + 5 = 5, and each later field is folded
        // in the same way.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + category;
        result = 31 * result + Arrays.hashCode(paid_types);
        result = 31 * result + Arrays.hashCode(excluded_paid_types);
        result = 31 * result + gender;
        result = 31 * result + Arrays.hashCode(localization);
        result = 31 * result + (sort != null ? sort.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(country);
        result = 31 * result + Arrays.hashCode(genre);
        result = 31 * result + year_from;
        result = 31 * result + year_to;
        // Booleans count as 1 or 0. Flipping only allow_download changes the running total before
        // the last two fields are multiplied in.
        result = 31 * result + (allow_download ? 1 : 0);
        result = 31 * result + (has_localization ? 1 : 0);
        result = 31 * result + (has_subtitles ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Arrays are printed through Arrays.toString, so their contents appear instead of identity
        // hashes. Null arrays print as "null".
        return "Filter{" +
                "id=" + id +
                ", category=" + category +
                ", paid_types=" + Arrays.toString(paid_types) +
                ", excluded_paid_types=" + Arrays.toString(excluded_paid_types) +
                ", gender=" + gender +
                ", localization=" + Arrays.toString(localization) +
                ", sort='" + sort + '\'' +
                ", country=" + Arrays.toString(country) +
                ", genre=" + Arrays.toString(genre) +
                ", year_from=" + year_from +
                ", year_to=" + year_to +
                ", allow_download=" + allow_download +
                ", has_localization=" + has_localization +
                ", has_subtitles=" + has_subtitles +
                '}';
    }
}
