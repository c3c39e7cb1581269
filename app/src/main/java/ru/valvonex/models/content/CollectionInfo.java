/*
 * Holds a content collection read from JSON through @Value keys, plus paging, filter and sort
 * fields that have no JSON key. Loaded cards build up in content through addContent, which merges
 * each new batch into the array by element equality. The image getters return a path only when it
 * is non-empty, and null otherwise. equals and hashCode use only id and Sort, so the same
 * collection under two sort orders counts as two objects.
 */
package ru.valvonex.models.content;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.valvonex.models.BaseValue;
import ru.valvonex.models.MapContainer;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

/**
 * Объект для хранения информации о коллекции и контенте
 */
public final class CollectionInfo extends BaseValue {

    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String CONTENT_PAID_TYPES = "content_paid_types";
    private static final String PURCHASABLE = "purchasable";
    private static final String ABSTRACT = "abstract";
    private static final String POSTER = "poster";
    private static final String IMAGES = "images";
    private static final String BACKGROUND_COLOR = "background_color";
    private static final String CATALOG_COUNT = "catalog_count";
    private static final String BRANDING = "branding";
    private static final String RESTRICT = "restrict";

    @Deprecated
    public static final int DEFAULT_PAGE_SIZE = 10;

    @Deprecated
    public static final int DEFAULT_PAGE_SIZE_FULLSCREEN = 20;

    @Value(jsonKey = ID)
    public int id = 0;
    @Value(jsonKey = TITLE)
    public String title = null;
    @Value(jsonKey = CONTENT_PAID_TYPES, fieldIsEnum = true)
    public ContentPaidType[] content_paid_types = null;
    @Value(jsonKey = PURCHASABLE)
    public boolean purchasable = false;
    @Value(jsonKey = ABSTRACT)
    public String abstract_field = null;
    @Value(jsonKey = POSTER)
    public Image poster = null;
    @Value(jsonKey = BACKGROUND_COLOR)
    public String background_color = null;
    @Value(jsonKey = IMAGES)
    public Image[] images = null;
    @Value(jsonKey = BRANDING)
    public Branding[] branding = null;

    @Deprecated
    @Value
    public boolean IsLoading;
    @Deprecated
    @Value
    public int PageSize;
    @Deprecated
    @Value
    public int LastLoadedPage;
    @Deprecated
    @Value
    public int LoadingPage;
    @Deprecated
    @Value
    public boolean CanLoadElse;
    @Value
    public int[] Genres;
    @Value(fieldIsEnum = true)
    public ContentPaidType[] PaidTypes;
    @Value
    public int Category;
    @Value
    public String Scenario;
    @Deprecated
    @Value
    public int RowIndex = -1;
    @Value
    public String Sort;
    @Value
    public CardlistContent[] content;
    @Value
    public MapContainer extendParams;
    @Value(jsonKey = CATALOG_COUNT)
    public int catalog_count;
    @Value(jsonKey = RESTRICT)
    public int restrict = 0;

    /**
     * A new instance gets page size 20, both page markers at -1 and CanLoadElse true; the other
     * constructors chain here, so each of them starts with these defaults.
     */
    public CollectionInfo() {
        PageSize = DEFAULT_PAGE_SIZE_FULLSCREEN;
        LastLoadedPage = -1;
        LoadingPage = -1;
        CanLoadElse = true;
    }

    public CollectionInfo(int id) {
        this();
        this.id = id;
    }

    public CollectionInfo(int id, String title) {
        this(id);
        this.title = title;
    }

    /**
     * Copies only id and title; content, images, Sort and every other field keep their constructor
     * defaults.
     */
    public CollectionInfo(CollectionInfo source) {
        this(source.id, source.title);
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Returns null when the poster or its path is missing or empty, so callers need not inspect
     * the Image themselves.
     */
    public String getPoster() {
        if (poster != null && !TextUtils.isEmpty(poster.path)) {
            return poster.path;
        }

        return null;
    }

    /**
     * Appends suffix to the path, e.g. path p.jpg with suffix _x gives p.jpg_x; when there is no
     * path it returns null, not the suffix alone.
     */
    public String getPoster(String suffix) {
        String poster = getPoster();
        return poster != null ? poster + suffix : null;
    }

    /**
     * Looks only at the first image: if that entry is null or its path is empty, null is returned
     * even when later entries have a path.
     */
    public String getImage() {
        if (images != null && !ArrayUtils.isEmpty(images) && images[0] != null && !TextUtils.isEmpty(images[0].path)) {
            return images[0].path;
        }

        return null;
    }

    /**
     * The lambda parameter shadows the content field; ArrayUtils.any tests the drmOnly flag of the
     * elements.
     */
    public boolean isContentHaveDrmOnly() {
        return ArrayUtils.any(content, content -> content.drmOnly);
    }

    /**
     * An empty input leaves content unchanged, and an empty current array is replaced by the input
     * array itself, nulls included. Otherwise null inputs are skipped, an input equal to an
     * existing card replaces it in place, and other inputs are appended. Example: current [A, B]
     * and input [B2, C], with B2 equal to B, gives [A, B2, C].
     */
    public void addContent(CardlistContent[] what) {
        if (ArrayUtils.isEmpty(what)) return;
        if (ArrayUtils.isEmpty(this.content)) {
            this.content = what;
        } else {
            List<CardlistContent> rez = new ArrayList<>();
            Collections.addAll(rez, this.content);
            for (CardlistContent addElem : what) {
                if (addElem != null) {
                    int indexOf = rez.indexOf(addElem);
                    if (indexOf == -1) {
                        rez.add(addElem);
                    } else {
                        rez.set(indexOf, addElem);
                    }
                }
            }
            this.content = rez.toArray(new CardlistContent[rez.size()]);
        }
    }

    /**
     * Requires the same class, id and Sort; title, content and the paging fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CollectionInfo that = (CollectionInfo) o;

        if (id != that.id) return false;
        return Sort != null ? Sort.equals(that.Sort) : that.Sort == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals: id 5 with a null Sort hashes to 31 * 5 + 0 = 155.
        int result = id;
        result = 31 * result + (Sort != null ? Sort.hashCode() : 0);
        return result;
    }

    @Nullable
    public Map<String, String> getParams() {
        // Returns null when extendParams is unset; otherwise it returns the container's Params map
        // reference.
        return extendParams != null ? extendParams.Params : null;
    }

    public int getRestrict() {
        return restrict;
    }
}
