/*
 * Maps the four JSON keys of SearchResultInitData to field handlers. These cover two object arrays
 * (contentItems of CardlistContent and personItems of SearchResultPersonItem), a one-byte flag
 * isSpeechRecognized and an interned query string. Array fields are read from JSON through
 * JacksonJsoner.readArray and turned into typed arrays; they are written, read and copied through
 * Serializer and Copier with their element class. Each handler's Parcel read must mirror its
 * write. create, createArray and getCurrentVersion supply instances, arrays and a fixed number for
 * this type.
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
import ru.valvonex.models.content.CardlistContent;
import ru.valvonex.models.content.SearchResultPersonItem;
import ru.valvonex.models.screen.initdata.SearchResultInitData;

public final class SearchResultInitDataObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public void fill(Map map) {
        map.put("contentItems", new JacksonJsoner.FieldInfo<SearchResultInitData, CardlistContent[]>() {
            @Override
            public void read(SearchResultInitData object, JsonParser jp, JsonNode node) throws IOException {
                // The parsed collection is copied into a new CardlistContent array sized to match,
                // so five cards give an array of length 5.
                object.contentItems = JacksonJsoner.readArray(jp, node, CardlistContent.class).toArray(new CardlistContent[0]);
            }

            @Override
            public void read(SearchResultInitData object, Parcel parcel) {
                object.contentItems = Serializer.readArray(parcel, CardlistContent.class);
            }

            @Override
            public void write(SearchResultInitData object, Parcel parcel) {
                // The element class passed here must match the one given to Serializer.readArray
                // above, or the two calls would not describe the same array.
                Serializer.writeArray(parcel, object.contentItems, CardlistContent.class);
            }

            @Override
            public void clone(SearchResultInitData to, SearchResultInitData from) {
                to.contentItems = Copier.cloneArray(from.contentItems, CardlistContent.class);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.SearchResultInitData.contentItems";
            }
        });
        map.put("isSpeechRecognized", new JacksonJsoner.FieldInfoBoolean<SearchResultInitData>() {
            @Override
            public void read(SearchResultInitData object, JsonParser jp, JsonNode node) throws IOException {
                object.isSpeechRecognized = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(SearchResultInitData object, Parcel parcel) {
                // Only a stored 1 yields true; 0 and any other byte yield false.
                object.isSpeechRecognized = parcel.readByte() == 1;
            }

            @Override
            public void write(SearchResultInitData object, Parcel parcel) {
                parcel.writeByte(object.isSpeechRecognized ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(SearchResultInitData to, SearchResultInitData from) {
                to.isSpeechRecognized = from.isSpeechRecognized;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.SearchResultInitData.isSpeechRecognized";
            }
        });
        map.put("personItems", new JacksonJsoner.FieldInfo<SearchResultInitData, SearchResultPersonItem[]>() {
            @Override
            public void read(SearchResultInitData object, JsonParser jp, JsonNode node) throws IOException {
                // Uses the same conversion as contentItems: two people in the JSON array give a
                // SearchResultPersonItem array of length 2.
                object.personItems = JacksonJsoner.readArray(jp, node, SearchResultPersonItem.class).toArray(new SearchResultPersonItem[0]);
            }

            @Override
            public void read(SearchResultInitData object, Parcel parcel) {
                object.personItems = Serializer.readArray(parcel, SearchResultPersonItem.class);
            }

            @Override
            public void write(SearchResultInitData object, Parcel parcel) {
                Serializer.writeArray(parcel, object.personItems, SearchResultPersonItem.class);
            }

            @Override
            public void clone(SearchResultInitData to, SearchResultInitData from) {
                // Copied through Copier.cloneArray with the element class, unlike query and
                // isSpeechRecognized, which are assigned directly.
                to.personItems = Copier.cloneArray(from.personItems, SearchResultPersonItem.class);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.SearchResultInitData.personItems";
            }
        });
        map.put("query", new JacksonJsoner.FieldInfo<SearchResultInitData, String>() {
            @Override
            public void read(SearchResultInitData object, JsonParser jp, JsonNode node) throws IOException {
                // A query given as the number 7 becomes "7". A JSON null or an object token gives
                // null, and then interning is skipped.
                object.query = jp.getValueAsString();
                if (object.query != null) object.query = object.query.intern();
            }

            @Override
            public void read(SearchResultInitData object, Parcel parcel) {
                object.query = parcel.readString();
                // Interning lets repeated query strings share one instance; the null check keeps a
                // missing value null.
                if (object.query != null) object.query = object.query.intern();
            }

            @Override
            public void write(SearchResultInitData object, Parcel parcel) {
                parcel.writeString(object.query);
            }

            @Override
            public void clone(SearchResultInitData to, SearchResultInitData from) {
                to.query = from.query;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.SearchResultInitData.query";
            }
        });
    }

    @Override
    public <T> T create(Class<T> to) {
        // The class argument is unused. Callers receive a new SearchResultInitData cast to T, so a
        // mismatched T fails where the caller assigns the result.
        return (T) new SearchResultInitData();
    }

    @Override
    public <T> T[] createArray(int count) {
        // Elements start as null, and a count of zero returns an empty array.
        return (T[]) new SearchResultInitData[count];
    }

    @Override
    public int getCurrentVersion() {
        // Returns the same fixed constant on every call.
        return 7136135;
    }
}
