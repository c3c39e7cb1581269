/*
 * Maps each serialized field of DownloadChooseScreenInitData to a handler that moves just that
 * field between the model and three other forms: a Jackson JSON parser, a Parcel, and another
 * instance being copied. fill registers one anonymous FieldInfo per field under its JSON key, so a
 * caller that meets a key can look up the handler and run read, write or clone on that field
 * alone. create and createArray supply empty instances and arrays for those handlers to fill, and
 * getCurrentVersion returns a fixed number. Each Parcel writer has a reader that uses the matching
 * encoding: a byte for the boolean, an int for each int field, writeString and readString for the
 * text, and Serializer helpers for the arrays.
 */
package ru.valvonex.processor;

import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.models.screen.initdata.DownloadChooseScreenInitData;

/**
 * Keyed by the short JSON field name, so the filled map is a name-to-handler table with eight
 * entries, one per field registered below.
 */
public final class DownloadChooseScreenInitDataObjectMap extends ObjectMap<String, IFieldInfo> {
    /**
     * Populates the caller's map in place; Map.put replaces any handler already stored under the
     * same key, so calling fill twice still leaves one entry per key.
     */
    @Override
    public void fill(final java.util.Map<java.lang.String, IFieldInfo> __oMap) {

        // enabled holds an array of BooleanArray elements, and the generic parameters bind this
        // handler to that element type.
        __oMap.put("enabled", new JacksonJsoner.FieldInfo<DownloadChooseScreenInitData, ru.valvonex.models.BooleanArray[]>() {

            @Override
            public String getName() {
                // The name is the fully qualified class name plus the field, unlike the short key
                // used in the map.
                return "ru.valvonex.models.screen.initdata.DownloadChooseScreenInitData.enabled";
            }

            @Override
            public void read(DownloadChooseScreenInitData object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // The readArray result is turned into a typed array; the zero-length argument only
                // tells toArray to produce a BooleanArray[].
                object.enabled = JacksonJsoner.readArray(jp, node, ru.valvonex.models.BooleanArray.class).toArray(new ru.valvonex.models.BooleanArray[0]);
            }

            @Override
            public void write(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel dest) {
                // The element class is passed along, and the Parcel reader below must pass the
                // same class so both sides agree on how each element is encoded.
                ru.valvonex.mapping.Serializer.writeArray(dest, object.enabled, ru.valvonex.models.BooleanArray.class);
            }

            @Override
            public void read(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel source) {
                object.enabled = ru.valvonex.mapping.Serializer.readArray(source, ru.valvonex.models.BooleanArray.class);
            }

            @Override
            public void clone(DownloadChooseScreenInitData object, DownloadChooseScreenInitData source) {
                // Goes through Copier.cloneArray instead of assigning source.enabled directly, in
                // contrast with the string and primitive fields of this map.
                object.enabled = ru.valvonex.mapping.Copier.cloneArray(source.enabled, ru.valvonex.models.BooleanArray.class);
            }
        });

        __oMap.put("freeText", new JacksonJsoner.FieldInfo<DownloadChooseScreenInitData, java.lang.String>() {

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.DownloadChooseScreenInitData.freeText";
            }

            @Override
            public void read(DownloadChooseScreenInitData object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // getValueAsString gives text for scalar tokens but null for a JSON null or for an
                // object or array token, so freeText may end up null.
                object.freeText = jp.getValueAsString();
                // intern() swaps in the pooled canonical instance, so equal texts from many
                // messages share one String; the null check is needed because calling intern on
                // null throws NullPointerException.
                if (object.freeText != null) object.freeText = object.freeText.intern();
            }

            @Override
            public void write(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel dest) {
                // Paired with readString in the Parcel reader below, which also checks for null.
                dest.writeString(object.freeText);
            }

            @Override
            public void read(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel source) {
                object.freeText = source.readString();
                // Interned the same way as on the JSON path, so strings from either source end up
                // pooled alike.
                if (object.freeText != null) object.freeText = object.freeText.intern();
            }

            @Override
            public void clone(DownloadChooseScreenInitData object, DownloadChooseScreenInitData source) {
                // Strings are immutable, so sharing the reference is enough for a clone.
                object.freeText = source.freeText;
            }
        });

        __oMap.put("isReady", new JacksonJsoner.FieldInfoBoolean<DownloadChooseScreenInitData>() {
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.DownloadChooseScreenInitData.isReady";
            }

            @Override
            public void read(DownloadChooseScreenInitData object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // tryParseBoolean works from the parser's current token, and its result goes
                // straight into the primitive field.
                object.isReady = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void write(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel dest) {
                // Encodes the flag as a single byte: true becomes 1, false becomes 0.
                dest.writeByte((byte) (object.isReady ? 1 : 0));
            }

            @Override
            public void read(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel source) {
                // Only a byte equal to 1 reads back as true; any other value, such as 0 or 2,
                // gives false.
                object.isReady = source.readByte() == 1;
            }
            @Override
            public void clone(DownloadChooseScreenInitData object, DownloadChooseScreenInitData source) {
                object.isReady = source.isReady;
            }
        });

