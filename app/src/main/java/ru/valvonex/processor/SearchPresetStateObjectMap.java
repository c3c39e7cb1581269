/*
 * Maps the three JSON keys of SearchPresetState to field handlers: isLoaded as a one-byte flag,
 * title as an interned string and tabs as an array of CategoryState. The array handler hands its
 * reading, writing and copying to JacksonJsoner.readArray, Serializer and Copier, passing
 * CategoryState.class each time. create, createArray and getCurrentVersion complete the map, so
 * that instances and arrays of SearchPresetState can be built.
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
import ru.valvonex.models.screen.state.CategoryState;
import ru.valvonex.models.screen.state.SearchPresetState;

public final class SearchPresetStateObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public void fill(Map map) {
        map.put("isLoaded", new JacksonJsoner.FieldInfoBoolean<SearchPresetState>() {
            @Override
            public void read(SearchPresetState object, JsonParser jp, JsonNode node) throws IOException {
                object.isLoaded = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(SearchPresetState object, Parcel parcel) {
                // Only byte 1 reads as true; anything else is false.
                object.isLoaded = parcel.readByte() == 1;
            }

            @Override
            public void write(SearchPresetState object, Parcel parcel) {
                parcel.writeByte(object.isLoaded ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(SearchPresetState to, SearchPresetState from) {
                to.isLoaded = from.isLoaded;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SearchPresetState.isLoaded";
            }
        });
        map.put("tabs", new JacksonJsoner.FieldInfo<SearchPresetState, CategoryState[]>() {
            @Override
            public void read(SearchPresetState object, JsonParser jp, JsonNode node) throws IOException {
                // toArray copies the result of readArray into a new CategoryState array of
                // matching length, so two parsed tabs give an array of length 2. The zero-length
                // argument only fixes the element type.
                object.tabs = JacksonJsoner.readArray(jp, node, CategoryState.class).toArray(new CategoryState[0]);
            }

            @Override
            public void read(SearchPresetState object, Parcel parcel) {
                // Uses the same element class as writeArray below, and the two calls must stay
                // matched for the array to read back.
                object.tabs = Serializer.readArray(parcel, CategoryState.class);
            }

            @Override
            public void write(SearchPresetState object, Parcel parcel) {
                Serializer.writeArray(parcel, object.tabs, CategoryState.class);
            }

            @Override
            public void clone(SearchPresetState to, SearchPresetState from) {
                // Goes through Copier.cloneArray with the element class, instead of assigning the
                // source reference as the scalar fields do.
                to.tabs = Copier.cloneArray(from.tabs, CategoryState.class);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SearchPresetState.tabs";
            }
        });
        map.put("title", new JacksonJsoner.FieldInfo<SearchPresetState, String>() {
            @Override
            public void read(SearchPresetState object, JsonParser jp, JsonNode node) throws IOException {
                object.title = jp.getValueAsString();
                // Interning makes equal titles share one instance; a null title stays null.
                if (object.title != null) object.title = object.title.intern();
            }

            @Override
            public void read(SearchPresetState object, Parcel parcel) {
                object.title = parcel.readString();
                if (object.title != null) object.title = object.title.intern();
            }

            @Override
            public void write(SearchPresetState object, Parcel parcel) {
                parcel.writeString(object.title);
            }

            @Override
            public void clone(SearchPresetState to, SearchPresetState from) {
                to.title = from.title;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SearchPresetState.title";
            }
        });
    }

    @Override
    public <T> T create(Class<T> to) {
        // Always builds a new SearchPresetState and ignores the class argument.
        return (T) new SearchPresetState();
    }

    @Override
    public <T> T[] createArray(int count) {
        return (T[]) new SearchPresetState[count];
    }

    @Override
    public int getCurrentVersion() {
        // Returns a fixed constant on every call.
        return 763946;
    }
}
