/*
 * Registers the single field handler of DescriptionState, for its description text. The handler
 * reads the text from JSON or a Parcel, writes it to a Parcel, copies it between instances and
 * reports its qualified name, while create and createArray give the ObjectMap base new instances
 * and arrays.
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
import ru.valvonex.models.screen.state.DescriptionState;

public final class DescriptionStateObjectMap extends ObjectMap<String, IFieldInfo> {
    public DescriptionStateObjectMap() {
        super();
    }

    @Override
    public int getCurrentVersion() {
        return 1195259493;
    }

    @Override
    public <T> T create(Class<T> tClass) {
        // Ignores tClass and always returns a new DescriptionState.
        return (T) new DescriptionState();
    }

    @Override
    public <T> T[] createArray(int count) {
        return (T[]) new DescriptionState[count];
    }

    @Override
    public void fill(Map map) {

        map.put("description", new JacksonJsoner.FieldInfo <DescriptionState, String>() {
            @Override
            public void read(DescriptionState object, JsonParser jp, JsonNode node) throws IOException {
                                object.description = jp.getValueAsString();
                // The check is needed because getValueAsString may return null; interning lets
                // equal descriptions share one String instance.
                if (object.description != null) object.description = object.description.intern();
            }
            @Override
            public void read(DescriptionState object, Parcel parcel) {
                object.description = parcel.readString();
                if (object.description != null) object.description = object.description.intern();
            }
            @Override
            public void write(DescriptionState object, Parcel parcel) {
                parcel.writeString(object.description);
            }
            @Override
            public void clone(DescriptionState to, DescriptionState from) {
                // String is immutable, so copying the reference still gives each state an
                // independent value.
                to.description = from.description;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DescriptionState.description";
            }
        }
);
    }
}
