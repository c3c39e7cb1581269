/*
 * Maps the two fields of PromoItemState, an int age rating and an image URL string, between JSON,
 * a Parcel and a cloned copy. fill registers one handler per JSON key, and each handler's Parcel
 * read mirrors its write. The URL is interned after either read. create, createArray and
 * getCurrentVersion return new instances, typed arrays and a fixed constant.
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
import ru.valvonex.models.screen.state.PromoItemState;

public final class PromoItemStateObjectMap extends ObjectMap<String, IFieldInfo> {
    /**
     * Always builds a PromoItemState whatever class is requested, so the unchecked cast is only
     * sound for that type or a supertype.
     */
    @Override public <T> T create(Class<T> cl) { return (T) new PromoItemState(); }
    @Override
    public <T> T[] createArray(int size) { return (T[]) new PromoItemState[size]; }
    @Override public int getCurrentVersion() { return -1513615276; }

    @Override
    public void fill(Map map) {
        map.put("ageRating", new JacksonJsoner.FieldInfoInt<PromoItemState>() {

            @Override
            public void read(PromoItemState obj, JsonParser jp, JsonNode parent) throws IOException {
                // The rating is stored as a plain int with no range check; whatever
                // tryParseInteger returns goes straight in.
                obj.ageRating = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void read(PromoItemState obj, Parcel in) {
                // Must read exactly the int that write stores with writeInt, or later fields in
                // the same Parcel are read out of step.
                obj.ageRating = in.readInt();
            }

            @Override
            public void write(PromoItemState obj, Parcel out) {
                out.writeInt(obj.ageRating);
            }

            @Override
            public void clone(PromoItemState to, PromoItemState from) {
                to.ageRating = from.ageRating;
            }

            @Override
            public String getName() { return "ru.valvonex.models.screen.state.PromoItemState.ageRating"; }
        });
        map.put("imageUrl", new JacksonJsoner.FieldInfo<PromoItemState, String>() {

            @Override
            public void read(PromoItemState obj, JsonParser jp, JsonNode parent) throws IOException {
                // getValueAsString yields null for a JSON null or a non-scalar token, leaving
                // imageUrl null.
                obj.imageUrl = jp.getValueAsString();

                // Interning shares one String instance per distinct URL across parsed items. The
                // null check guards the null case above.
                if (obj.imageUrl != null) obj.imageUrl = obj.imageUrl.intern();
            }

            @Override
            public void read(PromoItemState obj, Parcel in) {
                obj.imageUrl = in.readString();
                if (obj.imageUrl != null) obj.imageUrl = obj.imageUrl.intern();
            }

            @Override
            public void write(PromoItemState obj, Parcel out) {
                out.writeString(obj.imageUrl);
            }

            @Override
            public void clone(PromoItemState to, PromoItemState from) {
                // Copying the reference is enough because String is immutable.
                to.imageUrl = from.imageUrl;
            }

            @Override
            public String getName() { return "ru.valvonex.models.screen.state.PromoItemState.imageUrl"; }
        });

    }

}
