/*
 * Gives the mapping layer what it needs to rebuild, serialize and copy a PersonsRecyclerState.
 * fill registers one handler for the int index and one for the PersonItemState array. Each handler
 * reads its field from JSON, reads it from and writes it to a Parcel, and copies it between two
 * instances. create and createArray supply the instances and arrays that the handlers fill,
 * whatever class is requested.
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
import ru.valvonex.models.screen.state.PersonItemState;
import ru.valvonex.models.screen.state.PersonsRecyclerState;

public final class PersonsRecyclerStateObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public int getCurrentVersion() {
        // Returns the same constant on every call, with no computation from the fields.
        return 1502134978;
    }

    @Override
    public <T> T create(Class<T> clazz) {
        // The requested class is not used, and each call constructs a new PersonsRecyclerState.
        return (T)new PersonsRecyclerState();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] createArray(int size) {
        // The cast is unchecked, and the runtime array type is always PersonsRecyclerState[].
        return (T[])new PersonsRecyclerState[size];
    }

    @Override
    public void fill(Map out) {
        out.put("currentItemVisibleIndex", new JacksonJsoner.FieldInfoInt<PersonsRecyclerState>() {

            @Override
            public void read(PersonsRecyclerState object, JsonParser jp, JsonNode node) throws IOException {
                // Parsed from the parser alone; the JSON node is not used for this int field.
                object.currentItemVisibleIndex = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void read(PersonsRecyclerState object, Parcel parcel) {
                // Must read the same int that write stores, so readInt and writeInt change
                // together.
                object.currentItemVisibleIndex = parcel.readInt();
            }

            @Override
            public void write(PersonsRecyclerState object, Parcel parcel) {
                parcel.writeInt(object.currentItemVisibleIndex);
            }

            @Override
            public void clone(PersonsRecyclerState to, PersonsRecyclerState from) {
                to.currentItemVisibleIndex = from.currentItemVisibleIndex;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.PersonsRecyclerState.currentItemVisibleIndex";
            }
        });
        out.put("items", new JacksonJsoner.FieldInfo<PersonsRecyclerState, PersonItemState[]>() {

            @Override
            public void read(PersonsRecyclerState object, JsonParser jp, JsonNode node) throws IOException {
                // toArray with a zero-length PersonItemState array yields a correctly typed array
                // sized to the collection: five parsed items give a PersonItemState[5].
                object.items = JacksonJsoner.readArray(jp, node, PersonItemState.class).toArray(new PersonItemState[0]);
            }

            @Override
            public void read(PersonsRecyclerState object, Parcel parcel) {
                object.items = Serializer.readArray(parcel, PersonItemState.class);
            }

            @Override
            public void write(PersonsRecyclerState object, Parcel parcel) {
                // Paired with Serializer.readArray in the Parcel read above, and both calls name
                // PersonItemState.class.
                Serializer.writeArray(parcel, object.items, PersonItemState.class);
            }

            @Override
            public void clone(PersonsRecyclerState to, PersonsRecyclerState from) {
                // Goes through Copier.cloneArray instead of assigning from.items directly.
                to.items = Copier.cloneArray(from.items, PersonItemState.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.PersonsRecyclerState.items";
            }
        });
    }
}
