/*
 * Builds per-field accessors for CheckableFilterItemState that fill it from a Jackson JSON stream,
 * move it to and from a Parcel, and copy it between two instances. fill stores one accessor per
 * field in a map keyed by the JSON property name, while create and createArray supply the empty
 * instances and arrays to be filled. Each accessor's Parcel read must consume exactly what its
 * write emits: booleans as one byte, id as an int, title as a string, and enums through
 * Serializer. The order in which fields are visited is left to whatever iterates the map.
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
import ru.valvonex.models.filter.FilterType;
import ru.valvonex.models.screen.state.CheckableFilterItemState;

/**
 * Map keys are the plain JSON property names, and each value knows how to handle one field of
 * CheckableFilterItemState.
 */
public final class CheckableFilterItemStateObjectMap extends ObjectMap<String,IFieldInfo> {

    public int getCurrentVersion(){
        return 1935539572;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> cl) {
        // The requested class is ignored and a CheckableFilterItemState is always returned, so the
        // unchecked cast only holds when T is that type.
        return (T) new CheckableFilterItemState();
    }

    @SuppressWarnings("unchecked")
    public <T> T[] createArray(int len) {
        // The array has len null slots for the caller to fill, and a negative len throws
        // NegativeArraySizeException.
        return (T[]) new CheckableFilterItemState[len];
    }

