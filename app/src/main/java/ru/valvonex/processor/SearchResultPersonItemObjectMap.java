/*
 * Describes how SearchResultPersonItem objects are created and how their one mapped field,
 * subtitleTwo, moves between JSON, a Parcel and a clone. create and createArray supply new
 * instances and arrays. fill adds a single field descriptor keyed by the JSON name.
 * getCurrentVersion returns a fixed integer.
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
import ru.valvonex.models.content.SearchResultPersonItem;

public final class SearchResultPersonItemObjectMap extends ObjectMap<String, IFieldInfo> {
    @Override
    public <T> T create(Class<T> clazz) {
        return (T) new SearchResultPersonItem();
    }

    @Override
    public <T> T[] createArray(int size) {
        return (T[]) new SearchResultPersonItem[size];
    }

    @Override
    public void fill(Map fieldInfos) {
        fieldInfos.put("subtitleTwo", new JacksonJsoner.FieldInfo<SearchResultPersonItem, String>() {
            @Override
            public void read(SearchResultPersonItem object, JsonParser parser, JsonNode node) throws IOException {
                // getValueAsString may yield null, which is kept as is. Non-null values are
                // interned, so equal subtitles read from many items share one String instance.
                object.subtitleTwo = parser.getValueAsString();
                if (object.subtitleTwo != null) {
                    object.subtitleTwo = object.subtitleTwo.intern();
                }
            }

            @Override
            public void read(SearchResultPersonItem object, Parcel parcel) {
                object.subtitleTwo = parcel.readString();
                if (object.subtitleTwo != null) {
                    object.subtitleTwo = object.subtitleTwo.intern();
                }
            }

            @Override
            public void write(SearchResultPersonItem object, Parcel parcel) {
                parcel.writeString(object.subtitleTwo);
            }

            @Override
            public void clone(SearchResultPersonItem clone, SearchResultPersonItem original) {
                // Assigns the same String reference to the clone; no new string is created.
                clone.subtitleTwo = original.subtitleTwo;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.content.SearchResultPersonItem.subtitleTwo";
            }
        });
    }

    @Override
    public int getCurrentVersion() {
        // A fixed constant reported as this map's version; it is not computed from the registered
        // fields.
        return 1195259493;
    }
}
