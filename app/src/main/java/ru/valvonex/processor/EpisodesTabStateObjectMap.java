/*
 * Provides the handler set for EpisodesTabState, whose only mapped field is an array of
 * SectionItemScreenState. The JSON, Parcel and clone paths each delegate the element work to the
 * shared JacksonJsoner, Serializer and Copier helpers, passing SectionItemScreenState.class so
 * they know the element type.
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
import ru.valvonex.models.screen.state.EpisodesTabState;
import ru.valvonex.models.screen.state.SectionItemScreenState;

public final class EpisodesTabStateObjectMap extends ObjectMap<String,IFieldInfo> {
    @Override
    public int getCurrentVersion() {
        return 224287015;
    }

    @Override
    public <T> T create(Class<T> objectClass) {
        return (T)new EpisodesTabState();
    }

    @Override
    public <T> T[] createArray(int length) {
        return (T[])new EpisodesTabState[length];
    }

    @Override
    public void fill(Map<String,IFieldInfo> map) {
        map.put("episodes",new JacksonJsoner.FieldInfo<EpisodesTabState,SectionItemScreenState[]>() {
            @Override
            public void read(EpisodesTabState object,JsonParser jp,JsonNode node) throws IOException {
                // Whatever readArray returns is turned into a typed array by toArray. Passing a
                // zero-length array lets toArray allocate one of the right size, so an empty
                // result becomes a length-0 array.
                object.episodes = JacksonJsoner.readArray(jp, node, SectionItemScreenState.class).toArray(new SectionItemScreenState[0]);
            }
            @Override
            public void read(EpisodesTabState object,Parcel in) {
                object.episodes = Serializer.readArray(in,SectionItemScreenState.class);
            }
            @Override
            public void write(EpisodesTabState object,Parcel out) {
                Serializer.writeArray(out,object.episodes,SectionItemScreenState.class);
            }
            @Override
            public void clone(EpisodesTabState to,EpisodesTabState from) {
                // Goes through Copier.cloneArray with the element class rather than copying the
                // reference as the scalar fields elsewhere do.
                to.episodes = Copier.cloneArray(from.episodes,SectionItemScreenState.class);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.EpisodesTabState.episodes";
            }
        });
    }
}
