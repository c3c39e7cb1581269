/*
 * Represents one branding image as a URL plus a content format string, from which read derives a
 * device type constant. The custom write adds nothing.
 */
package ru.valvonex.models.content;

import androidx.annotation.IntDef;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;

import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public final class BrandingImage extends BaseValue implements CustomJsonable {

    private static final String CONTENT_FORMAT = "content_format";
    private static final String URL = "url";

    public static final String MOBILE_COLLECTION_BRANDING_IMAGE_FORMAT = "branding-600x600";
    public static final String TABLET_COLLECTION_BRANDING_IMAGE_FORMAT = "branding-1640x560";

    private static final String BANNER_MOBILE = "banner-552x168";
    private static final String BANNER_TABLET = "banner-1216x230";

    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_TABLET = 1;
    public static final int TYPE_UNKNOWN = 2;

    @Value(jsonKey = CONTENT_FORMAT)
    public String content_format;

    @Value(jsonKey = URL)
    public String url;

    /**
     * Not read from a JSON key; read derives it, and it holds one of the Type constants.
     */
    @Value
    public @Type
    int type;

    public BrandingImage() {
    }

    @Override
    public void read(JsonableReader readHelper) throws IOException {
        // When content_format is null, type keeps its current value. Otherwise surrounding
        // whitespace is trimmed, so " banner-552x168 " still maps to TYPE_MOBILE. Any other
        // format, including the two collection formats above, becomes TYPE_UNKNOWN.
        if (content_format != null) {
            switch (content_format.trim()) {
                case BANNER_MOBILE:
                    type = TYPE_MOBILE;
                    break;
                case BANNER_TABLET:
                    type = TYPE_TABLET;
                    break;
                default:
                    type = TYPE_UNKNOWN;
                    break;
            }
        }
    }

    @Override
    public void write(JsonableWriter jw) throws JSONException {

    }

    /**
     * Limits type to the three TYPE_ constants for lint checks; with SOURCE retention the
     * annotation is gone after compilation.
     */
    @IntDef({TYPE_MOBILE, TYPE_TABLET, TYPE_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

}
