/*
 * Maps a PagesScreenState field by field for the mapping layer. fill registers one handler per
 * key, and each handler can read its field from JSON, read it from a Parcel, write it to a Parcel
 * and copy it from one state to another. create and createArray hand out PagesScreenState
 * instances regardless of the requested type. The handlers use three encodings: a BlockState array
 * through Serializer, a boolean stored as one byte, and a plain int.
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
import ru.valvonex.models.screen.state.BlockState;
import ru.valvonex.models.screen.state.PagesScreenState;

public final class PagesScreenStateObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public int getCurrentVersion() {
        // Returns the same constant on every call and is not derived from the fields below.
        return -961967131;
    }

    @Override
    public <T> T create(Class<T> clazz) {
        // clazz is ignored, so the result is always a new PagesScreenState.
        return (T)new PagesScreenState();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] createArray(int size) {
        // The cast is unchecked, so T must be a type that a PagesScreenState[] can stand in for,
        // or the caller fails with a ClassCastException.
        return (T[])new PagesScreenState[size];
    }

    @Override
    public void fill(Map out) {
        out.put("blocks", new JacksonJsoner.FieldInfo<PagesScreenState, BlockState[]>() {

            @Override
            public void read(PagesScreenState object, JsonParser jp, JsonNode node) throws IOException {
                // toArray sizes the BlockState[] to the collection's element count; if the
                // collection is empty, Java returns the zero-length array that was passed in.
                object.blocks = JacksonJsoner.readArray(jp, node, BlockState.class).toArray(new BlockState[0]);
            }

            @Override
            public void read(PagesScreenState object, Parcel parcel) {
                object.blocks = Serializer.readArray(parcel, BlockState.class);
            }

            @Override
            public void write(PagesScreenState object, Parcel parcel) {
                // Must stay paired with Serializer.readArray in the Parcel read above, and both
                // calls name BlockState.class.
                Serializer.writeArray(parcel, object.blocks, BlockState.class);
            }

            @Override
            public void clone(PagesScreenState to, PagesScreenState from) {
                // Built with Copier.cloneArray rather than by assigning from.blocks.
                to.blocks = Copier.cloneArray(from.blocks, BlockState.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.PagesScreenState.blocks";
            }
        });
        out.put("isLoading", new JacksonJsoner.FieldInfoBoolean<PagesScreenState>() {

            @Override
            public void read(PagesScreenState object, JsonParser jp, JsonNode node) throws IOException {
                // tryParseBoolean reads from the parser, and the node argument is not used.
                object.isLoading = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(PagesScreenState object, Parcel parcel) {
                // Only byte 1 means true. Zero and every other byte read as false, so a stored 2
                // comes back as false.
                object.isLoading = parcel.readByte() == 1;
            }

            @Override
            public void write(PagesScreenState object, Parcel parcel) {
                // Writes exactly 1 or 0, the two values that the reader above distinguishes.
                parcel.writeByte(object.isLoading ? (byte)1 : 0);
            }

            @Override
            public void clone(PagesScreenState to, PagesScreenState from) {
                to.isLoading = from.isLoading;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.PagesScreenState.isLoading";
            }
        });
        out.put("pageId", new JacksonJsoner.FieldInfoInt<PagesScreenState>() {

            @Override
            public void read(PagesScreenState object, JsonParser jp, JsonNode node) throws IOException {
                object.pageId = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void read(PagesScreenState object, Parcel parcel) {
                // readInt must stay matched with writeInt in write, because each side of the
                // Parcel must handle the same number of bytes for this field.
                object.pageId = parcel.readInt();
            }

            @Override
            public void write(PagesScreenState object, Parcel parcel) {
                parcel.writeInt(object.pageId);
            }

            @Override
            public void clone(PagesScreenState to, PagesScreenState from) {
                // A primitive copy, so the two states stay independent for this field.
                to.pageId = from.pageId;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.PagesScreenState.pageId";
            }
        });
    }
}
