/*
 * Holds one promo item and splits its polymorphic object_info into a typed field chosen by the
 * type string. Tagged fields are read first; then the custom read hook picks which typed field to
 * fill from type, and afterRead swaps the random placeholder in audit URLs and the link for fresh
 * numbers. The is* predicates require both a matching type and a parsed object, so a promo whose
 * object_info failed to read reports none of them. Equality and hashing use id and type together.
 */
package ru.valvonex.models.promo;

import androidx.annotation.Nullable;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.mapping.CustomAfterRead;
import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.models.BaseValue;
import ru.valvonex.models.content.CollectionInfo;
import ru.valvonex.models.content.ContentPaidType;
import ru.valvonex.models.content.PromoCatalogFilters;
import ru.valvonex.models.content.UserlistContent;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.Assert;

public final class Promo extends BaseValue implements CustomJsonable, CustomAfterRead {

    private static final String AUTOPLAY = "autoplay";
    private static final String CLICK_AUDIT = "click_audit";
    private static final String COMPILATION_ID = "compilation_id";
    private static final String ID = "id";
    private static final String IMAGES = "images";
    private static final String LINK = "link";
    private static final String OBJECT_ID = "object_id";
    private static final String OBJECT_INFO = "object_info";
    /**
     * URL-encoded form of %RANDOM%, the placeholder swapped by afterRead.
     */
    private static final String PARAMETER_RANDOM = "%25RANDOM%25";
    private static final String PX_AUDIT = "px_audit";
    private static final String TITLE = "title";
    private static final String TYPE = "type";

    /**
     * getRandomId yields (int)(1000000 * Math.random()), a value from 0 to 999999.
     */
    private static final int RANDOM_MULTIPLIER = 1000000;

    public static final String TYPE_CONTENT = "content";
    public static final String TYPE_COMPILATION = "compilation";
    public static final String SEASON_NUMBER = "season";
    public static final String TYPE_SEASON = "compilation_season_description";
    public static final String TYPE_COLLECTION = "collection";
    public static final String TYPE_MOBILE_CATALOG_FILTERS = "mobile_catalog_filters";
    public static final String TYPE_MOBILE_PROMO = "mobile_promo";
    public static final String TYPE_MOBILE_PROMO_ACTION = "mobile_promo_action";

    public static final int OBJECT_TYPE_SUBSCRIPTION = 19;
    public static final int OBJECT_TYPE_BUNDLES = 21;
    public static final int OBJECT_TYPE_TV_CHANNELS = 22;

    @Value(jsonKey = ID) public int id;
    @Value(jsonKey = AUTOPLAY) public boolean autoplay = false;
    @Value(jsonKey = LINK) public String link = null;
    @Value(jsonKey = PX_AUDIT) public String[] px_audit = null;
    @Value(jsonKey = CLICK_AUDIT) public String[] click_audit = null;
    @Value(jsonKey = IMAGES) public PromoImage[] images;

    @Value(alternatives = {
                    UserlistContent.class,
                    CollectionInfo.class,
                    PromoCatalogFilters.class
            },
            jsonKey = OBJECT_INFO)
    public Object object_info;

    /**
     * Only one of these three is filled by read, matching type; the other two stay null.
     */
    @Value public UserlistContent object_info_UserlistContent;
    @Value public CollectionInfo object_info_CollectionInfo;
    @Value public PromoCatalogFilters object_info_PromoCatalogFilters;

    /**
     * -1 marks the season fields as unset; isSeason checks both against it.
     */
    @Value
    public int seasonCompilationId = -1;
    @Value
    public int seasonNumber = -1;
    @Value(jsonKey = OBJECT_ID) public int object_id;
    @Value(jsonKey = TYPE) public String type;
    @Value(jsonKey = TITLE) public String title;

    @Override
    public void read(final JsonableReader reader) throws IOException {
        // Clears the typed fields first so a reused object keeps no stale value from an earlier
        // type; the season ints are not reset here.
        object_info_CollectionInfo = null;
        object_info_PromoCatalogFilters = null;
        object_info_UserlistContent = null;
        try {
            // type must already hold its value when this runs, since it selects the branch; an
            // unknown or null type leaves every typed field null.
            if (TYPE_CONTENT.equals(type)
            || TYPE_COMPILATION.equals(type)) {
                object_info_UserlistContent = reader.readObject(OBJECT_INFO, UserlistContent.class);
            } else if (TYPE_SEASON.equals(type)) {
                // Reads the two ints directly from the raw object_info data instead of mapping it
                // to a class.
                seasonCompilationId = reader.getData().get(OBJECT_INFO).get(COMPILATION_ID).asInt();
                seasonNumber = reader.getData().get(OBJECT_INFO).get(SEASON_NUMBER).asInt();
            } else if (TYPE_COLLECTION.equals(type)) {
                object_info_CollectionInfo = reader.readObject(OBJECT_INFO, CollectionInfo.class);
            } else if (TYPE_MOBILE_CATALOG_FILTERS.equals(type)) {
                object_info_PromoCatalogFilters = reader.readObject(OBJECT_INFO, PromoCatalogFilters.class);
            }
        } catch (Exception e) {
            // Any failure is reported as non-fatal and swallowed, so the promo stays usable with
            // whatever fields were set before the error.
            Assert.nonFatal(e);
        }
    }

