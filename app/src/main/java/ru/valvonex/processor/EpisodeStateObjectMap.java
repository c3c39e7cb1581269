/*
 * Describes how each field of EpisodeState is read from JSON, read from and written to a Parcel,
 * copied between two instances, and named. fill() puts one anonymous JacksonJsoner field handler
 * per field into the caller's map, keyed by the JSON property name. create() and createArray()
 * supply fresh EpisodeState objects and arrays for the code that walks that map. Strings are
 * interned after reading, booleans travel in a Parcel as a single byte, ints go through readInt
 * and writeInt, and getCurrentVersion() returns a fixed constant.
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
import ru.valvonex.models.screen.state.EpisodeState;

/**
 * Maps String keys to IFieldInfo values and has no fields, so one instance can fill any number of
 * maps.
 */
public final class EpisodeStateObjectMap extends ObjectMap<String,IFieldInfo> {
    /**
     * Returns the same hard-coded constant on every call; nothing here derives it from the fields
     * that fill() registers.
     */
    @Override
    public int getCurrentVersion() {
        return 580972633;
    }

    /**
     * Ignores objectClass and always builds a new EpisodeState. Because T is erased, the unchecked
     * cast checks nothing here, and a caller expecting another type gets a ClassCastException
     * where it uses the result.
     */
    @Override
    public <T> T create(Class<T> objectClass) {
        return (T)new EpisodeState();
    }

    /**
     * Returns an EpisodeState array of the given length with every slot null; length 0 gives an
     * empty array and a negative length throws NegativeArraySizeException.
     */
    @Override
    public <T> T[] createArray(int length) {
        return (T[])new EpisodeState[length];
    }

