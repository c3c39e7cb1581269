/*
 * Maps each serialized field of DownloadProgressState to a handler that copies just that field
 * from a Jackson JSON parser, to and from a Parcel, or from another instance during a clone. fill
 * puts one anonymous FieldInfo per field into the caller's map under its JSON key; boolean and int
 * fields use the FieldInfoBoolean and FieldInfoInt variants, and strings plus the statusType
 * object use the generic FieldInfo. On each Parcel path the writer and reader must use the same
 * encoding: one byte per flag, an int per counter, writeString and readString for text, and
 * Serializer.write and read for statusType. create and createArray give empty targets for these
 * handlers, and getCurrentVersion returns a fixed number.
 */
package ru.valvonex.processor;

import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.models.screen.state.DownloadProgressState;

/**
 * Keyed by the short JSON field name and filled with ten entries, one per field of the state.
 */
public final class DownloadProgressStateObjectMap extends ObjectMap<java.lang.String, IFieldInfo> {

    /**
     * Fills the given map in place; because Map.put replaces an existing value, repeating fill
     * still leaves one handler per key.
     */
    @Override
    public void fill(final java.util.Map<java.lang.String, IFieldInfo> __oMap) {
        // Each handler carries its own getName, read, write and clone, so changing the encoding of
        // one field leaves the other fields untouched.
        __oMap.put("changeFooter", new JacksonJsoner.FieldInfoBoolean<DownloadProgressState>() {

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadProgressState.changeFooter";
            }

            @Override
            public void read(DownloadProgressState object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // tryParseBoolean works from the parser's current token, and its result goes
                // straight into the primitive field.
                object.changeFooter = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void write(DownloadProgressState object, Parcel dest) {
                // Encodes the flag as one byte: 1 for true, 0 for false.
                dest.writeByte((byte) (object.changeFooter ? 1 : 0));
            }

            @Override
            public void read(DownloadProgressState object, ru.valvonex.mapping.Parcel source) {
                // Only a byte equal to 1 reads as true, so a stored 0, or any other value such as
                // 2, gives false.
                object.changeFooter = source.readByte() == 1;
            }
            @Override
            public void clone(DownloadProgressState object, DownloadProgressState source) {
                // A primitive copy is a complete clone of this flag.
                object.changeFooter = source.changeFooter;
            }
        });

        // getName comes after clone in this handler; the order of methods inside an anonymous
        // class does not change how it behaves.
        __oMap.put("changeSubtitle", new JacksonJsoner.FieldInfoBoolean<DownloadProgressState>() {

            @Override
            public void read(DownloadProgressState object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                object.changeSubtitle = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void write(DownloadProgressState object, Parcel dest) {
                // Uses the same 1/0 byte encoding as changeFooter, and the reader below must
                // decode it the same way.
                dest.writeByte((byte) (object.changeSubtitle ? 1 : 0));
            }

            @Override
            public void read(DownloadProgressState object, ru.valvonex.mapping.Parcel source) {
                // Any byte other than 1 reads back as false.
                object.changeSubtitle = source.readByte() == 1;
            }
            @Override
            public void clone(DownloadProgressState object, DownloadProgressState source) {
                object.changeSubtitle = source.changeSubtitle;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadProgressState.changeSubtitle";
            }
        });

        __oMap.put("footerText", new JacksonJsoner.FieldInfo<DownloadProgressState, java.lang.String>() {

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadProgressState.footerText";
            }

            @Override
            public void read(DownloadProgressState object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // getValueAsString returns text for scalar tokens but null for a JSON null or for
                // an object or array token, so footerText can be null.
                object.footerText = jp.getValueAsString();
                // intern() returns the pooled canonical String so equal footers share one object;
                // the null guard is needed because intern on null throws NullPointerException.
                if (object.footerText != null) object.footerText = object.footerText.intern();
            }

            @Override
            public void write(DownloadProgressState object, ru.valvonex.mapping.Parcel dest) {
                // Paired with readString in the Parcel reader below, which also checks for null.
                dest.writeString(object.footerText);
            }

            @Override
            public void read(DownloadProgressState object, ru.valvonex.mapping.Parcel source) {
                object.footerText = source.readString();
                // Interned as on the JSON path, so values restored from a Parcel are pooled just
                // like parsed ones.
                if (object.footerText != null) object.footerText = object.footerText.intern();
            }

            @Override
            public void clone(DownloadProgressState object, DownloadProgressState source) {
                // Strings are immutable, so the clone shares the same reference.
                object.footerText = source.footerText;
            }
        });

        __oMap.put("isError", new JacksonJsoner.FieldInfoBoolean<DownloadProgressState>() {

            @Override
            public void read(DownloadProgressState object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // The parsed boolean is stored as is; no other field is updated together with it.
                object.isError = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void write(DownloadProgressState object, Parcel dest) {
                dest.writeByte((byte) (object.isError ? 1 : 0));
            }

            @Override
            public void read(DownloadProgressState object, ru.valvonex.mapping.Parcel source) {
                // Decoded with the same rule as the other flags, where only the byte 1 means true.
                object.isError = source.readByte() == 1;
            }
            @Override
            public void clone(DownloadProgressState object, DownloadProgressState source) {
                object.isError = source.isError;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadProgressState.isError";
            }
        });

        __oMap.put("itemPos", new JacksonJsoner.FieldInfoInt<DownloadProgressState>() {

            @Override
            public void read(DownloadProgressState object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // tryParseInteger supplies the int, and it is stored with no range check.
                object.itemPos = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void write(DownloadProgressState object, Parcel dest) {
                // Written as an int and read back with readInt; changing one side alone would
                // misread every value that follows it in the Parcel.
                dest.writeInt(object.itemPos);
            }

            @Override
            public void read(DownloadProgressState object, ru.valvonex.mapping.Parcel source) {
                object.itemPos = source.readInt();
            }
            @Override
            public void clone(DownloadProgressState object, DownloadProgressState source) {
                object.itemPos = source.itemPos;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadProgressState.itemPos";
            }
        });

        __oMap.put("progress", new JacksonJsoner.FieldInfoInt<DownloadProgressState>() {

            @Override
            public void read(DownloadProgressState object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // progress gets no bounds check, so whatever int the parser yields is kept and
                // later written out unchanged.
                object.progress = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void write(DownloadProgressState object, Parcel dest) {
                dest.writeInt(object.progress);
            }

            @Override
            public void read(DownloadProgressState object, ru.valvonex.mapping.Parcel source) {
                object.progress = source.readInt();
            }
            @Override
            public void clone(DownloadProgressState object, DownloadProgressState source) {
                object.progress = source.progress;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadProgressState.progress";
            }
        });

        // statusType is a DownloadStatusType object rather than a primitive or string, so every
        // path goes through the mapping helpers with that class.
        __oMap.put("statusType", new JacksonJsoner.FieldInfo<DownloadProgressState, ru.valvonex.models.screen.DownloadStatusType>() {

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadProgressState.statusType";
            }

            @Override
            public void read(DownloadProgressState object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // readObject builds the object from the parser and node, given the target class.
                object.statusType = JacksonJsoner.readObject(jp, node, ru.valvonex.models.screen.DownloadStatusType.class);
            }

            @Override
            public void write(DownloadProgressState object, ru.valvonex.mapping.Parcel dest) {
                // The class argument has to match the one given to Serializer.read below so that
                // the encoding on both sides agrees.
                ru.valvonex.mapping.Serializer.write(dest, object.statusType, ru.valvonex.models.screen.DownloadStatusType.class);
            }

            @Override
            public void read(DownloadProgressState object, ru.valvonex.mapping.Parcel source) {
                // Restores statusType from the Parcel using the same class that the writer passed.
                object.statusType = ru.valvonex.mapping.Serializer.read(source, ru.valvonex.models.screen.DownloadStatusType.class);
            }

            @Override
            public void clone(DownloadProgressState object, DownloadProgressState source) {
                // Goes through Copier.cloneObject instead of assigning source.statusType directly,
                // in contrast with the string fields here.
                object.statusType = ru.valvonex.mapping.Copier.cloneObject(source.statusType, ru.valvonex.models.screen.DownloadStatusType.class);
            }
        });

        __oMap.put("subtitle", new JacksonJsoner.FieldInfo<DownloadProgressState, java.lang.String>() {

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadProgressState.subtitle";
            }

            @Override
            public void read(DownloadProgressState object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // Like footerText, getValueAsString can return null here, which is why the next
                // line checks before interning.
                object.subtitle = jp.getValueAsString();
                // Interning lets repeated subtitles share one String instance.
                if (object.subtitle != null) object.subtitle = object.subtitle.intern();
            }

            @Override
            public void write(DownloadProgressState object, ru.valvonex.mapping.Parcel dest) {
                // Paired with readString in the reader below.
                dest.writeString(object.subtitle);
            }

            @Override
            public void read(DownloadProgressState object, ru.valvonex.mapping.Parcel source) {
                object.subtitle = source.readString();
                // Interned after the Parcel read as well, so strings from both paths are pooled
                // alike.
                if (object.subtitle != null) object.subtitle = object.subtitle.intern();
            }

            @Override
            public void clone(DownloadProgressState object, DownloadProgressState source) {
                object.subtitle = source.subtitle;
            }
        });

        __oMap.put("tabPos", new JacksonJsoner.FieldInfoInt<DownloadProgressState>() {

            @Override
            public void read(DownloadProgressState object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // Parsed the same way as itemPos and progress, into a primitive int.
                object.tabPos = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void write(DownloadProgressState object, Parcel dest) {
                // Paired with readInt in the Parcel reader below.
                dest.writeInt(object.tabPos);
            }

            @Override
            public void read(DownloadProgressState object, ru.valvonex.mapping.Parcel source) {
                object.tabPos = source.readInt();
            }
            @Override
            public void clone(DownloadProgressState object, DownloadProgressState source) {
                object.tabPos = source.tabPos;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadProgressState.tabPos";
            }
        });

        __oMap.put("uniqId", new JacksonJsoner.FieldInfo<DownloadProgressState, java.lang.String>() {

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadProgressState.uniqId";
            }

            @Override
            public void read(DownloadProgressState object, com.fasterxml.jackson.core.JsonParser jp, com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException {
                // getValueAsString can give null, which the guard on the next line handles.
                object.uniqId = jp.getValueAsString();
                // Interned so that equal identifiers share one String; no check is made that the
                // value is unique.
                if (object.uniqId != null) object.uniqId = object.uniqId.intern();
            }

            @Override
            public void write(DownloadProgressState object, ru.valvonex.mapping.Parcel dest) {
                // Written as a string and read back with readString plus interning.
                dest.writeString(object.uniqId);
            }

            @Override
            public void read(DownloadProgressState object, ru.valvonex.mapping.Parcel source) {
                object.uniqId = source.readString();
                // Interning after the Parcel read matches the JSON path.
                if (object.uniqId != null) object.uniqId = object.uniqId.intern();
            }

            @Override
            public void clone(DownloadProgressState object, DownloadProgressState source) {
                // A reference copy is enough because String is immutable.
                object.uniqId = source.uniqId;
            }
        });
    }

    @Override
    public <T> T create(Class<T> clazz) {
        // Returns a new DownloadProgressState whatever clazz is passed; the cast to T is
        // unchecked, so a wrong T shows up as a ClassCastException where the caller uses the
        // result.
        return (T) new ru.valvonex.models.screen.state.DownloadProgressState();
    }

    @Override
    public <T> T[] createArray(int size) {
        // Returns a DownloadProgressState array of the given size with every slot null; a negative
        // size throws NegativeArraySizeException.
        return (T[]) new ru.valvonex.models.screen.state.DownloadProgressState[size];
    }

    @Override
    public int getCurrentVersion() {
        // A fixed constant returned as this map's version rather than a value computed from the
        // fields.
        return -1926758589;
    }
}