    @Override
    public void write(final JsonableWriter writer) throws JSONException {
        // Only object_info is written here; the typed fields are not.
        writer.writeObject(OBJECT_INFO, object_info);
    }

    @Override
    public void afterRead() {
        if (px_audit != null) {
            for (int i = 0; i < px_audit.length; i++) {
                // getRandomId runs once per entry, so each audit URL gets its own number;
                // String.replace puts that same number in every placeholder within one string,
                // e.g. "?r=%25RANDOM%25" may become "?r=483920".
                px_audit[i] = px_audit[i].replace(PARAMETER_RANDOM, getRandomId());
            }
        }
        if (click_audit != null) {
            for (int i = 0; i < click_audit.length; i++) {
                click_audit[i] = click_audit[i].replace(PARAMETER_RANDOM, getRandomId());
            }
        }
        if (link != null) {
            link = link.replace(PARAMETER_RANDOM, getRandomId());
        }
    }

    public PromoImage getImage(String contentFormat) {
        if (images != null) {
            for (PromoImage promoImage : images) {
                // Images without a format are skipped; the first match wins, and null means no
                // images or no match.
                if (promoImage.contentFormat != null && promoImage.contentFormat.equals(contentFormat)) {
                    return promoImage;
                }
            }
        }
        return null;
    }

    public String getImageUrl(String contentFormat) {
        PromoImage image = getImage(contentFormat);
        return (image != null) ? image.url : null;
    }

    public boolean isAdvertisement() {
        return TYPE_MOBILE_PROMO.equals(type) || TYPE_MOBILE_PROMO_ACTION.equals(type);
    }

    public boolean isAction() {
        return TYPE_MOBILE_PROMO_ACTION.equals(type);
    }

    /**
     * Both checks are needed: type alone may say content while a failed read left
     * object_info_UserlistContent null.
     */
    public boolean isContent() {
        return object_info_UserlistContent != null && TYPE_CONTENT.equals(type);
    }

    public boolean isCompilation() {
        return object_info_UserlistContent != null && TYPE_COMPILATION.equals(type);
    }

    public boolean isContentOrCompilation() {
        return isContent() || isCompilation();
    }

    public boolean isSeason() {
        return seasonCompilationId != -1 && seasonNumber != -1 && TYPE_SEASON.equals(type);
    }

    public boolean isCollection() {
        return object_info_CollectionInfo != null && TYPE_COLLECTION.equals(type);
    }

    public boolean isMobileCatalogFilters() {
        return object_info_PromoCatalogFilters != null && TYPE_MOBILE_CATALOG_FILTERS.equals(type);
    }

    /**
     * Метод не использовать, данные рекомендуется получать из {@link Promo#getRestrict()}
     */
    @Nullable
    @Deprecated
    public String getRestrictText() {
        return (object_info_UserlistContent != null) ? object_info_UserlistContent.getRestrictText() : null;
    }

    /**
     * Returns -1 when no UserlistContent was read, as for collection or season promos.
     */
    public int getRestrict() {
        return object_info_UserlistContent != null ? object_info_UserlistContent.getRestrict() : -1;
    }
    
    public String getTitle() {
        return title;
    }

    private static String getRandomId() {
        return String.valueOf((int) (RANDOM_MULTIPLIER * Math.random()));
    }

	@Nullable
	public ContentPaidType[] getCollectionInfoPaidTypes() {
        CollectionInfo collectionInfo = object_info_CollectionInfo;
		return collectionInfo != null ? collectionInfo.content_paid_types : null;
	}

	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Promo promo = (Promo) o;

        if (id != promo.id) return false;
        // Two null types are equal; a null on one side only is not.
        return type != null ? type.equals(promo.type) : promo.type == null;

    }

    @Override
    public int hashCode() {
        // Combines id and type as 31 * id + type hash, e.g. id 5 with a null type gives 155.
        int result = id;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

}
