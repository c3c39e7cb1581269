/*
 * Registers field accessors for ChatInitData.InaccessibleQualityParams. create and createArray
 * build holders and arrays of them, and fill puts one accessor per JSON key into the supplied map.
 * Each accessor can read its field from a Jackson parser, read it from a Parcel, write it to a
 * Parcel, copy it between two holders and return a qualified name. Boolean and PurchaseOption
 * values are delegated to the shared JacksonJsoner, Serializer and Copier helpers. The three
 * String fields are handled inline and interned after every read. An accessor can be found by key
 * only after fill has run on that map.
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
import ru.valvonex.models.billing.PurchaseOption;
import ru.valvonex.models.screen.initdata.ChatInitData;

/**
 * Has no fields, so one instance can serve any number of holders; every call either allocates new
 * objects or registers new accessors.
 */
public final class InaccessibleQualityParamsObjectMap extends ObjectMap<String, IFieldInfo> {

    /**
     * cls is never consulted and the cast is unchecked. Because of erasure, a caller asking for
     * any other class gets a ClassCastException where the result is assigned, not here, so callers
     * must pass the holder class.
     */
    public <T> T create(Class<T> cls) {
        return (T) new ChatInitData.InaccessibleQualityParams();
    }

    @SuppressWarnings("unchecked")
    public <T> T[] createArray(int size) {
        // The new array has size null slots, and a negative size throws
        // NegativeArraySizeException. Its runtime component type is the holder class, so T must be
        // that class or a supertype, or the caller's assignment fails.
        return (T[]) new ru.valvonex.models.screen.initdata.ChatInitData.InaccessibleQualityParams[size];
    }

    /**
     * Returns a fixed constant. Nothing here derives it from the registered fields, so adding or
     * removing an accessor in fill does not change it.
     */
    public int getCurrentVersion() {
        return 186679123;
    }

