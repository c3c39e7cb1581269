/*
 * Describes how SeasonExtraInfo objects are created and how each mapped field is read from JSON,
 * read from and written to a Parcel, and copied into a clone. fill puts one anonymous descriptor
 * per field into the supplied map, keyed by the JSON property name, and each descriptor's getName
 * returns the fully qualified field name. In the Parcel, booleans take a single byte, ints an int
 * and strings a string. The nested ReleaseInfo, the ProductOptions and the ContentPaidType array
 * are passed, with their class, to Serializer, JacksonJsoner and Copier. getCurrentVersion returns
 * a fixed integer.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import ru.valvonex.mapping.Copier;
import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.content.ContentPaidType;
import ru.valvonex.models.content.ReleaseInfo;
import ru.valvonex.models.content.SeasonExtraInfo;

public final class SeasonExtraInfoObjectMap extends ObjectMap<String, IFieldInfo> {
    /**
     * The clazz argument is not consulted and a new SeasonExtraInfo is always returned through an
     * unchecked cast. A caller expecting another type therefore fails with ClassCastException
     * where the result is used.
     */
    @Override
    public <T> T create(Class<T> clazz) {
        return (T) new SeasonExtraInfo();
    }

    /**
     * Returns a SeasonExtraInfo array of the given length with every slot null; a negative size
     * throws NegativeArraySizeException.
     */
    @Override
    public <T> T[] createArray(int size) {
        return (T[]) new SeasonExtraInfo[size];
    }

    /**
     * Puts fourteen entries into the raw Map, one per property below. By the Map contract, put
     * replaces an earlier descriptor under the same key, so calling fill twice on one map still
     * leaves fourteen entries from this class.
     */
    @Override
    public void fill(Map fieldInfos) {
        // The other boolean properties below reuse this pattern: JSON is parsed with
        // tryParseBoolean, the Parcel holds one byte, and clone copies the primitive value.
        fieldInfos.put("allow_download", new JacksonJsoner.FieldInfoBoolean<SeasonExtraInfo>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                // Scalar readers ignore the node argument and use only the parser's current value.
                object.allow_download = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                // Only the byte 1 reads back as true. 0 and any other byte, for example 2 or -1,
                // read as false, which matches write emitting only 1 or 0.
                object.allow_download = parcel.readByte() == (byte) 1;
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                // Exactly one byte is written, so read(Parcel) must consume exactly one byte to
                // keep the Parcel aligned for the fields that follow.
                parcel.writeByte(object.allow_download ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                // clone copies the value into a target the caller has already created; it does not
                // create the target itself.
                clone.allow_download = original.allow_download;
            }

            @Override
            public String getName() {
                // Returns the fully qualified field path, which differs from the short JSON key
                // used in the map.
                return "ru.valvonex.models.content.SeasonExtraInfo.allow_download";
            }
        });
        // Holds an array of ContentPaidType enum constants. Every path passes
        // ContentPaidType.class, so the helpers know which enum and array type to build.
        fieldInfos.put("contentPaidTypes", new JacksonJsoner.FieldInfo<SeasonExtraInfo, ContentPaidType[]>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                object.contentPaidTypes = JacksonJsoner.readEnumArray(parser, ContentPaidType.class);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                // Serializer.readEnumArray has to consume exactly what Serializer.writeEnumArray
                // in write below puts into the Parcel.
                object.contentPaidTypes = Serializer.readEnumArray(parcel, ContentPaidType.class);
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                Serializer.writeEnumArray(parcel, object.contentPaidTypes, ContentPaidType.class);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                // Unlike the primitive fields, the array goes through Copier.cloneArray instead of
                // plain assignment, so the clone receives whatever Copier returns rather than the
                // original's array reference.
                clone.contentPaidTypes = Copier.cloneArray(original.contentPaidTypes, ContentPaidType.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.contentPaidTypes";
            }
        });
        // Uses the same one-byte boolean encoding as allow_download, stored in its own field.
        fieldInfos.put("er_allow_download", new JacksonJsoner.FieldInfoBoolean<SeasonExtraInfo>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                object.er_allow_download = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                object.er_allow_download = parcel.readByte() == (byte) 1;
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                parcel.writeByte(object.er_allow_download ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                clone.er_allow_download = original.er_allow_download;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.er_allow_download";
            }
        });
        // Uses the same boolean handling: fake is parsed and serialized like the other flags here.
        fieldInfos.put("fake", new JacksonJsoner.FieldInfoBoolean<SeasonExtraInfo>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                object.fake = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                object.fake = parcel.readByte() == (byte) 1;
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                parcel.writeByte(object.fake ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                clone.fake = original.fake;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.fake";
            }
        });
        // Nested object property. JSON reading passes both the parser and the node to readObject,
        // unlike the scalar properties, which use only the parser.
        fieldInfos.put("ivi_release_info", new JacksonJsoner.FieldInfo<SeasonExtraInfo, ReleaseInfo>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                object.ivi_release_info = JacksonJsoner.readObject(parser, node, ReleaseInfo.class);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                // Serializer.read here and Serializer.write below both receive ReleaseInfo.class,
                // so the two directions work on the same type.
                object.ivi_release_info = Serializer.read(parcel, ReleaseInfo.class);
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                // Passes ivi_release_info to Serializer.write unchanged, even when it is null.
                Serializer.write(parcel, object.ivi_release_info, ReleaseInfo.class);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                // Copier.cloneObject receives the original's ReleaseInfo and its class, and the
                // clone stores the result rather than the original reference.
                clone.ivi_release_info = Copier.cloneObject(original.ivi_release_info, ReleaseInfo.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.ivi_release_info";
            }
        });
        // min_episode and season_id reuse this int pattern: tryParseInteger for JSON, one int in
        // the Parcel, and a plain value copy for clone.
        fieldInfos.put("max_episode", new JacksonJsoner.FieldInfoInt<SeasonExtraInfo>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                object.max_episode = JacksonJsoner.tryParseInteger(parser);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                // readInt here pairs with writeInt in write, so the Parcel position stays aligned
                // for whatever is read after this field.
                object.max_episode = parcel.readInt();
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                parcel.writeInt(object.max_episode);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                clone.max_episode = original.max_episode;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.max_episode";
            }
        });
        // Parsed and serialized exactly like max_episode. No ordering between min_episode and
        // max_episode is enforced here; each value is stored as read.
        fieldInfos.put("min_episode", new JacksonJsoner.FieldInfoInt<SeasonExtraInfo>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                object.min_episode = JacksonJsoner.tryParseInteger(parser);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                object.min_episode = parcel.readInt();
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                parcel.writeInt(object.min_episode);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                clone.min_episode = original.min_episode;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.min_episode";
            }
        });
        // Second nested object property, handled with the same readObject, Serializer and
        // Copier.cloneObject calls as ivi_release_info but with ProductOptions.class.
        fieldInfos.put("productOptions", new JacksonJsoner.FieldInfo<SeasonExtraInfo, ProductOptions>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                object.productOptions = JacksonJsoner.readObject(parser, node, ProductOptions.class);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                object.productOptions = Serializer.read(parcel, ProductOptions.class);
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                Serializer.write(parcel, object.productOptions, ProductOptions.class);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                clone.productOptions = Copier.cloneObject(original.productOptions, ProductOptions.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.productOptions";
            }
        });
        // Uses the same one-byte boolean encoding. purchasable and purchased below are independent
        // fields, and neither is derived from the other.
        fieldInfos.put("purchasable", new JacksonJsoner.FieldInfoBoolean<SeasonExtraInfo>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                object.purchasable = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                object.purchasable = parcel.readByte() == (byte) 1;
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                parcel.writeByte(object.purchasable ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                clone.purchasable = original.purchasable;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.purchasable";
            }
        });
        fieldInfos.put("purchased", new JacksonJsoner.FieldInfoBoolean<SeasonExtraInfo>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                object.purchased = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                object.purchased = parcel.readByte() == (byte) 1;
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                parcel.writeByte(object.purchased ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                clone.purchased = original.purchased;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.purchased";
            }
        });
        // Int property handled like max_episode; clone copies season_id by value.
        fieldInfos.put("season_id", new JacksonJsoner.FieldInfoInt<SeasonExtraInfo>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                object.season_id = JacksonJsoner.tryParseInteger(parser);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                object.season_id = parcel.readInt();
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                parcel.writeInt(object.season_id);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                clone.season_id = original.season_id;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.season_id";
            }
        });
        // String property, so the descriptor extends the generic FieldInfo with String instead of
        // a primitive-specific base.
        fieldInfos.put("title", new JacksonJsoner.FieldInfo<SeasonExtraInfo, String>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                // getValueAsString may return null, which is stored unchanged. Non-null titles are
                // interned, so equal titles across many seasons share one String instance.
                object.title = parser.getValueAsString();
                if (object.title != null) {
                    object.title = object.title.intern();
                }
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                // The Parcel path interns too, so titles restored from a Parcel share instances
                // with equal titles parsed from JSON.
                object.title = parcel.readString();
                if (object.title != null) {
                    object.title = object.title.intern();
                }
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                parcel.writeString(object.title);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                // Only the reference is copied, so the clone and the original point to the same
                // String.
                clone.title = original.title;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.title";
            }
        });
        // Uses the same boolean byte encoding as the other flags.
        fieldInfos.put("used_to_be_paid", new JacksonJsoner.FieldInfoBoolean<SeasonExtraInfo>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                object.used_to_be_paid = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                object.used_to_be_paid = parcel.readByte() == (byte) 1;
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                parcel.writeByte(object.used_to_be_paid ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                clone.used_to_be_paid = original.used_to_be_paid;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.used_to_be_paid";
            }
        });
        // Last boolean property. Like allow_download and er_allow_download, it is a separate field
        // with its own key and its own byte.
        fieldInfos.put("vr_allow_download", new JacksonJsoner.FieldInfoBoolean<SeasonExtraInfo>() {
            @Override
            public void read(SeasonExtraInfo object, JsonParser parser, JsonNode node) throws IOException {
                object.vr_allow_download = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(SeasonExtraInfo object, Parcel parcel) {
                object.vr_allow_download = parcel.readByte() == (byte) 1;
            }

            @Override
            public void write(SeasonExtraInfo object, Parcel parcel) {
                parcel.writeByte(object.vr_allow_download ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(SeasonExtraInfo clone, SeasonExtraInfo original) {
                clone.vr_allow_download = original.vr_allow_download;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SeasonExtraInfo.vr_allow_download";
            }
        });
    }

    @Override
    public int getCurrentVersion() {
        // A fixed constant reported as this map's version; it does not change with the fields
        // registered in fill.
        return -697117073;
    }
}
