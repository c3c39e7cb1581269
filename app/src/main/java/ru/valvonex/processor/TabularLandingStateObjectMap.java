/*
 * Describes how to parse, parcel and copy a TabularLandingState. fill registers one handler per
 * JSON key; each handler reads its field from a Jackson parser, reads or writes it through a
 * Parcel, copies it from one instance to another, and names it. The advantages field is a nested
 * array of TabularLandingAdvantageState, so its handler hands element work to JacksonJsoner,
 * Serializer and Copier with that element class instead of touching the elements itself. Strings
 * are interned on read, and booleans travel in the parcel as a single byte.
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
import ru.valvonex.models.screen.state.TabularLandingAdvantageState;
import ru.valvonex.models.screen.state.TabularLandingState;

/**
 * Holds no state of its own; every call to fill creates new anonymous handlers.
 */
public final class TabularLandingStateObjectMap extends ObjectMap<String, IFieldInfo> {

    /**
     * Returns a new empty TabularLandingState whatever class is passed, through an unchecked cast.
     */
    @Override
    public <T> T create(Class<T> type) {
        return (T) new TabularLandingState();
    }


    /**
     * All slots start null, and the array's runtime type is TabularLandingState[], so T must be
     * that class or a supertype for the cast to hold at the caller. A negative size throws
     * NegativeArraySizeException.
     */
    @Override
    public <T> T[] createArray(int size) {
        return (T[]) new TabularLandingState[size];
    }


