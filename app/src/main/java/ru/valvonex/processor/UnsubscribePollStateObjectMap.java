/*
 * Binds the JSON keys of UnsubscribePollState to handlers that fill its fields from a Jackson
 * parser or a Parcel, write them back to a Parcel, and copy them from one instance to another.
 * fill builds the map once with five entries: two strings, two booleans and an array of
 * UnsubscribePollAnswerState. The array handler hands the nested elements to JacksonJsoner,
 * Serializer and Copier with the element class, so each answer is processed through that class's
 * own mapping. create and createArray provide the blank objects and arrays those readers fill.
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
import ru.valvonex.models.screen.state.UnsubscribePollAnswerState;
import ru.valvonex.models.screen.state.UnsubscribePollState;

public final class UnsubscribePollStateObjectMap extends ObjectMap<String, IFieldInfo>
{
    @Override
    public void fill(Map map) {
        // Strings are read as text and interned, skipping intern when the result is null because
        // calling it on null would throw; clone shares the reference, since strings are immutable.
        map.put("description", new JacksonJsoner.FieldInfo<UnsubscribePollState,String> (){
            @Override
            public void read(UnsubscribePollState object, JsonParser jp, JsonNode node) throws IOException {
                object.description = jp.getValueAsString();
                if (object.description != null) {
                    object.description = object.description.intern();
                }
            }
            @Override
            public void read(UnsubscribePollState object, Parcel parcel) {
                object.description = parcel.readString();
                if (object.description != null) {
                    object.description = object.description.intern();
                }
            }
            public void write(UnsubscribePollState object, Parcel parcel) {
                parcel.writeString(object.description);
            }
            public void clone(UnsubscribePollState to, UnsubscribePollState from) {
                to.description = from.description;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UnsubscribePollState.description";
            }
        });
        // Booleans go through JacksonJsoner.tryParseBoolean for JSON and travel as a single byte
        // in a Parcel.
        map.put("isGooglePlaySubscription", new JacksonJsoner.FieldInfoBoolean<UnsubscribePollState>() {
            @Override
            public void read(UnsubscribePollState object, JsonParser jp, JsonNode node) throws IOException {
                object.isGooglePlaySubscription = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(UnsubscribePollState object, Parcel parcel) {
                // Only a byte equal to 1 reads as true, so 0 and any other value such as 2 all
                // read back as false.
                object.isGooglePlaySubscription = parcel.readByte() == 1;
            }
            @Override
            public void write(UnsubscribePollState object, Parcel parcel) {
                // Writes 1 for true and 0 for false, the exact pair the read above expects.
                parcel.writeByte((byte)(object.isGooglePlaySubscription ? 1 : 0));
            }
            @Override
            public void clone(UnsubscribePollState to, UnsubscribePollState from) {
                to.isGooglePlaySubscription = from.isGooglePlaySubscription;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UnsubscribePollState.isGooglePlaySubscription";
            }
        });
        map.put("isOtherAnswerChecked", new JacksonJsoner.FieldInfoBoolean<UnsubscribePollState>() {
            @Override
            public void read(UnsubscribePollState object, JsonParser jp, JsonNode node) throws IOException {
                object.isOtherAnswerChecked = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(UnsubscribePollState object, Parcel parcel) {
                object.isOtherAnswerChecked = parcel.readByte() == 1;
            }
            @Override
            public void write(UnsubscribePollState object, Parcel parcel) {
                parcel.writeByte((byte)(object.isOtherAnswerChecked ? 1 : 0));
            }
            @Override
            public void clone(UnsubscribePollState to, UnsubscribePollState from) {
                to.isOtherAnswerChecked = from.isOtherAnswerChecked;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UnsubscribePollState.isOtherAnswerChecked";
            }
        });
        // The element class is passed to every helper because the array's component type is
        // otherwise not available to them at run time.
        map.put("items", new JacksonJsoner.FieldInfo<UnsubscribePollState,UnsubscribePollAnswerState[]> (){
            @Override
            public void read(UnsubscribePollState object, JsonParser jp, JsonNode node) throws IOException {
                // readArray yields a collection, and toArray with a zero-length argument allocates
                // an array of the exact size, so three JSON answers become a length-3 array.
                object.items = JacksonJsoner.readArray(jp, node, UnsubscribePollAnswerState.class).toArray(new UnsubscribePollAnswerState[0]);
            }
            @Override
            public void read(UnsubscribePollState object, Parcel parcel) {
                // Serializer.readArray must consume exactly what Serializer.writeArray below
                // produced, in the same order relative to the other fields.
                object.items = Serializer.readArray(parcel, UnsubscribePollAnswerState.class);
            }
            @Override
            public void write(UnsubscribePollState object, Parcel parcel) {
                Serializer.writeArray(parcel, object.items, UnsubscribePollAnswerState.class);
            }
            @Override
            public void clone(UnsubscribePollState to, UnsubscribePollState from) {
                // Unlike the string and boolean fields, the array is copied through
                // Copier.cloneArray rather than by assigning the reference.
                to.items = Copier.cloneArray(from.items, UnsubscribePollAnswerState.class);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UnsubscribePollState.items";
            }
        });
        // title uses the same read, intern and null-check sequence as description.
        map.put("title", new JacksonJsoner.FieldInfo<UnsubscribePollState,String> (){
            @Override
            public void read(UnsubscribePollState object, JsonParser jp, JsonNode node) throws IOException {
                object.title = jp.getValueAsString();
                if (object.title != null) {
                    object.title = object.title.intern();
                }
            }
            @Override
            public void read(UnsubscribePollState object, Parcel parcel) {
                object.title = parcel.readString();
                if (object.title != null) {
                    object.title = object.title.intern();
                }
            }
            public void write(UnsubscribePollState object, Parcel parcel) {
                parcel.writeString(object.title);
            }
            public void clone(UnsubscribePollState to, UnsubscribePollState from) {
                to.title = from.title;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UnsubscribePollState.title";
            }
        });
    }
    @Override
    public int getCurrentVersion() {
        // Fixed version constant for this map, not derived from the registered keys.
        return 877137437;
    }
    @Override
    public <T> T create(Class<T> type) {
        // Returns a new UnsubscribePollState regardless of the requested class; the unchecked cast
        // means a mismatched caller fails only where the result is used.
        return (T) new UnsubscribePollState();
    }
    @Override
    public <T> T[] createArray(int size) {
        // The array has the requested length with all slots null, ready to be filled element by
        // element.
        return (T[]) new UnsubscribePollState[size];
    }
}
