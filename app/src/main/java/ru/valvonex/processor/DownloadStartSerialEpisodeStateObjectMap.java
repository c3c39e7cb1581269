/*
 * Registers per-field handlers for DownloadStartSerialEpisodeState so that an ObjectMap-driven
 * framework can fill an instance from JSON, move it through a Parcel in both directions, and copy
 * it field by field into another instance. fill stores one anonymous handler under each field's
 * plain name. Each handler touches only its own field, so handlers work independently of each
 * other. create and createArray supply the blank instances and arrays that the handlers then
 * populate. Strings are interned on every read path, booleans travel as a single byte, and the
 * nested progress state is handed off to the shared JacksonJsoner, Serializer and Copier helpers.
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
import ru.valvonex.models.screen.state.DownloadProgressState;
import ru.valvonex.models.screen.state.DownloadStartSerialEpisodeState;

public final class DownloadStartSerialEpisodeStateObjectMap extends ObjectMap<String, IFieldInfo> {
    /**
     * Adds nine entries, one per mapped field, to the caller's raw map, keyed by the bare field
     * name. A put on a key that is already present replaces the earlier handler, so every key here
     * must stay unique.
     */
    @Override
    public void fill(final Map fieldMap) {
        // The nested object is never handled inline: each operation passes
        // DownloadProgressState.class to a shared helper, so the format of that type is decided
        // wherever DownloadProgressState itself is mapped.
        fieldMap.put("downloadProgressState", new JacksonJsoner.FieldInfo<DownloadStartSerialEpisodeState, DownloadProgressState>() {
            @Override
            public void read(DownloadStartSerialEpisodeState object, JsonParser parser, JsonNode node) throws IOException {
                // Both the streaming parser and the already-parsed node are passed on, and the
                // helper decides which one to consume.
                object.downloadProgressState = JacksonJsoner.readObject(parser, node, DownloadProgressState.class);
            }

            @Override
            public void read(DownloadStartSerialEpisodeState object, Parcel parcel) {
                object.downloadProgressState = Serializer.read(parcel, DownloadProgressState.class);
            }

            @Override
            public void write(DownloadStartSerialEpisodeState object, Parcel parcel) {
                Serializer.write(parcel, object.downloadProgressState, DownloadProgressState.class);
            }

            @Override
            public void clone(DownloadStartSerialEpisodeState to, DownloadStartSerialEpisodeState from) {
                // Unlike the String fields below, this field is not copied by sharing a reference;
                // it goes through Copier.cloneObject with the target type.
                to.downloadProgressState = Copier.cloneObject(from.downloadProgressState, DownloadProgressState.class);
            }

            @Override
            public String getName() {
                // The name returned is the fully qualified class name plus the field name, which
                // differs from the short map key used in put.
                return "ru.valvonex.models.screen.state.DownloadStartSerialEpisodeState.downloadProgressState";
            }
        });
        // Boolean handler: JSON goes through tryParseBoolean, and the Parcel form is a single
        // byte.
        fieldMap.put("enabled", new JacksonJsoner.FieldInfoBoolean<DownloadStartSerialEpisodeState>() {
            @Override
            public void read(DownloadStartSerialEpisodeState object, JsonParser parser, JsonNode node) throws IOException {
                object.enabled = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(DownloadStartSerialEpisodeState object, Parcel parcel) {
                // Only a byte equal to 1 reads as true; 0 or any other byte reads as false. A
                // value written by the write method below, always 1 or 0, therefore round-trips
                // exactly.
                object.enabled = parcel.readByte() == 1;
            }

            @Override
            public void write(DownloadStartSerialEpisodeState object, Parcel parcel) {
                // For example, true is written as (byte) 1 and false as (byte) 0.
                parcel.writeByte((byte) (object.enabled ? 1 : 0));
            }

            @Override
            public void clone(DownloadStartSerialEpisodeState to, DownloadStartSerialEpisodeState from) {
                // A primitive, so plain assignment is already an independent copy.
                to.enabled = from.enabled;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialEpisodeState.enabled";
            }
        });
        fieldMap.put("footer", new JacksonJsoner.FieldInfo<DownloadStartSerialEpisodeState, String>() {
            @Override
            public void read(DownloadStartSerialEpisodeState object, JsonParser parser, JsonNode node) throws IOException {
                // Jackson's getValueAsString returns the text of a string token, a textual form of
                // a number or boolean scalar, and null for JSON null. That null is why the check
                // on the next line guards the intern call.
                object.footer = parser.getValueAsString();
                // intern swaps the string for the pooled canonical instance, so equal texts read
                // across many payloads share one object; a null value is left unchanged.
                if (object.footer != null) object.footer = object.footer.intern();
            }

            @Override
            public void read(DownloadStartSerialEpisodeState object, Parcel parcel) {
                // readString can yield null, so the same guard is needed before interning.
                object.footer = parcel.readString();
                if (object.footer != null) object.footer = object.footer.intern();
            }

            @Override
            public void write(DownloadStartSerialEpisodeState object, Parcel parcel) {
                parcel.writeString(object.footer);
            }

            @Override
            public void clone(DownloadStartSerialEpisodeState to, DownloadStartSerialEpisodeState from) {
                // Strings are immutable, so sharing the reference gives the same result as copying
                // the text.
                to.footer = from.footer;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialEpisodeState.footer";
            }
        });
        // Follows the same read, intern, write and shared-reference clone pattern as footer.
        fieldMap.put("newEpisodeText", new JacksonJsoner.FieldInfo<DownloadStartSerialEpisodeState, String>() {
            @Override
            public void read(DownloadStartSerialEpisodeState object, JsonParser parser, JsonNode node) throws IOException {
                object.newEpisodeText = parser.getValueAsString();
                if (object.newEpisodeText != null) object.newEpisodeText = object.newEpisodeText.intern();
            }

            @Override
            public void read(DownloadStartSerialEpisodeState object, Parcel parcel) {
                object.newEpisodeText = parcel.readString();
                if (object.newEpisodeText != null) object.newEpisodeText = object.newEpisodeText.intern();
            }

            @Override
            public void write(DownloadStartSerialEpisodeState object, Parcel parcel) {
                parcel.writeString(object.newEpisodeText);
            }

            @Override
            public void clone(DownloadStartSerialEpisodeState to, DownloadStartSerialEpisodeState from) {
                to.newEpisodeText = from.newEpisodeText;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialEpisodeState.newEpisodeText";
            }
        });
        // Same String pattern as footer: it reads from JSON or Parcel, interns non-null values,
        // and shares the reference on clone.
        fieldMap.put("subtitle", new JacksonJsoner.FieldInfo<DownloadStartSerialEpisodeState, String>() {
            @Override
            public void read(DownloadStartSerialEpisodeState object, JsonParser parser, JsonNode node) throws IOException {
                object.subtitle = parser.getValueAsString();
                if (object.subtitle != null) object.subtitle = object.subtitle.intern();
            }

            @Override
            public void read(DownloadStartSerialEpisodeState object, Parcel parcel) {
                object.subtitle = parcel.readString();
                if (object.subtitle != null) object.subtitle = object.subtitle.intern();
            }

            @Override
            public void write(DownloadStartSerialEpisodeState object, Parcel parcel) {
                parcel.writeString(object.subtitle);
            }

            @Override
            public void clone(DownloadStartSerialEpisodeState to, DownloadStartSerialEpisodeState from) {
                to.subtitle = from.subtitle;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialEpisodeState.subtitle";
            }
        });
        // Same String pattern as footer. The key "title" is also used in
        // DownloadStartSerialStateObjectMap, but each map belongs to its own type, so the two do
        // not clash.
        fieldMap.put("title", new JacksonJsoner.FieldInfo<DownloadStartSerialEpisodeState, String>() {
            @Override
            public void read(DownloadStartSerialEpisodeState object, JsonParser parser, JsonNode node) throws IOException {
                object.title = parser.getValueAsString();
                if (object.title != null) object.title = object.title.intern();
            }

            @Override
            public void read(DownloadStartSerialEpisodeState object, Parcel parcel) {
                object.title = parcel.readString();
                if (object.title != null) object.title = object.title.intern();
            }

            @Override
            public void write(DownloadStartSerialEpisodeState object, Parcel parcel) {
                parcel.writeString(object.title);
            }

            @Override
            public void clone(DownloadStartSerialEpisodeState to, DownloadStartSerialEpisodeState from) {
                to.title = from.title;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialEpisodeState.title";
            }
        });
        // Long handler: JSON is parsed through tryParseLong, and the Parcel side uses readLong and
        // writeLong.
        fieldMap.put("uniqueId", new JacksonJsoner.FieldInfoLong<DownloadStartSerialEpisodeState>() {
            @Override
            public void read(DownloadStartSerialEpisodeState object, JsonParser parser, JsonNode node) throws IOException {
                object.uniqueId = JacksonJsoner.tryParseLong(parser);
            }

            @Override
            public void read(DownloadStartSerialEpisodeState object, Parcel parcel) {
                // Must stay readLong to match the writeLong below; reading the field with another
                // width would misalign every field read after it.
                object.uniqueId = parcel.readLong();
            }

            @Override
            public void write(DownloadStartSerialEpisodeState object, Parcel parcel) {
                parcel.writeLong(object.uniqueId);
            }

            @Override
            public void clone(DownloadStartSerialEpisodeState to, DownloadStartSerialEpisodeState from) {
                to.uniqueId = from.uniqueId;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialEpisodeState.uniqueId";
            }
        });
        // Same String pattern as footer, applied to url.
        fieldMap.put("url", new JacksonJsoner.FieldInfo<DownloadStartSerialEpisodeState, String>() {
            @Override
            public void read(DownloadStartSerialEpisodeState object, JsonParser parser, JsonNode node) throws IOException {
                object.url = parser.getValueAsString();
                if (object.url != null) object.url = object.url.intern();
            }

            @Override
            public void read(DownloadStartSerialEpisodeState object, Parcel parcel) {
                object.url = parcel.readString();
                if (object.url != null) object.url = object.url.intern();
            }

            @Override
            public void write(DownloadStartSerialEpisodeState object, Parcel parcel) {
                parcel.writeString(object.url);
            }

            @Override
            public void clone(DownloadStartSerialEpisodeState to, DownloadStartSerialEpisodeState from) {
                to.url = from.url;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialEpisodeState.url";
            }
        });
        // Int handler: JSON goes through tryParseInteger, the Parcel side uses readInt and
        // writeInt, and clone copies the value directly.
        fieldMap.put("watchProgress", new JacksonJsoner.FieldInfoInt<DownloadStartSerialEpisodeState>() {
            @Override
            public void read(DownloadStartSerialEpisodeState object, JsonParser parser, JsonNode node) throws IOException {
                object.watchProgress = JacksonJsoner.tryParseInteger(parser);
            }

            @Override
            public void read(DownloadStartSerialEpisodeState object, Parcel parcel) {
                object.watchProgress = parcel.readInt();
            }

            @Override
            public void write(DownloadStartSerialEpisodeState object, Parcel parcel) {
                parcel.writeInt(object.watchProgress);
            }

            @Override
            public void clone(DownloadStartSerialEpisodeState to, DownloadStartSerialEpisodeState from) {
                to.watchProgress = from.watchProgress;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialEpisodeState.watchProgress";
            }
        });
    }

    /**
     * Ignores clazz and always builds a fresh DownloadStartSerialEpisodeState with its default
     * field values. The unchecked cast to T succeeds only when the caller asks for this type or
     * one of its supertypes.
     */
    @Override
    public <T> T create(Class<T> clazz) {
        return (T) new DownloadStartSerialEpisodeState();
    }

    /**
     * Returns an array of the concrete element type with every slot null; for example, size 3
     * gives three nulls. A negative size throws NegativeArraySizeException.
     */
    @Override
    public <T> T[] createArray(int size) {
        return (T[]) new DownloadStartSerialEpisodeState[size];
    }

    /**
     * Returns the same fixed constant on every call. Changing it changes the version this mapping
     * reports for DownloadStartSerialEpisodeState.
     */
    @Override
    public int getCurrentVersion() {
        return -1252932426;
    }
}
