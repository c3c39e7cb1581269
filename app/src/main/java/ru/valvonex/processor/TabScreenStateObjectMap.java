/*
 * Registers the only handler for TabScreenState, its title, so a generic mapper can create
 * instances and arrays, read the title from JSON or a Parcel, write it back and copy it between
 * instances. A non-null title is interned on both read paths, so equal titles share one String
 * instance, and cloning copies the reference, which is enough because String is immutable.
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
import ru.valvonex.models.screen.state.TabScreenState;

public final class TabScreenStateObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public int getCurrentVersion() {
        // A literal constant, not derived from the single registered field.
        return 1195259493;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T create(Class<T> cls) {
        // cls is ignored, and a TabScreenState is returned for any request.
        return (T) new TabScreenState();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] createArray(int size) {
        return (T[]) new TabScreenState[size];
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fill(Map fields) {
        fields.put("title", new JacksonJsoner.FieldInfo<TabScreenState, String>() {

            @Override
            public void read(TabScreenState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                sourceClass.title = jp.getValueAsString();
                // getValueAsString gives null for a JSON null, and this check keeps intern from
                // throwing on it.
                if(sourceClass.title != null) {
                    sourceClass.title = sourceClass.title.intern();
                }
            }

            @Override
            public void read(TabScreenState client, Parcel parcel) {
                client.title = parcel.readString();
                if(client.title != null) {
                    client.title = client.title.intern();
                }
            }

            @Override
            public void write(TabScreenState client, Parcel parcel) {
                parcel.writeString(client.title);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabScreenState.title";
            }

            @Override
            public void clone(final TabScreenState dest, final TabScreenState source) {
                dest.title = source.title;
            }
        });
    }
}