    /**
     * Registers nine handlers keyed by JSON name; an existing entry under the same key is
     * replaced.
     */
    @Override
    public void fill(Map map) {
        // The only non-scalar field here: an array whose elements are
        // TabularLandingAdvantageState.
        map.put("advantages", new JacksonJsoner.FieldInfo<TabularLandingState, TabularLandingAdvantageState[]>() {
            @Override
            public void read(TabularLandingState object, JsonParser jp, JsonNode node) throws IOException {
                object.advantages = JacksonJsoner.readArray(jp, node, TabularLandingAdvantageState.class).toArray(new TabularLandingAdvantageState[0]);
            }
            @Override
            public void read(TabularLandingState object, Parcel parcel) {
                object.advantages = Serializer.readArray(parcel, TabularLandingAdvantageState.class);
            }
            @Override
            public void write(TabularLandingState object, Parcel parcel) {
                Serializer.writeArray(parcel, object.advantages, TabularLandingAdvantageState.class);
            }
            @Override
            public void clone(TabularLandingState dst, TabularLandingState src) {
                dst.advantages = Copier.cloneArray(src.advantages, TabularLandingAdvantageState.class);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingState.advantages";
            }

        });
        // Plain string field: interned after each read, copied by reference on clone.
        map.put("buttonDescription", new JacksonJsoner.FieldInfo<TabularLandingState, String>() {
            @Override
            public void read(TabularLandingState object, JsonParser jp, JsonNode node) throws IOException {
                object.buttonDescription = jp.getValueAsString();
                if (object.buttonDescription != null) object.buttonDescription = object.buttonDescription.intern();
            }
            @Override
            public void read(TabularLandingState object, Parcel parcel) {
                object.buttonDescription = parcel.readString();
                if (object.buttonDescription != null) object.buttonDescription = object.buttonDescription.intern();
            }
            @Override
            public void write(TabularLandingState object, Parcel parcel) {
                parcel.writeString(object.buttonDescription);
            }
            @Override
            public void clone(TabularLandingState dst, TabularLandingState src) {
                dst.buttonDescription = src.buttonDescription;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingState.buttonDescription";
            }

        });
        map.put("buttonText", new JacksonJsoner.FieldInfo<TabularLandingState, String>() {
            @Override
            public void read(TabularLandingState object, JsonParser jp, JsonNode node) throws IOException {
                object.buttonText = jp.getValueAsString();
                if (object.buttonText != null) object.buttonText = object.buttonText.intern();
            }
            @Override
            public void read(TabularLandingState object, Parcel parcel) {
                object.buttonText = parcel.readString();
                if (object.buttonText != null) object.buttonText = object.buttonText.intern();
            }
            @Override
            public void write(TabularLandingState object, Parcel parcel) {
                parcel.writeString(object.buttonText);
            }
            @Override
            public void clone(TabularLandingState dst, TabularLandingState src) {
                dst.buttonText = src.buttonText;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingState.buttonText";
            }

        });
        // Boolean fields use the FieldInfoBoolean variant, and tryParseBoolean does the JSON
        // conversion.
        map.put("isForSubscribers", new JacksonJsoner.FieldInfoBoolean<TabularLandingState>() {
            @Override
            public void read(TabularLandingState object, JsonParser jp, JsonNode node) throws IOException {
                object.isForSubscribers = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(TabularLandingState object, Parcel parcel) {
                object.isForSubscribers = (parcel.readByte() == 1);
            }
            @Override
            public void write(TabularLandingState object, Parcel parcel) {
                parcel.writeByte(object.isForSubscribers ? (byte) 1 : (byte) 0);
            }
            @Override
            public void clone(TabularLandingState dst, TabularLandingState src) {
                dst.isForSubscribers = src.isForSubscribers;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingState.isForSubscribers";
            }

        });
        // Same one-byte encoding as isForSubscribers; its read and write must change together.
        map.put("showActivateCertificateLink", new JacksonJsoner.FieldInfoBoolean<TabularLandingState>() {
            @Override
            public void read(TabularLandingState object, JsonParser jp, JsonNode node) throws IOException {
                object.showActivateCertificateLink = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(TabularLandingState object, Parcel parcel) {
                object.showActivateCertificateLink = (parcel.readByte() == 1);
            }
            @Override
            public void write(TabularLandingState object, Parcel parcel) {
                parcel.writeByte(object.showActivateCertificateLink ? (byte) 1 : (byte) 0);
            }
            @Override
            public void clone(TabularLandingState dst, TabularLandingState src) {
                dst.showActivateCertificateLink = src.showActivateCertificateLink;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingState.showActivateCertificateLink";
            }

        });
        // Same boolean pattern for showLinksBlock: tryParseBoolean from JSON, a 1 or 0 byte in the
        // parcel.
        map.put("showLinksBlock", new JacksonJsoner.FieldInfoBoolean<TabularLandingState>() {
            @Override
            public void read(TabularLandingState object, JsonParser jp, JsonNode node) throws IOException {
                object.showLinksBlock = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(TabularLandingState object, Parcel parcel) {
                object.showLinksBlock = (parcel.readByte() == 1);
            }
            @Override
            public void write(TabularLandingState object, Parcel parcel) {
                parcel.writeByte(object.showLinksBlock ? (byte) 1 : (byte) 0);
            }
            @Override
            public void clone(TabularLandingState dst, TabularLandingState src) {
                dst.showLinksBlock = src.showLinksBlock;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingState.showLinksBlock";
            }

        });
        // Same boolean pattern for showSignInLink.
        map.put("showSignInLink", new JacksonJsoner.FieldInfoBoolean<TabularLandingState>() {
            @Override
            public void read(TabularLandingState object, JsonParser jp, JsonNode node) throws IOException {
                object.showSignInLink = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(TabularLandingState object, Parcel parcel) {
                object.showSignInLink = (parcel.readByte() == 1);
            }
            @Override
            public void write(TabularLandingState object, Parcel parcel) {
                parcel.writeByte(object.showSignInLink ? (byte) 1 : (byte) 0);
            }
            @Override
            public void clone(TabularLandingState dst, TabularLandingState src) {
                dst.showSignInLink = src.showSignInLink;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingState.showSignInLink";
            }

        });
        // Same key as in the advantage map, but this entry touches the landing's own subtitle
        // field. The two maps are separate objects, so the keys do not clash.
        map.put("subtitle", new JacksonJsoner.FieldInfo<TabularLandingState, String>() {
            @Override
            public void read(TabularLandingState object, JsonParser jp, JsonNode node) throws IOException {
                object.subtitle = jp.getValueAsString();
                if (object.subtitle != null) object.subtitle = object.subtitle.intern();
            }
            @Override
            public void read(TabularLandingState object, Parcel parcel) {
                object.subtitle = parcel.readString();
                if (object.subtitle != null) object.subtitle = object.subtitle.intern();
            }
            @Override
            public void write(TabularLandingState object, Parcel parcel) {
                parcel.writeString(object.subtitle);
            }
            @Override
            public void clone(TabularLandingState dst, TabularLandingState src) {
                dst.subtitle = src.subtitle;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingState.subtitle";
            }

        });
        // String handling as for buttonDescription: intern after reading, share the reference on
        // clone.
        map.put("title", new JacksonJsoner.FieldInfo<TabularLandingState, String>() {
            @Override
            public void read(TabularLandingState object, JsonParser jp, JsonNode node) throws IOException {
                object.title = jp.getValueAsString();
                if (object.title != null) object.title = object.title.intern();
            }
            @Override
            public void read(TabularLandingState object, Parcel parcel) {
                object.title = parcel.readString();
                if (object.title != null) object.title = object.title.intern();
            }
            @Override
            public void write(TabularLandingState object, Parcel parcel) {
                parcel.writeString(object.title);
            }
            @Override
            public void clone(TabularLandingState dst, TabularLandingState src) {
                dst.title = src.title;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabularLandingState.title";
            }

        });
    }

    /**
     * Returns a literal that differs from the advantage map's value and is not computed from the
     * nine registered fields.
     */
    @Override
    public int getCurrentVersion() {
        return 1526537774;
    }
}
