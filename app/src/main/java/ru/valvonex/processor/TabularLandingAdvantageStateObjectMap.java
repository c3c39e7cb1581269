/*
 * Maps the JSON keys of a TabularLandingAdvantageState to handler objects. Each handler reads one
 * field from a Jackson parser, reads it from and writes it to a Parcel, copies it from one
 * instance to another, and reports its qualified name. create and createArray build fresh
 * instances and arrays of the state type, and fill registers one handler per field. Each handler
 * touches only its own field of the object it is given, so handlers share no state with each other
 * or with this map.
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
import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.screen.TabularLandingAdvantageType;
import ru.valvonex.models.screen.state.TabularLandingAdvantageState;

/**
 * Holds no fields of its own; all per-field knowledge lives in the anonymous handlers that fill
 * creates anew on each call.
 */
public final class TabularLandingAdvantageStateObjectMap extends ObjectMap<String, IFieldInfo> {

    /**
     * Ignores the type argument and always returns a new empty TabularLandingAdvantageState. The
     * cast is unchecked, so a caller asking for an unrelated class only fails where the result is
     * used as that class.
     */
    @Override
    public <T> T create(Class<T> type) {
        return (T) new TabularLandingAdvantageState();
    }


    /**
     * Returns an array of the given size whose slots are all null. Its runtime type is
     * TabularLandingAdvantageState[], so the unchecked cast holds only when T is that class or a
     * supertype of it. A negative size throws NegativeArraySizeException.
     */
    @Override
    public <T> T[] createArray(int size) {
        return (T[]) new TabularLandingAdvantageState[size];
    }


