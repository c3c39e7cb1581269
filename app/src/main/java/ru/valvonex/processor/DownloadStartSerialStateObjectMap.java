/*
 * Registers per-field handlers for DownloadStartSerialState, following the same scheme as the
 * episode map: each handler reads its field from JSON, reads and writes it through a Parcel,
 * clones it into another instance, and reports a qualified name. fill adds the handlers under
 * plain field names, and create and createArray supply blank instances and arrays. Three flags use
 * the one-byte boolean form and two texts are interned. The tabs array delegates each
 * DownloadStartSerialTabState element to the shared JacksonJsoner, Serializer and Copier helpers,
 * so the element format is defined by that type's own mapping.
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
import ru.valvonex.models.screen.state.DownloadStartSerialState;
import ru.valvonex.models.screen.state.DownloadStartSerialTabState;

public final class DownloadStartSerialStateObjectMap extends ObjectMap<String, IFieldInfo> {
    /**
     * Adds six entries, keyed by bare field name, to the caller's raw map. Reusing a key would
     * replace the earlier handler.
     */
    @Override
    public void fill(final Map fieldMap) {
        // Boolean handler: JSON goes through tryParseBoolean, and the Parcel form is one byte, 1
        // for true and 0 for false.
        fieldMap.put("isChooseQualityReady", new JacksonJsoner.FieldInfoBoolean<DownloadStartSerialState>() {
            @Override
            public void read(DownloadStartSerialState object, JsonParser parser, JsonNode node) throws IOException {
                object.isChooseQualityReady = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(DownloadStartSerialState object, Parcel parcel) {
                // Only byte 1 reads as true; any other byte reads as false.
                object.isChooseQualityReady = parcel.readByte() == 1;
            }

            @Override
            public void write(DownloadStartSerialState object, Parcel parcel) {
                parcel.writeByte((byte) (object.isChooseQualityReady ? 1 : 0));
            }

            @Override
            public void clone(DownloadStartSerialState to, DownloadStartSerialState from) {
                to.isChooseQualityReady = from.isChooseQualityReady;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialState.isChooseQualityReady";
            }
        });
        // Same one-byte boolean encoding as isChooseQualityReady.
        fieldMap.put("isLoading", new JacksonJsoner.FieldInfoBoolean<DownloadStartSerialState>() {
            @Override
            public void read(DownloadStartSerialState object, JsonParser parser, JsonNode node) throws IOException {
                object.isLoading = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(DownloadStartSerialState object, Parcel parcel) {
                object.isLoading = parcel.readByte() == 1;
            }

            @Override
            public void write(DownloadStartSerialState object, Parcel parcel) {
                parcel.writeByte((byte) (object.isLoading ? 1 : 0));
            }

            @Override
            public void clone(DownloadStartSerialState to, DownloadStartSerialState from) {
                to.isLoading = from.isLoading;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialState.isLoading";
            }
        });
        // Same one-byte boolean encoding. Read and write must keep using readByte and writeByte as
        // a pair so the byte counts match.
        fieldMap.put("isSeasonPurchased", new JacksonJsoner.FieldInfoBoolean<DownloadStartSerialState>() {
            @Override
            public void read(DownloadStartSerialState object, JsonParser parser, JsonNode node) throws IOException {
                object.isSeasonPurchased = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(DownloadStartSerialState object, Parcel parcel) {
                object.isSeasonPurchased = parcel.readByte() == 1;
            }

            @Override
            public void write(DownloadStartSerialState object, Parcel parcel) {
                parcel.writeByte((byte) (object.isSeasonPurchased ? 1 : 0));
            }

            @Override
            public void clone(DownloadStartSerialState to, DownloadStartSerialState from) {
                to.isSeasonPurchased = from.isSeasonPurchased;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialState.isSeasonPurchased";
            }
        });
        fieldMap.put("qualityText", new JacksonJsoner.FieldInfo<DownloadStartSerialState, String>() {
            @Override
            public void read(DownloadStartSerialState object, JsonParser parser, JsonNode node) throws IOException {
                // getValueAsString returns null for JSON null, which the next line guards before
                // interning.
                object.qualityText = parser.getValueAsString();
                // Interning lets equal strings share one pooled instance; null stays null.
                if (object.qualityText != null) object.qualityText = object.qualityText.intern();
            }

            @Override
            public void read(DownloadStartSerialState object, Parcel parcel) {
                object.qualityText = parcel.readString();
                if (object.qualityText != null) object.qualityText = object.qualityText.intern();
            }

            @Override
            public void write(DownloadStartSerialState object, Parcel parcel) {
                parcel.writeString(object.qualityText);
            }

            @Override
            public void clone(DownloadStartSerialState to, DownloadStartSerialState from) {
                // Strings are immutable, so sharing the reference acts as a copy.
                to.qualityText = from.qualityText;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialState.qualityText";
            }
        });
        // Array handler: each operation is given DownloadStartSerialTabState.class, so elements
        // are mapped by that type's own handlers.
        fieldMap.put("tabs", new JacksonJsoner.FieldInfo<DownloadStartSerialState, DownloadStartSerialTabState[]>() {
            @Override
            public void read(DownloadStartSerialState object, JsonParser parser, JsonNode node) throws IOException {
                // The collection from readArray is turned into a typed array. Passing a
                // zero-length array makes toArray allocate one of exactly the right size, so three
                // parsed tabs give a length-3 array and an empty collection gives an empty array,
                // not null.
                object.tabs = JacksonJsoner.readArray(parser, node, DownloadStartSerialTabState.class).toArray(new DownloadStartSerialTabState[0]);
            }

            @Override
            public void read(DownloadStartSerialState object, Parcel parcel) {
                // Must stay paired with writeArray below, since the layout of the array on the
                // Parcel is defined by Serializer alone.
                object.tabs = Serializer.readArray(parcel, DownloadStartSerialTabState.class);
            }

            @Override
            public void write(DownloadStartSerialState object, Parcel parcel) {
                Serializer.writeArray(parcel, object.tabs, DownloadStartSerialTabState.class);
            }

            @Override
            public void clone(DownloadStartSerialState to, DownloadStartSerialState from) {
                // Copier.cloneArray builds the target array, so to.tabs does not share the source
                // array object.
                to.tabs = Copier.cloneArray(from.tabs, DownloadStartSerialTabState.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialState.tabs";
            }
        });
        // Same String pattern as qualityText: it reads from JSON or Parcel, interns non-null
        // values, and shares the reference on clone.
        fieldMap.put("title", new JacksonJsoner.FieldInfo<DownloadStartSerialState, String>() {
            @Override
            public void read(DownloadStartSerialState object, JsonParser parser, JsonNode node) throws IOException {
                object.title = parser.getValueAsString();
                if (object.title != null) object.title = object.title.intern();
            }

            @Override
            public void read(DownloadStartSerialState object, Parcel parcel) {
                object.title = parcel.readString();
                if (object.title != null) object.title = object.title.intern();
            }

            @Override
            public void write(DownloadStartSerialState object, Parcel parcel) {
                parcel.writeString(object.title);
            }

            @Override
            public void clone(DownloadStartSerialState to, DownloadStartSerialState from) {
                to.title = from.title;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DownloadStartSerialState.title";
            }
        });
    }

    /**
     * Ignores clazz and always returns a new DownloadStartSerialState. The unchecked cast holds
     * only when this type or a supertype is requested.
     */
    @Override
    public <T> T create(Class<T> clazz) {
        return (T) new DownloadStartSerialState();
    }

    /**
     * Every slot of the returned array is null; for example, size 2 gives two nulls. A negative
     * size throws NegativeArraySizeException.
     */
    @Override
    public <T> T[] createArray(int size) {
        return (T[]) new DownloadStartSerialState[size];
    }

    /**
     * Fixed constant returned on every call as this mapping's current version.
     */
    @Override
    public int getCurrentVersion() {
        return -1057227770;
    }
}
