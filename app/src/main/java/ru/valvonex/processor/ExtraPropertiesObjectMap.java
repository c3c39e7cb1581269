/*
 * Supplies the handlers that map ExtraProperties to and from JSON and a Parcel and copy it between
 * instances. fill() keys each handler by its snake_case JSON name, which here is also the Java
 * field name. create() and createArray() provide the blank objects and arrays that the mapping
 * code populates. Six of the seven fields are strings interned after every read, fading_series is
 * a boolean carried as one byte, and getCurrentVersion() returns a fixed negative constant.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.models.content.ExtraProperties;

/**
 * Each handler writes only to the ExtraProperties passed in, so the class adds no shared state
 * between calls.
 */
public final class ExtraPropertiesObjectMap extends ObjectMap<String,IFieldInfo> {
    @Override
    public int getCurrentVersion() {
        // Returned unchanged on each call; no code here uses its sign.
        return -1057025208;
    }

    /**
     * Returns a new ExtraProperties whatever objectClass is; because the cast is erased, a wrong T
     * only fails at the caller.
     */
    @Override
    public <T> T create(Class<T> objectClass) {
        return (T)new ExtraProperties();
    }

    /**
     * Slots start null, and a negative length throws NegativeArraySizeException before any cast.
     */
    @Override
    public <T> T[] createArray(int length) {
        return (T[])new ExtraProperties[length];
    }