    /**
     * Adds seven entries keyed by the JSON field name. The map is raw, so nothing checks the value
     * types, and putting into a map that already has one of these keys replaces the old handler.
     */
    @Override
    public void fill(Map map) {
        map.put("icon", new JacksonJsoner.FieldInfo<TabularLandingAdvantageState, String>() {
            @Override
            public void read(TabularLandingAdvantageState object, JsonParser jp, JsonNode node) throws IOException {
                object.icon = jp.getValueAsString();
                if (object.icon != null) object.icon = object.icon.intern();
            }
            @Override
            public void read(TabularLandingAdvantageState object, Parcel parcel) {
                object.icon = parcel.readString();
                if (object.icon != null) object.icon = object.icon.intern();
            }
            @Override
            public void write(TabularLandingAdvantageState object, Parcel parcel) {
                parcel.writeString(object.icon);
            }
            @Override
            public void clone(TabularLandingAdvantageState dst, TabularLandingAdvantageState src) {
                dst.icon = src.icon;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingAdvantageState.icon";
            }

        });
        // Handles the primitive int id through the FieldInfoInt variant. The JSON side leaves
        // conversion to tryParseInteger, while the parcel side writes and reads one int, so those
        // two must stay paired.
        map.put("id", new JacksonJsoner.FieldInfoInt<TabularLandingAdvantageState>() {
            @Override
            public void read(TabularLandingAdvantageState object, JsonParser jp, JsonNode node) throws IOException {
                object.id = JacksonJsoner.tryParseInteger(jp);
            }
            @Override
            public void read(TabularLandingAdvantageState object, Parcel parcel) {
                object.id = parcel.readInt();
            }
            @Override
            public void write(TabularLandingAdvantageState object, Parcel parcel) {
                parcel.writeInt(object.id);
            }
            @Override
            public void clone(TabularLandingAdvantageState dst, TabularLandingAdvantageState src) {
                dst.id = src.id;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingAdvantageState.id";
            }

        });
        // Same string handling as icon: interned after a read from either source, plain reference
        // copy on clone.
        map.put("subtitle", new JacksonJsoner.FieldInfo<TabularLandingAdvantageState, String>() {
            @Override
            public void read(TabularLandingAdvantageState object, JsonParser jp, JsonNode node) throws IOException {
                object.subtitle = jp.getValueAsString();
                if (object.subtitle != null) object.subtitle = object.subtitle.intern();
            }
            @Override
            public void read(TabularLandingAdvantageState object, Parcel parcel) {
                object.subtitle = parcel.readString();
                if (object.subtitle != null) object.subtitle = object.subtitle.intern();
            }
            @Override
            public void write(TabularLandingAdvantageState object, Parcel parcel) {
                parcel.writeString(object.subtitle);
            }
            @Override
            public void clone(TabularLandingAdvantageState dst, TabularLandingAdvantageState src) {
                dst.subtitle = src.subtitle;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingAdvantageState.subtitle";
            }

        });
        map.put("title", new JacksonJsoner.FieldInfo<TabularLandingAdvantageState, String>() {
            @Override
            public void read(TabularLandingAdvantageState object, JsonParser jp, JsonNode node) throws IOException {
                object.title = jp.getValueAsString();
                if (object.title != null) object.title = object.title.intern();
            }
            @Override
            public void read(TabularLandingAdvantageState object, Parcel parcel) {
                object.title = parcel.readString();
                if (object.title != null) object.title = object.title.intern();
            }
            @Override
            public void write(TabularLandingAdvantageState object, Parcel parcel) {
                parcel.writeString(object.title);
            }
            @Override
            public void clone(TabularLandingAdvantageState dst, TabularLandingAdvantageState src) {
                dst.title = src.title;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingAdvantageState.title";
            }

        });
        // The enum is parsed from its JSON text by JacksonJsoner.readEnum. The parcel side uses
        // Serializer.readEnum and Serializer.writeEnum as a pair, and keeping those two calls
        // matched is what keeps later reads aligned.
        map.put("type", new JacksonJsoner.FieldInfo<TabularLandingAdvantageState, TabularLandingAdvantageType>() {
            @Override
            public void read(TabularLandingAdvantageState object, JsonParser jp, JsonNode node) throws IOException {
                object.type = JacksonJsoner.readEnum(jp.getValueAsString(), TabularLandingAdvantageType.class);
            }
            @Override
            public void read(TabularLandingAdvantageState object, Parcel parcel) {
                object.type = Serializer.readEnum(parcel, TabularLandingAdvantageType.class);
            }
            @Override
            public void write(TabularLandingAdvantageState object, Parcel parcel) {
                Serializer.writeEnum(parcel, object.type);
            }
            @Override
            public void clone(TabularLandingAdvantageState dst, TabularLandingAdvantageState src) {
                // Enum constants are singletons, so copying the reference copies the value
                // completely.
                dst.type = src.type;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingAdvantageState.type";
            }

        });
        // Same pattern as icon. withSubscription and withoutSubscription are separate entries
        // touching separate fields, so copying one handler to make the other means renaming every
        // field access inside it.
        map.put("withSubscription", new JacksonJsoner.FieldInfo<TabularLandingAdvantageState, String>() {
            @Override
            public void read(TabularLandingAdvantageState object, JsonParser jp, JsonNode node) throws IOException {
                object.withSubscription = jp.getValueAsString();
                if (object.withSubscription != null) object.withSubscription = object.withSubscription.intern();
            }
            @Override
            public void read(TabularLandingAdvantageState object, Parcel parcel) {
                object.withSubscription = parcel.readString();
                if (object.withSubscription != null) object.withSubscription = object.withSubscription.intern();
            }
            @Override
            public void write(TabularLandingAdvantageState object, Parcel parcel) {
                parcel.writeString(object.withSubscription);
            }
            @Override
            public void clone(TabularLandingAdvantageState dst, TabularLandingAdvantageState src) {
                dst.withSubscription = src.withSubscription;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingAdvantageState.withSubscription";
            }

        });
        // Mirror of the withSubscription entry for the withoutSubscription field; read, write and
        // clone each touch only that field.
        map.put("withoutSubscription", new JacksonJsoner.FieldInfo<TabularLandingAdvantageState, String>() {
            @Override
            public void read(TabularLandingAdvantageState object, JsonParser jp, JsonNode node) throws IOException {
                object.withoutSubscription = jp.getValueAsString();
                if (object.withoutSubscription != null) object.withoutSubscription = object.withoutSubscription.intern();
            }
            @Override
            public void read(TabularLandingAdvantageState object, Parcel parcel) {
                object.withoutSubscription = parcel.readString();
                if (object.withoutSubscription != null) object.withoutSubscription = object.withoutSubscription.intern();
            }
            @Override
            public void write(TabularLandingAdvantageState object, Parcel parcel) {
                parcel.writeString(object.withoutSubscription);
            }
            @Override
            public void clone(TabularLandingAdvantageState dst, TabularLandingAdvantageState src) {
                dst.withoutSubscription = src.withoutSubscription;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingAdvantageState.withoutSubscription";
            }

        });
    }

    /**
     * Returns a literal constant that is not computed from the fields registered in fill, so
     * editing fill leaves it unchanged unless it is edited as well.
     */
    @Override
    public int getCurrentVersion() {
        return 1751960654;
    }
}
