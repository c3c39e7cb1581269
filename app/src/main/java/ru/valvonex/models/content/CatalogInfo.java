/*
 * Holds the state of one catalog query: the filters, sorting, paging settings and the cards loaded
 * so far. The filters cover years, countries, genres, category, paid types, and quality and
 * feature flags. Instances can be built empty, for a category, or from a Filter, Genre,
 * PromoCatalogFilters or another CatalogInfo, and each constructor copies the fields that source
 * offers. The filter fields are mapped by @Value, while read and write persist the contents list
 * separately as a CardlistContent array under one fixed key. resetFilters clears the filters but
 * keeps the category, sorting and loading state.
 */
package ru.valvonex.models.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.valvonex.mapping.CustomSerializable;
import ru.valvonex.mapping.SerializableReader;
import ru.valvonex.mapping.SerializableWriter;
import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

public final class CatalogInfo extends BaseValue implements CustomSerializable {

    /**
     * Evaluates to "CatalogInfo.items", the key under which read and write store the contents
     * array.
     */
    private static final String CONTENT_INFOS = CatalogInfo.class.getSimpleName() + ".items";

    private static final String _3D_AVAILABLE = "3d_available";
    private static final String _5_1_AVAILABLE = "has_5_1";

    @Value
    public String sort;

    @Value
    public int startYear;

    @Value
    public int endYear;

    /**
     * A single country id kept beside the countries array. Only the PromoCatalogFilters and copy
     * constructors, resetFilters and toString use it.
     */
    @Deprecated
    @Value
    public int countryId;

    @Value
    public int[] countries;

    @Value
    public int[] genres;

    @Value(fieldIsEnum = true)
    public CatalogType catalogType = CatalogType.MAIN;

    @Value
    public boolean showSort = true;

    @Value
    public int metaGenre = 0;

    @Value
    public int gender = 0;

    @Value
    public int hdAvailable = 1;

    @Value
    public boolean uhdAvailable = false;

    @Value
    public boolean hdr10Available = false;

    @Value(jsonKey = _3D_AVAILABLE)
    public boolean _3DAvailable = false;

    @Value(jsonKey = _5_1_AVAILABLE)
    public boolean _5_1Available = false;

    @Value
    public int age = 0;

    @Value
    public boolean isRecommendation;

    /**
     * The loading fields are volatile so that a change made on one thread is visible to reads on
     * another; the page counters start at -1.
     */
    @Value
    public volatile boolean isLoading = false;

    @Value
    public volatile boolean canLoadingElse = true;

    @Value
    public volatile int loadingPage = -1;

    @Value
    public volatile int lastLoadedPage = -1;

    @Value
    public boolean isOpenFromUrlScheme = false;

    @Value(fieldIsEnum = true)
    public ContentPaidType[] paidTypes = new ContentPaidType[0];

    @Value
    public boolean allowDownload = false;

    @Value
    public boolean allowSubtitles = false;

    @Value
    public boolean allowLocalization = false;

    /**
     * Default page size of 20, returned by getPageSize.
     */
    @Value
    public int pageSize = 20;

    @Value
    public int localizationID;

    @Value
    public String title;

    @Value
    public String fullTitle;

    @Value
    public int category;

    public List<CardlistContent> contents = new ArrayList<CardlistContent>();

    public CatalogInfo() {
    }