    /**
     * Registers seven handlers. A field added to ExtraProperties needs its own entry here, or this
     * map never reads, writes or clones it.
     */
    @Override
    public void fill(Map<String,IFieldInfo> map) {
        map.put("creative_background_left",new JacksonJsoner.FieldInfo<ExtraProperties,String>() {
            @Override
            public void read(ExtraProperties object,JsonParser jp,JsonNode node) throws IOException {
                // Non-string scalars are kept as their text, so true becomes "true", while null,
                // arrays and objects yield null.
                object.creative_background_left = jp.getValueAsString();
                // Only non-null values are interned, so a null read leaves the field null instead
                // of throwing.
                if (object.creative_background_left != null) {
                    object.creative_background_left = object.creative_background_left.intern();
                }
            }
            @Override
            public void read(ExtraProperties object,Parcel in) {
                // The Parcel path interns as well, so a value read from either source is the
                // canonical instance.
                object.creative_background_left = in.readString();
                if (object.creative_background_left != null) {
                    object.creative_background_left = object.creative_background_left.intern();
                }
            }
            @Override
            public void write(ExtraProperties object,Parcel out) {
                // writeString receives the field as it is, null included; how null is encoded is
                // up to Parcel.
                out.writeString(object.creative_background_left);
            }
            @Override
            public void clone(ExtraProperties to,ExtraProperties from) {
                // A plain reference copy, after which both objects point at the same immutable
                // String.
                to.creative_background_left = from.creative_background_left;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.content.ExtraProperties.creative_background_left";
            }
        });
        map.put("creative_background_right",new JacksonJsoner.FieldInfo<ExtraProperties,String>() {
            @Override
            public void read(ExtraProperties object,JsonParser jp,JsonNode node) throws IOException {
                // Handled like creative_background_left; the left and right values are stored
                // independently.
                object.creative_background_right = jp.getValueAsString();
                if (object.creative_background_right != null) {
                    object.creative_background_right = object.creative_background_right.intern();
                }
            }
            @Override
            public void read(ExtraProperties object,Parcel in) {
                object.creative_background_right = in.readString();
                if (object.creative_background_right != null) {
                    object.creative_background_right = object.creative_background_right.intern();
                }
            }
            @Override
            public void write(ExtraProperties object,Parcel out) {
                out.writeString(object.creative_background_right);
            }
            @Override
            public void clone(ExtraProperties to,ExtraProperties from) {
                to.creative_background_right = from.creative_background_right;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.content.ExtraProperties.creative_background_right";
            }
        });
        map.put("creative_logo",new JacksonJsoner.FieldInfo<ExtraProperties,String>() {
            @Override
            public void read(ExtraProperties object,JsonParser jp,JsonNode node) throws IOException {
                object.creative_logo = jp.getValueAsString();
                if (object.creative_logo != null) {
                    object.creative_logo = object.creative_logo.intern();
                }
            }
            @Override
            public void read(ExtraProperties object,Parcel in) {
                object.creative_logo = in.readString();
                if (object.creative_logo != null) {
                    object.creative_logo = object.creative_logo.intern();
                }
            }
            @Override
            public void write(ExtraProperties object,Parcel out) {
                out.writeString(object.creative_logo);
            }
            @Override
            public void clone(ExtraProperties to,ExtraProperties from) {
                to.creative_logo = from.creative_logo;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.content.ExtraProperties.creative_logo";
            }
        });
        // The only non-string field, so it uses FieldInfoBoolean instead of FieldInfo with a
        // String type.
        map.put("fading_series",new JacksonJsoner.FieldInfoBoolean<ExtraProperties>() {
            @Override
            public void read(ExtraProperties object,JsonParser jp,JsonNode node) throws IOException {
                // fading_series is a primitive boolean, so the field can never hold null whatever
                // tryParseBoolean returns.
                object.fading_series = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(ExtraProperties object,Parcel in) {
                // Reads one byte and treats only 1 as true, so for example 0 or -1 give false.
                object.fading_series = in.readByte() == 1;
            }
            @Override
            public void write(ExtraProperties object,Parcel out) {
                // Writes 1 for true and 0 for false, the two bytes that the read above maps back
                // exactly.
                out.writeByte((byte) (object.fading_series? 1 : 0));
            }
            @Override
            public void clone(ExtraProperties to,ExtraProperties from) {
                to.fading_series = from.fading_series;
            }
            @Override
            public String getName() {
                // Qualified by the declaring class, so it names the field unambiguously, while the
                // map key is the bare JSON name.
                return "ru.valvonex.models.content.ExtraProperties.fading_series";
            }
        });
        map.put("fading_series_creative_description",new JacksonJsoner.FieldInfo<ExtraProperties,String>() {
            @Override
            public void read(ExtraProperties object,JsonParser jp,JsonNode node) throws IOException {
                // Read like the other strings, so a JSON number such as 12 arrives as "12" rather
                // than failing.
                object.fading_series_creative_description = jp.getValueAsString();
                if (object.fading_series_creative_description != null) {
                    object.fading_series_creative_description = object.fading_series_creative_description.intern();
                }
            }
            @Override
            public void read(ExtraProperties object,Parcel in) {
                object.fading_series_creative_description = in.readString();
                if (object.fading_series_creative_description != null) {
                    object.fading_series_creative_description = object.fading_series_creative_description.intern();
                }
            }
            @Override
            public void write(ExtraProperties object,Parcel out) {
                out.writeString(object.fading_series_creative_description);
            }
            @Override
            public void clone(ExtraProperties to,ExtraProperties from) {
                to.fading_series_creative_description = from.fading_series_creative_description;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.content.ExtraProperties.fading_series_creative_description";
            }
        });
        map.put("fading_series_creative_title",new JacksonJsoner.FieldInfo<ExtraProperties,String>() {
            @Override
            public void read(ExtraProperties object,JsonParser jp,JsonNode node) throws IOException {
                // Title and description are separate fields, and reading one never sets the other.
                object.fading_series_creative_title = jp.getValueAsString();
                if (object.fading_series_creative_title != null) {
                    object.fading_series_creative_title = object.fading_series_creative_title.intern();
                }
            }
            @Override
            public void read(ExtraProperties object,Parcel in) {
                object.fading_series_creative_title = in.readString();
                if (object.fading_series_creative_title != null) {
                    object.fading_series_creative_title = object.fading_series_creative_title.intern();
                }
            }
            @Override
            public void write(ExtraProperties object,Parcel out) {
                out.writeString(object.fading_series_creative_title);
            }
            @Override
            public void clone(ExtraProperties to,ExtraProperties from) {
                to.fading_series_creative_title = from.fading_series_creative_title;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.content.ExtraProperties.fading_series_creative_title";
            }
        });
        map.put("fading_thumbnail_overlay",new JacksonJsoner.FieldInfo<ExtraProperties,String>() {
            @Override
            public void read(ExtraProperties object,JsonParser jp,JsonNode node) throws IOException {
                // Last entry in fill(); as for every field here, its key matches the suffix of its
                // getName value.
                object.fading_thumbnail_overlay = jp.getValueAsString();
                if (object.fading_thumbnail_overlay != null) {
                    object.fading_thumbnail_overlay = object.fading_thumbnail_overlay.intern();
                }
            }
            @Override
            public void read(ExtraProperties object,Parcel in) {
                object.fading_thumbnail_overlay = in.readString();
                if (object.fading_thumbnail_overlay != null) {
                    object.fading_thumbnail_overlay = object.fading_thumbnail_overlay.intern();
                }
            }
            @Override
            public void write(ExtraProperties object,Parcel out) {
                out.writeString(object.fading_thumbnail_overlay);
            }
            @Override
            public void clone(ExtraProperties to,ExtraProperties from) {
                to.fading_thumbnail_overlay = from.fading_thumbnail_overlay;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.content.ExtraProperties.fading_thumbnail_overlay";
            }
        });
    }
}
