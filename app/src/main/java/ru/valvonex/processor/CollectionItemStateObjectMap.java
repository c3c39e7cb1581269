/*
 * Describes, for each field of a CollectionItemState, how to read it from JSON, read and write it
 * through a Parcel, and copy it from one instance to another. fill registers one field handler per
 * JSON key. Each handler works on a single field of the object passed to it. create and
 * createArray supply the blank instances and arrays those handlers fill. The handlers keep no
 * state of their own, so one map can serve any number of objects. A Parcel read must use the same
 * type and encoding per field that the matching write used.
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

public final class CollectionItemStateObjectMap extends ObjectMap<String, IFieldInfo> {
    public CollectionItemStateObjectMap() {
        super();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> cls) {
        // The requested class is ignored and a new CollectionItemState is always returned. Because
        // the cast is unchecked, a caller asking for an unrelated T only gets a ClassCastException
        // where it uses the result.
        return (T)new CollectionItemState();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] createArray(final int size) {
        // Every slot starts as null, and a negative size throws NegativeArraySizeException.
        return (T[])new CollectionItemState[size];
    }

    @Override
    @SuppressWarnings("unchecked")
    public void fill(final Map<String, IFieldInfo> map) {
        // Each put registers one handler under its JSON key, and in this map every key matches its
        // field name. ageRating is a plain int, so all four operations copy it by value.
        map.put("ageRating", new JacksonJsoner.FieldInfoInt<CollectionItemState>() {
            @Override
            public void read(final CollectionItemState object, final JsonParser parser, final JsonNode root) throws IOException {
                object.ageRating = JacksonJsoner.tryParseInteger(parser);
            }

            @Override
            public void read(final CollectionItemState object, final Parcel parcel) {
                // This must mirror write below: both use the int form, so changing one side means
                // changing the other in the same way.
                object.ageRating = parcel.readInt();
            }

            @Override
            public void write(final CollectionItemState object, final Parcel parcel) {
                parcel.writeInt(object.ageRating);
            }

            public void clone(final CollectionItemState to, final CollectionItemState from) {
                to.ageRating = from.ageRating;
            }

            @Override
            public java.lang.String getName() {
                // The name is the full class name followed by the map key, as in
                // "ru.valvonex.models.screen.state.CollectionItemState.ageRating".
                return "ru.valvonex.models.screen.state.CollectionItemState.ageRating";
            }
        });
        map.put("imageUrl", new JacksonJsoner.FieldInfo<CollectionItemState, String>() {
            @Override
            public void read(final CollectionItemState object, final JsonParser parser, final JsonNode root) throws IOException {
                object.imageUrl = parser.getValueAsString();
                // The null check keeps intern from being called on a missing value. A non-null
                // string is replaced by its pooled copy, so equal URLs read from many items share
                // one instance.
                if(object.imageUrl != null) {
                    object.imageUrl = object.imageUrl.intern();
                }
            }

            @Override
            public void read(final CollectionItemState object, final Parcel parcel) {
                object.imageUrl = parcel.readString();
                // Parcel reads intern in the same way as JSON reads, so strings from either source
                // are pooled alike.
                if(object.imageUrl != null) {
                    object.imageUrl = object.imageUrl.intern();
                }
            }

            @Override
            public void write(final CollectionItemState object, final Parcel parcel) {
                parcel.writeString(object.imageUrl);
            }

            public void clone(final CollectionItemState to, final CollectionItemState from) {
                // Sharing the reference is enough because String is immutable.
                to.imageUrl = from.imageUrl;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.screen.state.CollectionItemState.imageUrl";
            }
        });
        map.put("isWatchAllItem", new JacksonJsoner.FieldInfoBoolean<CollectionItemState>() {
            @Override
            public void read(final CollectionItemState object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.isWatchAllItem = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CollectionItemState object, final Parcel parcel) {
                // Any byte other than 1 reads as false, matching the 1/0 encoding of write below.
                // A stored 0 gives false and a stored 1 gives true.
                object.isWatchAllItem = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CollectionItemState object, final Parcel parcel) {
                // The flag goes out as a single byte: 1 for true, 0 for false.
                parcel.writeByte(object.isWatchAllItem ? (byte)1 : (byte)0);
            }

            public void clone(final CollectionItemState to, final CollectionItemState from) {
                to.isWatchAllItem = from.isWatchAllItem;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.screen.state.CollectionItemState.isWatchAllItem";
            }
        });
        map.put("posterFooter", new JacksonJsoner.FieldInfo<CollectionItemState, ru.valvonex.models.screen.PosterFooter>() {
            @Override
            public void read(final CollectionItemState object, final JsonParser parser, final JsonNode root) throws IOException {
                    // The PosterFooter class is passed so the nested value is built as that type,
                    // with root handed along next to the parser.
                    object.posterFooter = JacksonJsoner.readObject(parser, root, ru.valvonex.models.screen.PosterFooter.class);
            }

            @Override
            public void read(final CollectionItemState object, final Parcel parcel) {
                object.posterFooter = Serializer.read(parcel, ru.valvonex.models.screen.PosterFooter.class);
            }

            @Override
            public void write(final CollectionItemState object, final Parcel parcel) {
                Serializer.write(parcel, object.posterFooter, ru.valvonex.models.screen.PosterFooter.class);
            }

            public void clone(final CollectionItemState to, final CollectionItemState from) {
                // Unlike the string and primitive fields, the footer goes through
                // Copier.cloneObject instead of having its reference copied.
                to.posterFooter = Copier.cloneObject(from.posterFooter, ru.valvonex.models.screen.PosterFooter.class);
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.screen.state.CollectionItemState.posterFooter";
            }
        });
        map.put("title", new JacksonJsoner.FieldInfo<CollectionItemState, String>() {
            @Override
            public void read(final CollectionItemState object, final JsonParser parser, final JsonNode root) throws IOException {
                object.title = parser.getValueAsString();
                if(object.title != null) {
                    // This uses the same null-guarded interning as imageUrl, for both the JSON and
                    // Parcel reads.
                    object.title = object.title.intern();
                }
            }

            @Override
            public void read(final CollectionItemState object, final Parcel parcel) {
                object.title = parcel.readString();
                if(object.title != null) {
                    object.title = object.title.intern();
                }
            }

            @Override
            public void write(final CollectionItemState object, final Parcel parcel) {
                parcel.writeString(object.title);
            }

            public void clone(final CollectionItemState to, final CollectionItemState from) {
                to.title = from.title;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.screen.state.CollectionItemState.title";
            }
        });
    }
    @Override
    public int getCurrentVersion() {
        // This fixed value is reported as the current version and is returned unchanged on every
        // call.
        return -1736795884;
    }
}