    public CatalogInfo(int category) {
        this.category = category;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public CatalogInfo(CatalogInfo catalogInfo) {
        sort = catalogInfo.sort;
        startYear = catalogInfo.startYear;
        endYear = catalogInfo.endYear;
        countryId = catalogInfo.countryId;
        countries = catalogInfo.countries;
        genres = catalogInfo.genres;
        category = catalogInfo.category;
        catalogType = catalogInfo.catalogType;
        showSort = catalogInfo.showSort;
        metaGenre = catalogInfo.metaGenre;
        gender = catalogInfo.gender;
        hdAvailable = catalogInfo.hdAvailable;
        hdr10Available = catalogInfo.hdr10Available;
        uhdAvailable = catalogInfo.uhdAvailable;
        _3DAvailable = catalogInfo._3DAvailable;
        _5_1Available = catalogInfo._5_1Available;
        age = catalogInfo.age;
        paidTypes = catalogInfo.paidTypes;
        allowDownload = catalogInfo.allowDownload;
        allowSubtitles = catalogInfo.allowSubtitles;
        isRecommendation = catalogInfo.isRecommendation;
        isOpenFromUrlScheme = catalogInfo.isOpenFromUrlScheme;
        localizationID = catalogInfo.localizationID;
    }

    public CatalogInfo(Filter Filter) {
        category = Filter.category;
        // The filter arrays are taken by reference, so later changes to their elements are seen by
        // both objects.
        genres = Filter.genre;
        countries = Filter.country;
        startYear = Filter.year_from;
        endYear = Filter.year_to;
        allowSubtitles = Filter.has_subtitles;
        allowDownload = Filter.allow_download;
        allowLocalization = Filter.has_localization;
        paidTypes = Filter.paid_types;
        sort = Filter.sort;
    }

    public CatalogInfo(Genre Genre) {
        category = Genre.categoryId;
        // Narrows the catalog to the genre's category and to that one genre id.
        genres = new int[]{Genre.id};
    }

    public CatalogInfo(PromoCatalogFilters promoCatalogFilters) {
        // Sets the single countryId field rather than countries. genres always becomes a
        // one-element array, so a genre value of 0 yields {0} rather than null.
        countryId = promoCatalogFilters.country;
        startYear = promoCatalogFilters.year_from;
        endYear = promoCatalogFilters.year_to;
        category = promoCatalogFilters.category;
        genres = new int[] { promoCatalogFilters.genre };
        metaGenre = promoCatalogFilters.meta_genre;
        age = promoCatalogFilters.age;
        gender = promoCatalogFilters.gender;
        paidTypes = promoCatalogFilters.paid_types;
        sort = promoCatalogFilters.sort;
        hdAvailable = promoCatalogFilters.hd_available;
        title = promoCatalogFilters.title;
        fullTitle = promoCatalogFilters.full_title;

    }

    /**
     * Clears only the filter fields. paidTypes becomes null rather than the empty array it starts
     * as, so code reading it must accept null.
     */
    public void resetFilters() {
        startYear = 0;
        endYear = 0;
        countryId = 0;
        countries = null;
        genres = null;
        paidTypes = null;
        allowDownload = false;
        allowLocalization = false;
        allowSubtitles = false;
    }

    @Override
    public void read(SerializableReader helper) {
        // The stored array must exist, as the assert checks. It is then wrapped in a modifiable
        // list so that later add calls on contents work.
        CardlistContent[] items = helper.readObjectArray(CONTENT_INFOS, CardlistContent.class);
        Assert.assertNotNull(items);
        contents = ArrayUtils.asModifiableList(items);
    }

    @Override
    public void write(SerializableWriter helper) {
        // Converts the list to an array of exactly contents.size() elements before writing it
        // under CONTENT_INFOS.
        helper.writeObjectArray(CONTENT_INFOS, contents.toArray(new CardlistContent[contents.size()]));
    }

    @Override
    public String toString() {
        // Calls contents.size(), so contents must not be null when this runs.
        return "sort:" + sort +
                ", startYear:" + startYear +
                ", endYear:" + endYear +
                ", countryId:" + countryId +
                ", genres:" + Arrays.toString(genres) +
                ", category:" + category +
                ", catalogType:" + catalogType +
                ", showSort:" + showSort +
                ", metaGenre:" + metaGenre +
                ", gender:" + gender +
                ", hdAvailable:" + hdAvailable +
                ", uhdAvailable:" + uhdAvailable +
                ", hdr10Available:" + hdr10Available +
                ", 3DAvailable:" + _3DAvailable +
                ", 5.1Available:" + _5_1Available +
                ", age:" + age +
                ", paidTypes:" + Arrays.toString(paidTypes) +
                ", allowDownload:" + allowDownload +
                ", allowSubtitles:" + allowSubtitles +
                ", title:" + title +
                ", fullTitle:" + fullTitle +
                ", isRecommendation:" + isRecommendation +
                ", isLoading:" + isLoading +
                ", canLoadingElse:" + canLoadingElse +
                ", loadingPage:" + loadingPage +
                ", lastLoadedPage:" + lastLoadedPage +
                ", isOpenFromUrlScheme:" + isOpenFromUrlScheme +
                ", contents.size:" + contents.size() + ", ";
    }

    public int getPageSize() {
        return pageSize;
    }
}