    /**
     * Adds nine entries, one per EpisodeState field, and Map.put replaces any entry already stored
     * under the same key. Each handler's getName returns the fully qualified field name, which
     * differs from the map key: the key "title" pairs with the name
     * ru.valvonex.models.screen.state.EpisodeState.title.
     */
    @Override
    public void fill(Map<String,IFieldInfo> map) {
        map.put("completedText",new JacksonJsoner.FieldInfo<EpisodeState,String>() {
            @Override
            public void read(EpisodeState object,JsonParser jp,JsonNode node) throws IOException {
                // Jackson's getValueAsString gives the text of a string token and the text form of
                // other scalars, so a JSON number 3 becomes "3". It gives null for JSON null,
                // arrays and objects, so completedText may end up null.
                object.completedText = jp.getValueAsString();
                // The null check keeps intern() from throwing on a null value; interning makes
                // equal texts across many EpisodeState objects share one String instance.
                if (object.completedText != null) {
                    object.completedText = object.completedText.intern();
                }
            }
            @Override
            public void read(EpisodeState object,Parcel in) {
                // Reads what write stores with writeString and interns it the same way as the JSON
                // path, so both sources yield the same shared instances.
                object.completedText = in.readString();
                if (object.completedText != null) {
                    object.completedText = object.completedText.intern();
                }
            }
            @Override
            public void write(EpisodeState object,Parcel out) {
                out.writeString(object.completedText);
            }
            @Override
            public void clone(EpisodeState to,EpisodeState from) {
                // Copies the reference; sharing it is harmless because String is immutable.
                to.completedText = from.completedText;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.EpisodeState.completedText";
            }
        });
        map.put("enabled",new JacksonJsoner.FieldInfoBoolean<EpisodeState>() {
            @Override
            public void read(EpisodeState object,JsonParser jp,JsonNode node) throws IOException {
                object.enabled = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(EpisodeState object,Parcel in) {
                // Only the byte 1 reads as true; 0 and any other byte, for example 2, read as
                // false, which matches the write below, since it emits only 1 or 0.
                object.enabled = in.readByte() == 1;
            }
            @Override
            public void write(EpisodeState object,Parcel out) {
                out.writeByte((byte) (object.enabled? 1 : 0));
            }
            @Override
            public void clone(EpisodeState to,EpisodeState from) {
                to.enabled = from.enabled;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.EpisodeState.enabled";
            }
        });
        // Uses the same one-byte encoding as enabled; the two flags are independent, and nothing
        // here ties locked to enabled.
        map.put("locked",new JacksonJsoner.FieldInfoBoolean<EpisodeState>() {
            @Override
            public void read(EpisodeState object,JsonParser jp,JsonNode node) throws IOException {
                object.locked = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(EpisodeState object,Parcel in) {
                object.locked = in.readByte() == 1;
            }
            @Override
            public void write(EpisodeState object,Parcel out) {
                out.writeByte((byte) (object.locked? 1 : 0));
            }
            @Override
            public void clone(EpisodeState to,EpisodeState from) {
                to.locked = from.locked;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.EpisodeState.locked";
            }
        });
        map.put("newEpisodeText",new JacksonJsoner.FieldInfo<EpisodeState,String>() {
            @Override
            public void read(EpisodeState object,JsonParser jp,JsonNode node) throws IOException {
                object.newEpisodeText = jp.getValueAsString();
                if (object.newEpisodeText != null) {
                    object.newEpisodeText = object.newEpisodeText.intern();
                }
            }
            @Override
            public void read(EpisodeState object,Parcel in) {
                object.newEpisodeText = in.readString();
                if (object.newEpisodeText != null) {
                    object.newEpisodeText = object.newEpisodeText.intern();
                }
            }
            @Override
            public void write(EpisodeState object,Parcel out) {
                out.writeString(object.newEpisodeText);
            }
            @Override
            public void clone(EpisodeState to,EpisodeState from) {
                to.newEpisodeText = from.newEpisodeText;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.EpisodeState.newEpisodeText";
            }
        });
        map.put("progress",new JacksonJsoner.FieldInfoInt<EpisodeState>() {
            @Override
            public void read(EpisodeState object,JsonParser jp,JsonNode node) throws IOException {
                // The result of tryParseInteger is stored straight into the int field; how
                // non-numeric tokens are handled is left to JacksonJsoner.
                object.progress = JacksonJsoner.tryParseInteger(jp);
            }
            @Override
            public void read(EpisodeState object,Parcel in) {
                // Pairs with writeInt in write; changing one side to another width breaks the
                // round trip for this field.
                object.progress = in.readInt();
            }
            @Override
            public void write(EpisodeState object,Parcel out) {
                out.writeInt(object.progress);
            }
            @Override
            public void clone(EpisodeState to,EpisodeState from) {
                to.progress = from.progress;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.EpisodeState.progress";
            }
        });
        // Handled the same way as progress, and this handler adds no range check, so negative
        // values read from a Parcel pass through unchanged.
        map.put("seasonPosition",new JacksonJsoner.FieldInfoInt<EpisodeState>() {
            @Override
            public void read(EpisodeState object,JsonParser jp,JsonNode node) throws IOException {
                object.seasonPosition = JacksonJsoner.tryParseInteger(jp);
            }
            @Override
            public void read(EpisodeState object,Parcel in) {
                object.seasonPosition = in.readInt();
            }
            @Override
            public void write(EpisodeState object,Parcel out) {
                out.writeInt(object.seasonPosition);
            }
            @Override
            public void clone(EpisodeState to,EpisodeState from) {
                to.seasonPosition = from.seasonPosition;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.EpisodeState.seasonPosition";
            }
        });
        map.put("subtitle",new JacksonJsoner.FieldInfo<EpisodeState,String>() {
            @Override
            public void read(EpisodeState object,JsonParser jp,JsonNode node) throws IOException {
                object.subtitle = jp.getValueAsString();
                if (object.subtitle != null) {
                    object.subtitle = object.subtitle.intern();
                }
            }
            @Override
            public void read(EpisodeState object,Parcel in) {
                object.subtitle = in.readString();
                if (object.subtitle != null) {
                    object.subtitle = object.subtitle.intern();
                }
            }
            @Override
            public void write(EpisodeState object,Parcel out) {
                out.writeString(object.subtitle);
            }
            @Override
            public void clone(EpisodeState to,EpisodeState from) {
                to.subtitle = from.subtitle;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.EpisodeState.subtitle";
            }
        });
        map.put("thumbUrl",new JacksonJsoner.FieldInfo<EpisodeState,String>() {
            @Override
            public void read(EpisodeState object,JsonParser jp,JsonNode node) throws IOException {
                object.thumbUrl = jp.getValueAsString();
                if (object.thumbUrl != null) {
                    object.thumbUrl = object.thumbUrl.intern();
                }
            }
            @Override
            public void read(EpisodeState object,Parcel in) {
                object.thumbUrl = in.readString();
                if (object.thumbUrl != null) {
                    object.thumbUrl = object.thumbUrl.intern();
                }
            }
            @Override
            public void write(EpisodeState object,Parcel out) {
                out.writeString(object.thumbUrl);
            }
            @Override
            public void clone(EpisodeState to,EpisodeState from) {
                to.thumbUrl = from.thumbUrl;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.EpisodeState.thumbUrl";
            }
        });
        map.put("title",new JacksonJsoner.FieldInfo<EpisodeState,String>() {
            @Override
            public void read(EpisodeState object,JsonParser jp,JsonNode node) throws IOException {
                object.title = jp.getValueAsString();
                if (object.title != null) {
                    object.title = object.title.intern();
                }
            }
            @Override
            public void read(EpisodeState object,Parcel in) {
                object.title = in.readString();
                if (object.title != null) {
                    object.title = object.title.intern();
                }
            }
            @Override
            public void write(EpisodeState object,Parcel out) {
                out.writeString(object.title);
            }
            @Override
            public void clone(EpisodeState to,EpisodeState from) {
                to.title = from.title;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.EpisodeState.title";
            }
        });
    }
}
