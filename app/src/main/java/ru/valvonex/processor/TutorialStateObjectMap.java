/*
 * Handles a TutorialState, which has an items array of TutorialItemState and a title string. fill
 * registers both handlers. The array handler passes the element class to JacksonJsoner, Serializer
 * and Copier, so element work happens there, while title is interned on read and shared on clone.
 * create and createArray build empty instances and arrays through unchecked casts.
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
import ru.valvonex.models.screen.state.TutorialItemState;
import ru.valvonex.models.screen.state.TutorialState;

public final class TutorialStateObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public <T> T create(Class<T> type) {
        return (T) new TutorialState();
    }


    @Override
    public <T> T[] createArray(int size) {
        return (T[]) new TutorialState[size];
    }


    @Override
    public void fill(Map map) {
        map.put("items", new JacksonJsoner.FieldInfo<TutorialState, TutorialItemState[]>() {
            @Override
            public void read(TutorialState object, JsonParser jp, JsonNode node) throws IOException {
                object.items = JacksonJsoner.readArray(jp, node, TutorialItemState.class).toArray(new TutorialItemState[0]);
            }
            @Override
            public void read(TutorialState object, Parcel parcel) {
                object.items = Serializer.readArray(parcel, TutorialItemState.class);
            }
            @Override
            public void write(TutorialState object, Parcel parcel) {
                Serializer.writeArray(parcel, object.items, TutorialItemState.class);
            }
            @Override
            public void clone(TutorialState dst, TutorialState src) {
                dst.items = Copier.cloneArray(src.items, TutorialItemState.class);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TutorialState.items";
            }

        });
        map.put("title", new JacksonJsoner.FieldInfo<TutorialState, String>() {
            @Override
            public void read(TutorialState object, JsonParser jp, JsonNode node) throws IOException {
                // getValueAsString returns null for a JSON null, object or array; the guard skips
                // intern in that case.
                object.title = jp.getValueAsString();
                if (object.title != null) object.title = object.title.intern();
            }
            @Override
            public void read(TutorialState object, Parcel parcel) {
                object.title = parcel.readString();
                if (object.title != null) object.title = object.title.intern();
            }
            @Override
            public void write(TutorialState object, Parcel parcel) {
                parcel.writeString(object.title);
            }
            @Override
            public void clone(TutorialState dst, TutorialState src) {
                dst.title = src.title;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TutorialState.title";
            }

        });
    }

    /**
     * Literal version constant; adding a field to fill does not change it.
     */
    @Override
    public int getCurrentVersion() {
        return -1101240817;
    }
}