    /**
     * fields is a raw Map, so put accepts the anonymous accessors without generic checks. Under
     * Map.put a key already present is replaced, and the five keys here are distinct.
     */
    public void fill(Map fields) {
        fields.put("isInaccessible", new JacksonJsoner.FieldInfo<ChatInitData.InaccessibleQualityParams, Boolean>() {
            @Override
            public void read(ChatInitData.InaccessibleQualityParams holder, JsonParser jp, JsonNode node) throws IOException {
                // Decoding is left to JacksonJsoner.readObject, with Boolean.class as the target
                // type and both the parser and the node passed through.
                holder.isInaccessible = JacksonJsoner.readObject(jp, node, Boolean.class);
            }

            @Override
            public void read(ChatInitData.InaccessibleQualityParams holder, Parcel parcel) {
                holder.isInaccessible = Serializer.read(parcel, Boolean.class);
            }

            @Override
            public void write(ChatInitData.InaccessibleQualityParams holder, Parcel parcel) {
                Serializer.write(parcel, holder.isInaccessible, Boolean.class);
            }

            @Override
            public void clone(ChatInitData.InaccessibleQualityParams sourceHolder, ChatInitData.InaccessibleQualityParams targetHolder) {
                // The value is taken from targetHolder and stored into sourceHolder. The second
                // argument is the one read, as in every clone in this map.
                sourceHolder.isInaccessible = Copier.cloneObject(targetHolder.isInaccessible, Boolean.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ChatInitData.InaccessibleQualityParams.isInaccessible";
            }
        });
        fields.put("message", new JacksonJsoner.FieldInfo<ChatInitData.InaccessibleQualityParams, String>() {
            @Override
            public void read(ChatInitData.InaccessibleQualityParams holder, JsonParser jp, JsonNode node) throws IOException {
                // getValueAsString returns the current token's text, and null for a JSON null or
                // an object or array start. intern makes equal strings share one canonical
                // instance. The null check is required because calling intern on null throws
                // NullPointerException.
                holder.message = jp.getValueAsString();
                if (holder.message != null) holder.message = holder.message.intern();
            }

            @Override
            public void read(ChatInitData.InaccessibleQualityParams holder, Parcel parcel) {
                // The Parcel path interns as well, so a message is canonical whether it came from
                // JSON or from a Parcel.
                holder.message = parcel.readString();
                if (holder.message != null) holder.message = holder.message.intern();
            }

            @Override
            public void write(ChatInitData.InaccessibleQualityParams holder, Parcel parcel) {
                parcel.writeString(holder.message);
            }

            @Override
            public void clone(ChatInitData.InaccessibleQualityParams sourceHolder, ChatInitData.InaccessibleQualityParams targetHolder) {
                // Strings are immutable, so copying the reference gives the second holder an equal
                // value that cannot be changed through the first.
                sourceHolder.message = targetHolder.message;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ChatInitData.InaccessibleQualityParams.message";
            }
        });
        fields.put("purchaseOption", new JacksonJsoner.FieldInfo<ChatInitData.InaccessibleQualityParams, PurchaseOption>() {
            @Override
            public void read(ChatInitData.InaccessibleQualityParams holder, JsonParser jp, JsonNode node) throws IOException {
                holder.purchaseOption = JacksonJsoner.readObject(jp, node, PurchaseOption.class);
            }

            @Override
            public void read(ChatInitData.InaccessibleQualityParams holder, Parcel parcel) {
                holder.purchaseOption = Serializer.read(parcel, PurchaseOption.class);
            }

            @Override
            public void write(ChatInitData.InaccessibleQualityParams holder, Parcel parcel) {
                Serializer.write(parcel, holder.purchaseOption, PurchaseOption.class);
            }

            @Override
            public void clone(ChatInitData.InaccessibleQualityParams sourceHolder, ChatInitData.InaccessibleQualityParams targetHolder) {
                // Unlike the String fields, the nested PurchaseOption is passed through
                // Copier.cloneObject instead of being assigned directly.
                sourceHolder.purchaseOption = Copier.cloneObject(targetHolder.purchaseOption, PurchaseOption.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ChatInitData.InaccessibleQualityParams.purchaseOption";
            }
        });
        fields.put("subTitle", new JacksonJsoner.FieldInfo<ChatInitData.InaccessibleQualityParams, String>() {
            @Override
            public void read(ChatInitData.InaccessibleQualityParams holder, JsonParser jp, JsonNode node) throws IOException {
                holder.subTitle = jp.getValueAsString();
                if (holder.subTitle != null) holder.subTitle = holder.subTitle.intern();
            }

            @Override
            public void read(ChatInitData.InaccessibleQualityParams holder, Parcel parcel) {
                holder.subTitle = parcel.readString();
                if (holder.subTitle != null) holder.subTitle = holder.subTitle.intern();
            }

            @Override
            public void write(ChatInitData.InaccessibleQualityParams holder, Parcel parcel) {
                parcel.writeString(holder.subTitle);
            }

            @Override
            public void clone(ChatInitData.InaccessibleQualityParams sourceHolder, ChatInitData.InaccessibleQualityParams targetHolder) {
                sourceHolder.subTitle = targetHolder.subTitle;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ChatInitData.InaccessibleQualityParams.subTitle";
            }
        });
        fields.put("title", new JacksonJsoner.FieldInfo<ChatInitData.InaccessibleQualityParams, String>() {
            @Override
            public void read(ChatInitData.InaccessibleQualityParams holder, JsonParser jp, JsonNode node) throws IOException {
                holder.title = jp.getValueAsString();
                if (holder.title != null) holder.title = holder.title.intern();
            }

            @Override
            public void read(ChatInitData.InaccessibleQualityParams holder, Parcel parcel) {
                holder.title = parcel.readString();
                if (holder.title != null) holder.title = holder.title.intern();
            }

            @Override
            public void write(ChatInitData.InaccessibleQualityParams holder, Parcel parcel) {
                parcel.writeString(holder.title);
            }

            @Override
            public void clone(ChatInitData.InaccessibleQualityParams sourceHolder, ChatInitData.InaccessibleQualityParams targetHolder) {
                sourceHolder.title = targetHolder.title;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ChatInitData.InaccessibleQualityParams.title";
            }
        });
    }
}