        __oMap.put("langs", new JacksonJsoner.FieldInfo<DownloadChooseScreenInitData, java.lang.String[]>() {

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.DownloadChooseScreenInitData.langs";
            }

            @Override
            public void read(DownloadChooseScreenInitData object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // Same conversion as for enabled, with String as the element type.
                object.langs = JacksonJsoner.readArray(jp, node, java.lang.String.class).toArray(new java.lang.String[0]);
            }

            @Override
            public void write(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel dest) {
                // Uses the string-specific helpers rather than the generic writeArray used by the
                // other array fields; the reader has to use readStringArray to match.
                ru.valvonex.mapping.Serializer.writeStringArray(dest, object.langs);
            }

            @Override
            public void read(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel source) {
                object.langs = ru.valvonex.mapping.Serializer.readStringArray(source);
            }

            @Override
            public void clone(DownloadChooseScreenInitData object, DownloadChooseScreenInitData source) {
                // Cloned through cloneArray with String.class, even though the Parcel path uses
                // the string-specific helpers.
                object.langs = ru.valvonex.mapping.Copier.cloneArray(source.langs, java.lang.String.class);
            }
        });

        __oMap.put("qualities", new JacksonJsoner.FieldInfo<DownloadChooseScreenInitData, ru.valvonex.models.StringArray[]>() {

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.DownloadChooseScreenInitData.qualities";
            }

            @Override
            public void read(DownloadChooseScreenInitData object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // qualities is an array of StringArray elements and is read the same way as
                // enabled.
                object.qualities = JacksonJsoner.readArray(jp, node, ru.valvonex.models.StringArray.class).toArray(new ru.valvonex.models.StringArray[0]);
            }

            @Override
            public void write(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel dest) {
                // Writer and reader both name StringArray.class, which keeps the element encoding
                // in step.
                ru.valvonex.mapping.Serializer.writeArray(dest, object.qualities, ru.valvonex.models.StringArray.class);
            }

            @Override
            public void read(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel source) {
                object.qualities = ru.valvonex.mapping.Serializer.readArray(source, ru.valvonex.models.StringArray.class);
            }

            @Override
            public void clone(DownloadChooseScreenInitData object, DownloadChooseScreenInitData source) {
                object.qualities = ru.valvonex.mapping.Copier.cloneArray(source.qualities, ru.valvonex.models.StringArray.class);
            }
        });

        __oMap.put("selectedLang", new JacksonJsoner.FieldInfoInt<DownloadChooseScreenInitData>() {
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.DownloadChooseScreenInitData.selectedLang";
            }

            @Override
            public void read(DownloadChooseScreenInitData object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // tryParseInteger supplies the int, and it is stored with no range check.
                object.selectedLang = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void write(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel dest) {
                // Paired with readInt in the reader below; changing one side alone would throw off
                // every value read after it from the same Parcel.
                dest.writeInt(object.selectedLang);
            }

            @Override
            public void read(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel source) {
                object.selectedLang = source.readInt();
            }
            @Override
            public void clone(DownloadChooseScreenInitData object, DownloadChooseScreenInitData source) {
                object.selectedLang = source.selectedLang;
            }
        });

        // Handled the same way as selectedLang: an integer parse from JSON, an int on the Parcel,
        // and a plain copy on clone.
        __oMap.put("selectedQuality", new JacksonJsoner.FieldInfoInt<DownloadChooseScreenInitData>() {
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.DownloadChooseScreenInitData.selectedQuality";
            }

            @Override
            public void read(DownloadChooseScreenInitData object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                object.selectedQuality = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void write(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel dest) {
                dest.writeInt(object.selectedQuality);
            }

            @Override
            public void read(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel source) {
                object.selectedQuality = source.readInt();
            }
            @Override
            public void clone(DownloadChooseScreenInitData object, DownloadChooseScreenInitData source) {
                object.selectedQuality = source.selectedQuality;
            }
        });

        // Given the same array treatment as qualities: StringArray elements through readArray,
        // writeArray, readArray and cloneArray.
        __oMap.put("sizes", new JacksonJsoner.FieldInfo<DownloadChooseScreenInitData, ru.valvonex.models.StringArray[]>() {

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.DownloadChooseScreenInitData.sizes";
            }

            @Override
            public void read(DownloadChooseScreenInitData object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                object.sizes = JacksonJsoner.readArray(jp, node, ru.valvonex.models.StringArray.class).toArray(new ru.valvonex.models.StringArray[0]);
            }

            @Override
            public void write(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel dest) {
                ru.valvonex.mapping.Serializer.writeArray(dest, object.sizes, ru.valvonex.models.StringArray.class);
            }

            @Override
            public void read(DownloadChooseScreenInitData object, ru.valvonex.mapping.Parcel source) {
                object.sizes = ru.valvonex.mapping.Serializer.readArray(source, ru.valvonex.models.StringArray.class);
            }

            @Override
            public void clone(DownloadChooseScreenInitData object, DownloadChooseScreenInitData source) {
                object.sizes = ru.valvonex.mapping.Copier.cloneArray(source.sizes, ru.valvonex.models.StringArray.class);
            }
        });
    }

    @Override
    public <T> T create(Class<T> clazz) {
        // Returns a new DownloadChooseScreenInitData whatever clazz is passed; the cast to T is
        // unchecked, so a mismatched T shows up as a ClassCastException where the caller uses the
        // result.
        return (T) new ru.valvonex.models.screen.initdata.DownloadChooseScreenInitData();
    }

    @Override
    public <T> T[] createArray(int size) {
        // Allocates an array of the given size whose slots are all null (size 3 gives three
        // nulls); a negative size throws NegativeArraySizeException.
        return (T[]) new ru.valvonex.models.screen.initdata.DownloadChooseScreenInitData[size];
    }

    @Override
    public int getCurrentVersion() {
        // A fixed constant returned as this map's version; it is not computed from the fields.
        return -1939687152;
    }
}
