/*
 * Registers a handler for each of the four fields of a TutorialItemState. Each handler reads its
 * field from a Jackson parser, reads and writes it through a Parcel, copies it between two
 * instances, and returns its qualified name. Three fields are strings, interned after every read,
 * and id is a primitive int. create and createArray make the instances and arrays that a caller
 * fills through these handlers; TutorialState's items array holds elements of this type.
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
import ru.valvonex.models.screen.state.TutorialItemState;

public final class TutorialItemStateObjectMap extends ObjectMap<String, IFieldInfo> {

    /**
     * Ignores its argument and returns a fresh TutorialItemState through an unchecked cast.
     */
    @Override
    public <T> T create(Class<T> type) {
        return (T) new TutorialItemState();
    }


    /**
     * The returned array has null slots and runtime type TutorialItemState[]; a negative size
     * throws NegativeArraySizeException.
     */
    @Override
    public <T> T[] createArray(int size) {
        return (T[]) new TutorialItemState[size];
    }


    /**
     * Four entries; the keys match JSON names, while getName returns the qualified field names.
     */
    @Override
    public void fill(Map map) {
        map.put("description", new JacksonJsoner.FieldInfo<TutorialItemState, String>() {
            @Override
            public void read(TutorialItemState object, JsonParser jp, JsonNode node) throws IOException {
                object.description = jp.getValueAsString();
                if (object.description != null) object.description = object.description.intern();
            }
            @Override
            public void read(TutorialItemState object, Parcel parcel) {
                object.description = parcel.readString();
                if (object.description != null) object.description = object.description.intern();
            }
            @Override
            public void write(TutorialItemState object, Parcel parcel) {
                parcel.writeString(object.description);
            }
            @Override
            public void clone(TutorialItemState dst, TutorialItemState src) {
                dst.description = src.description;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TutorialItemState.description";
            }

        });
        // int field: JSON conversion is left to tryParseInteger, and in the parcel it is a single
        // int, written and read as a pair.
        map.put("id", new JacksonJsoner.FieldInfoInt<TutorialItemState>() {
            @Override
            public void read(TutorialItemState object, JsonParser jp, JsonNode node) throws IOException {
                object.id = JacksonJsoner.tryParseInteger(jp);
            }
            @Override
            public void read(TutorialItemState object, Parcel parcel) {
                object.id = parcel.readInt();
            }
            @Override
            public void write(TutorialItemState object, Parcel parcel) {
                parcel.writeInt(object.id);
            }
            @Override
            public void clone(TutorialItemState dst, TutorialItemState src) {
                dst.id = src.id;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TutorialItemState.id";
            }

        });
        // Same as description: interned on read, reference copied on clone since Strings are
        // immutable.
        map.put("image", new JacksonJsoner.FieldInfo<TutorialItemState, String>() {
            @Override
            public void read(TutorialItemState object, JsonParser jp, JsonNode node) throws IOException {
                object.image = jp.getValueAsString();
                if (object.image != null) object.image = object.image.intern();
            }
            @Override
            public void read(TutorialItemState object, Parcel parcel) {
                object.image = parcel.readString();
                if (object.image != null) object.image = object.image.intern();
            }
            @Override
            public void write(TutorialItemState object, Parcel parcel) {
                parcel.writeString(object.image);
            }
            @Override
            public void clone(TutorialItemState dst, TutorialItemState src) {
                dst.image = src.image;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TutorialItemState.image";
            }

        });
        // Same string handling for title, through both the JSON and the parcel read.
        map.put("title", new JacksonJsoner.FieldInfo<TutorialItemState, String>() {
            @Override
            public void read(TutorialItemState object, JsonParser jp, JsonNode node) throws IOException {
                object.title = jp.getValueAsString();
                if (object.title != null) object.title = object.title.intern();
            }
            @Override
            public void read(TutorialItemState object, Parcel parcel) {
                object.title = parcel.readString();
                if (object.title != null) object.title = object.title.intern();
            }
            @Override
            public void write(TutorialItemState object, Parcel parcel) {
                parcel.writeString(object.title);
            }
            @Override
            public void clone(TutorialItemState dst, TutorialItemState src) {
                dst.title = src.title;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TutorialItemState.title";
            }

        });
    }

    /**
     * Literal constant, not derived from the four fields above.
     */
    @Override
    public int getCurrentVersion() {
        return -1518705100;
    }
}