    @SuppressWarnings("unchecked")
    public void fill(Map map) {
        map.put("checked", new JacksonJsoner.FieldInfoBoolean<CheckableFilterItemState>() {
            @Override
            public void read(CheckableFilterItemState obj, JsonParser jp, JsonNode root) throws IOException {
                    // The current JSON token is converted by the shared boolean helper rather than
                    // read directly from the parser.
                    obj.checked = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(CheckableFilterItemState obj, Parcel parcel) {
                // Only the byte 1 reads as true, so 0 and any other value both give false; write
                // below emits just 0 or 1.
                obj.checked = parcel.readByte() == 1;
            }

            @Override
            public void write(CheckableFilterItemState obj, Parcel parcel) {
                parcel.writeByte((byte) (obj.checked ? 1 : 0));
            }

            @Override
            public void clone(CheckableFilterItemState to, CheckableFilterItemState from) {
                // The primitive is copied by value, so later changes to either object stay
                // separate.
                to.checked = from.checked;
            }

            @Override
            public String getName() {
                // The name is fully qualified, unlike the short map key "checked".
                return "ru.valvonex.models.screen.state.CheckableFilterItemState.checked";
            }
        });
        map.put("enabled", new JacksonJsoner.FieldInfoBoolean<CheckableFilterItemState>() {
            @Override
            public void read(CheckableFilterItemState obj, JsonParser jp, JsonNode root) throws IOException {
                    obj.enabled = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(CheckableFilterItemState obj, Parcel parcel) {
                obj.enabled = parcel.readByte() == 1;
            }

            @Override
            public void write(CheckableFilterItemState obj, Parcel parcel) {
                parcel.writeByte((byte) (obj.enabled ? 1 : 0));
            }

            @Override
            public void clone(CheckableFilterItemState to, CheckableFilterItemState from) {
                to.enabled = from.enabled;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.CheckableFilterItemState.enabled";
            }
        });
        map.put("id", new JacksonJsoner.FieldInfoInt<CheckableFilterItemState>() {
            @Override
            public void read(CheckableFilterItemState obj, JsonParser jp, JsonNode root) throws IOException {
                    obj.id = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void read(CheckableFilterItemState obj, Parcel parcel) {
                // Four bytes are read here and must line up with the writeInt in write at the same
                // point in the Parcel.
                obj.id = parcel.readInt();
            }

            @Override
            public void write(CheckableFilterItemState obj, Parcel parcel) {
                parcel.writeInt(obj.id);
            }

            @Override
            public void clone(CheckableFilterItemState to, CheckableFilterItemState from) {
                to.id = from.id;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.CheckableFilterItemState.id";
            }
        });
        map.put("loading", new JacksonJsoner.FieldInfoBoolean<CheckableFilterItemState>() {
            @Override
            public void read(CheckableFilterItemState obj, JsonParser jp, JsonNode root) throws IOException {
                    obj.loading = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(CheckableFilterItemState obj, Parcel parcel) {
                obj.loading = parcel.readByte() == 1;
            }

            @Override
            public void write(CheckableFilterItemState obj, Parcel parcel) {
                parcel.writeByte((byte) (obj.loading ? 1 : 0));
            }

            @Override
            public void clone(CheckableFilterItemState to, CheckableFilterItemState from) {
                to.loading = from.loading;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.CheckableFilterItemState.loading";
            }
        });
        map.put("title", new JacksonJsoner.FieldInfo<CheckableFilterItemState, String>() {
            @Override
            public void read(CheckableFilterItemState obj, JsonParser jp, JsonNode root) throws IOException {
                // getValueAsString gives null for a JSON null and for non-scalar tokens, which is
                // why the intern call is guarded.
                obj.title = jp.getValueAsString();
                if (obj.title != null) {
                    // Interning makes equal titles share one String instance, so a title repeated
                    // across many items is held in memory once.
                    obj.title = obj.title.intern();
                }
            }

            @Override
            public void read(CheckableFilterItemState obj, Parcel parcel) {
                // A null written by writeString can come back as null, so the same guard as in the
                // JSON path is needed.
                obj.title = parcel.readString();
                if (obj.title != null) {
                    obj.title = obj.title.intern();
                }
            }

            @Override
            public void write(CheckableFilterItemState obj, Parcel parcel) {
                parcel.writeString(obj.title);
            }

            @Override
            public void clone(CheckableFilterItemState to, CheckableFilterItemState from) {
                // Sharing the reference is enough because String is immutable.
                to.title = from.title;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.CheckableFilterItemState.title";
            }
        });
        map.put("type", new JacksonJsoner.FieldInfo<CheckableFilterItemState, FilterType>() {
            @Override
            public void read(CheckableFilterItemState obj, JsonParser jp, JsonNode root) throws IOException {
                // The token is read as text and resolved against the FilterType class by readEnum.
                obj.type = JacksonJsoner.readEnum(jp.getValueAsString(), FilterType.class);
            }

            @Override
            public void read(CheckableFilterItemState obj, Parcel parcel) {
                // Serializer.readEnum must mirror the encoding used by Serializer.writeEnum in
                // write below, or later fields in the Parcel are misread.
                obj.type = Serializer.readEnum(parcel, FilterType.class);
            }

            @Override
            public void write(CheckableFilterItemState obj, Parcel parcel) {
                Serializer.writeEnum(parcel, obj.type);
            }

            @Override
            public void clone(CheckableFilterItemState to, CheckableFilterItemState from) {
                // Enum constants are single instances, so copying the reference copies the value
                // completely.
                to.type = from.type;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.CheckableFilterItemState.type";
            }
        });
        // The nested ViewType enum is handled exactly like type: text from JSON, Serializer for
        // the Parcel, and a reference copy for clone.
        map.put("viewType", new JacksonJsoner.FieldInfo<CheckableFilterItemState, CheckableFilterItemState.ViewType>() {
            @Override
            public void read(CheckableFilterItemState obj, JsonParser jp, JsonNode root) throws IOException {
                obj.viewType = JacksonJsoner.readEnum(jp.getValueAsString(), CheckableFilterItemState.ViewType.class);
            }

            @Override
            public void read(CheckableFilterItemState obj, Parcel parcel) {
                // The enum class passed here must be ViewType, the same one that write encodes for
                // this field.
                obj.viewType = Serializer.readEnum(parcel, CheckableFilterItemState.ViewType.class);
            }

            @Override
            public void write(CheckableFilterItemState obj, Parcel parcel) {
                Serializer.writeEnum(parcel, obj.viewType);
            }

            @Override
            public void clone(CheckableFilterItemState to, CheckableFilterItemState from) {
                to.viewType = from.viewType;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.CheckableFilterItemState.viewType";
            }
        });
    }
}
