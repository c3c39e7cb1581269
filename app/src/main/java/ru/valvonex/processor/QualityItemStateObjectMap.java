/*
 * Registers, under each JSON key of QualityItemState, a handler that reads the field from a JSON
 * parser or a Parcel, writes it to a Parcel and copies it from one instance to another. The three
 * booleans travel as a single byte each. The two strings go through the Parcel string calls and
 * are interned after reading. create and createArray supply new instances and arrays typed as
 * QualityItemState, and getCurrentVersion reports a fixed number for this map. A handler's Parcel
 * read must consume exactly what its write produced, so any change to one must be made to the
 * other.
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
import ru.valvonex.models.screen.state.QualityItemState;

public final class QualityItemStateObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public void fill(Map map) {
        map.put("isEnabled", new JacksonJsoner.FieldInfoBoolean<QualityItemState>() {
            @Override
            public void read(QualityItemState object, JsonParser jp, JsonNode node) throws IOException {
                object.isEnabled = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(QualityItemState object, Parcel parcel) {
                // Only the byte 1 reads as true; 0 and any other value, such as 2, read as false,
                // which matches the 1-or-0 write below.
                object.isEnabled = parcel.readByte() == 1;
            }

            @Override
            public void write(QualityItemState object, Parcel parcel) {
                // Each boolean takes one byte: true is written as 1 and false as 0, the only two
                // values this handler produces.
                parcel.writeByte(object.isEnabled ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(QualityItemState to, QualityItemState from) {
                to.isEnabled = from.isEnabled;
            }
            @Override
            public String getName() {
                // Returns the class path followed by the field name, which differs from the map
                // key isEnabled.
                return "ru.valvonex.models.screen.state.QualityItemState.isEnabled";
            }
        });
        map.put("isSelected", new JacksonJsoner.FieldInfoBoolean<QualityItemState>() {
            @Override
            public void read(QualityItemState object, JsonParser jp, JsonNode node) throws IOException {
                object.isSelected = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(QualityItemState object, Parcel parcel) {
                object.isSelected = parcel.readByte() == 1;
            }

            @Override
            public void write(QualityItemState object, Parcel parcel) {
                parcel.writeByte(object.isSelected ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(QualityItemState to, QualityItemState from) {
                to.isSelected = from.isSelected;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.QualityItemState.isSelected";
            }
        });
        map.put("showSubscribeButton", new JacksonJsoner.FieldInfoBoolean<QualityItemState>() {
            @Override
            public void read(QualityItemState object, JsonParser jp, JsonNode node) throws IOException {
                object.showSubscribeButton = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(QualityItemState object, Parcel parcel) {
                object.showSubscribeButton = parcel.readByte() == 1;
            }

            @Override
            public void write(QualityItemState object, Parcel parcel) {
                parcel.writeByte(object.showSubscribeButton ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(QualityItemState to, QualityItemState from) {
                to.showSubscribeButton = from.showSubscribeButton;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.QualityItemState.showSubscribeButton";
            }
        });
        map.put("subTitle", new JacksonJsoner.FieldInfo<QualityItemState, String>() {
            @Override
            public void read(QualityItemState object, JsonParser jp, JsonNode node) throws IOException {
                // Jackson returns the token text for string and number values, so 42 becomes "42".
                // It returns null for a JSON null or for an object or array token, which leaves
                // the field null.
                object.subTitle = jp.getValueAsString();
                // Interning makes equal subtitles share one instance; the null check keeps a
                // missing value from reaching intern.
                if (object.subTitle != null) object.subTitle = object.subTitle.intern();
            }

            @Override
            public void read(QualityItemState object, Parcel parcel) {
                // A null result from readString passes through unchanged because intern is only
                // called on a non-null string.
                object.subTitle = parcel.readString();
                if (object.subTitle != null) object.subTitle = object.subTitle.intern();
            }

            @Override
            public void write(QualityItemState object, Parcel parcel) {
                parcel.writeString(object.subTitle);
            }

            @Override
            public void clone(QualityItemState to, QualityItemState from) {
                // Strings are immutable, so sharing the reference still gives the copy a value
                // that cannot be changed through the source.
                to.subTitle = from.subTitle;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.QualityItemState.subTitle";
            }
        });
        map.put("title", new JacksonJsoner.FieldInfo<QualityItemState, String>() {
            @Override
            public void read(QualityItemState object, JsonParser jp, JsonNode node) throws IOException {
                object.title = jp.getValueAsString();
                if (object.title != null) object.title = object.title.intern();
            }

            @Override
            public void read(QualityItemState object, Parcel parcel) {
                object.title = parcel.readString();
                if (object.title != null) object.title = object.title.intern();
            }

            @Override
            public void write(QualityItemState object, Parcel parcel) {
                parcel.writeString(object.title);
            }

            @Override
            public void clone(QualityItemState to, QualityItemState from) {
                to.title = from.title;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.QualityItemState.title";
            }
        });
    }

    @Override
    public <T> T create(Class<T> to) {
        // Ignores the requested class and always builds a new QualityItemState. Because the cast
        // is unchecked, a caller asking for an unrelated type gets a ClassCastException where it
        // assigns the result.
        return (T) new QualityItemState();
    }

    @Override
    public <T> T[] createArray(int count) {
        // Returns an array of the given length with every element null. A count of zero gives an
        // empty array, and a negative count throws NegativeArraySizeException.
        return (T[]) new QualityItemState[count];
    }

    @Override
    public int getCurrentVersion() {
        // Returns a fixed constant that does not depend on the contents of any object.
        return -920982542;
    }
}
