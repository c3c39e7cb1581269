/*
 * Binds the JSON keys of UnsubscribeSurveyGalleryState to field handlers for JSON parsing, Parcel
 * reading and writing, and copying between instances. fill registers four entries: the isLoaded
 * flag, an array of CollectionItemState items, and two interned strings. The items handler passes
 * CollectionItemState.class to JacksonJsoner, Serializer and Copier so the nested elements are
 * handled by their own type. create and createArray give the mapping code empty gallery states and
 * arrays to populate.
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
import ru.valvonex.models.screen.state.CollectionItemState;
import ru.valvonex.models.screen.state.UnsubscribeSurveyGalleryState;

public final class UnsubscribeSurveyGalleryStateObjectMap extends ObjectMap<String, IFieldInfo>
{
    @Override
    public void fill(Map map) {
        // The flag is parsed with tryParseBoolean and stored in a Parcel as one byte, 1 for true
        // and 0 for false.
        map.put("isLoaded", new JacksonJsoner.FieldInfoBoolean<UnsubscribeSurveyGalleryState>() {
            @Override
            public void read(UnsubscribeSurveyGalleryState object, JsonParser jp, JsonNode node) throws IOException {
                object.isLoaded = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(UnsubscribeSurveyGalleryState object, Parcel parcel) {
                // Any byte other than 1 reads as false, so a read from the wrong position quietly
                // produces false instead of failing.
                object.isLoaded = parcel.readByte() == 1;
            }
            @Override
            public void write(UnsubscribeSurveyGalleryState object, Parcel parcel) {
                parcel.writeByte((byte)(object.isLoaded ? 1 : 0));
            }
            @Override
            public void clone(UnsubscribeSurveyGalleryState to, UnsubscribeSurveyGalleryState from) {
                to.isLoaded = from.isLoaded;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UnsubscribeSurveyGalleryState.isLoaded";
            }
        });
        // Items are nested objects, so each of the read, write and clone steps is given the
        // element class it needs to build CollectionItemState instances.
        map.put("items", new JacksonJsoner.FieldInfo<UnsubscribeSurveyGalleryState,CollectionItemState[]> (){
            @Override
            public void read(UnsubscribeSurveyGalleryState object, JsonParser jp, JsonNode node) throws IOException {
                // The collection from readArray is turned into a right-sized array, so an empty
                // JSON array gives a length-0 array.
                object.items = JacksonJsoner.readArray(jp, node, CollectionItemState.class).toArray(new CollectionItemState[0]);
            }
            @Override
            public void read(UnsubscribeSurveyGalleryState object, Parcel parcel) {
                object.items = Serializer.readArray(parcel, CollectionItemState.class);
            }
            @Override
            public void write(UnsubscribeSurveyGalleryState object, Parcel parcel) {
                Serializer.writeArray(parcel, object.items, CollectionItemState.class);
            }
            @Override
            public void clone(UnsubscribeSurveyGalleryState to, UnsubscribeSurveyGalleryState from) {
                // The items array is copied through Copier.cloneArray with its element class
                // instead of sharing the source's array reference.
                to.items = Copier.cloneArray(from.items, CollectionItemState.class);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UnsubscribeSurveyGalleryState.items";
            }
        });
        // Text fields are interned after reading so equal strings share one pooled instance; the
        // null check stops intern being called on a missing value.
        map.put("subtitle", new JacksonJsoner.FieldInfo<UnsubscribeSurveyGalleryState,String> (){
            @Override
            public void read(UnsubscribeSurveyGalleryState object, JsonParser jp, JsonNode node) throws IOException {
                object.subtitle = jp.getValueAsString();
                if (object.subtitle != null) {
                    object.subtitle = object.subtitle.intern();
                }
            }
            @Override
            public void read(UnsubscribeSurveyGalleryState object, Parcel parcel) {
                object.subtitle = parcel.readString();
                if (object.subtitle != null) {
                    object.subtitle = object.subtitle.intern();
                }
            }
            public void write(UnsubscribeSurveyGalleryState object, Parcel parcel) {
                parcel.writeString(object.subtitle);
            }
            public void clone(UnsubscribeSurveyGalleryState to, UnsubscribeSurveyGalleryState from) {
                to.subtitle = from.subtitle;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UnsubscribeSurveyGalleryState.subtitle";
            }
        });
        // title follows the subtitle pattern; clone assigns the same string reference, since
        // strings cannot change.
        map.put("title", new JacksonJsoner.FieldInfo<UnsubscribeSurveyGalleryState,String> (){
            @Override
            public void read(UnsubscribeSurveyGalleryState object, JsonParser jp, JsonNode node) throws IOException {
                object.title = jp.getValueAsString();
                if (object.title != null) {
                    object.title = object.title.intern();
                }
            }
            @Override
            public void read(UnsubscribeSurveyGalleryState object, Parcel parcel) {
                object.title = parcel.readString();
                if (object.title != null) {
                    object.title = object.title.intern();
                }
            }
            public void write(UnsubscribeSurveyGalleryState object, Parcel parcel) {
                parcel.writeString(object.title);
            }
            public void clone(UnsubscribeSurveyGalleryState to, UnsubscribeSurveyGalleryState from) {
                to.title = from.title;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UnsubscribeSurveyGalleryState.title";
            }
        });
    }
    @Override
    public int getCurrentVersion() {
        // Fixed version constant for this gallery map.
        return 1712414044;
    }
    @Override
    public <T> T create(Class<T> type) {
        // Always builds an UnsubscribeSurveyGalleryState, whatever class is passed in.
        return (T) new UnsubscribeSurveyGalleryState();
    }
    @Override
    public <T> T[] createArray(int size) {
        // Returns an array of the requested size with every element null; a negative size throws
        // NegativeArraySizeException.
        return (T[]) new UnsubscribeSurveyGalleryState[size];
    }
}
