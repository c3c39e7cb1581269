/*
 * Registers the only handler for SearchPresetInitData, covering the int field presetId. It reads
 * the value from JSON through tryParseInteger or from a Parcel int, writes it with writeInt and
 * copies it by value. The class also provides factories for the type and its arrays.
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
import ru.valvonex.models.screen.initdata.SearchPresetInitData;

public final class SearchPresetInitDataObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public void fill(Map map) {
        map.put("presetId", new JacksonJsoner.FieldInfoInt<SearchPresetInitData>() {
            @Override
            public void read(SearchPresetInitData object, JsonParser jp, JsonNode node) throws IOException {
                object.presetId = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void read(SearchPresetInitData object, Parcel parcel) {
                // readInt must stay paired with the writeInt below so that the next field read
                // from the Parcel starts at the right position.
                object.presetId = parcel.readInt();
            }

            @Override
            public void write(SearchPresetInitData object, Parcel parcel) {
                parcel.writeInt(object.presetId);
            }

            @Override
            public void clone(SearchPresetInitData to, SearchPresetInitData from) {
                // A plain int assignment, so the two objects share nothing afterwards.
                to.presetId = from.presetId;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.SearchPresetInitData.presetId";
            }
        });
    }

    @Override
    public <T> T create(Class<T> to) {
        // The requested class is ignored and a new SearchPresetInitData is returned.
        return (T) new SearchPresetInitData();
    }

    @Override
    public <T> T[] createArray(int count) {
        return (T[]) new SearchPresetInitData[count];
    }

    @Override
    public int getCurrentVersion() {
        // Returns a fixed constant on every call.
        return 104431;
    }
}
