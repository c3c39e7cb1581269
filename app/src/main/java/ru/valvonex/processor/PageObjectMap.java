/*
 * Describes to the mapping layer how to build, serialize and copy a Page. fill maps each field
 * name to a handler that reads the field from JSON, reads it from a Parcel, writes it to a Parcel
 * and copies it from one Page to another. create and createArray supply the Page objects and
 * arrays that those handlers then fill. In each handler the Parcel read and the Parcel write use
 * matching calls, because the read side must consume exactly what the write side stored.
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
import ru.valvonex.models.Block;
import ru.valvonex.models.Page;

public final class PageObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public int getCurrentVersion() {
        // Returns the same constant on every call; nothing here derives it from the fields
        // registered in fill.
        return -239317011;
    }

    @Override
    public <T> T create(Class<T> clazz) {
        // The requested class is not consulted, so every call yields a newly constructed Page,
        // whatever type the caller asked for.
        return (T)new Page();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] createArray(int size) {
        // The cast is unchecked and the runtime type is always Page[], so a caller that binds T to
        // an unrelated type gets a ClassCastException where it uses the result.
        return (T[])new Page[size];
    }

    @Override
    public void fill(Map out) {
        // Keys are the short field names, and each value bundles the operations for one Page
        // field; a second put with the same key would replace the first handler.
        out.put("blocks", new JacksonJsoner.FieldInfo<Page, Block[]>() {

            @Override
            public void read(Page object, JsonParser jp, JsonNode node) throws IOException {
                // readArray yields a collection, and toArray with a zero-length Block array makes
                // Java allocate a Block[] of the collection's exact size: three parsed elements
                // give a Block[3].
                object.blocks = JacksonJsoner.readArray(jp, node, Block.class).toArray(new Block[0]);
            }

            @Override
            public void read(Page object, Parcel parcel) {
                object.blocks = Serializer.readArray(parcel, Block.class);
            }

            @Override
            public void write(Page object, Parcel parcel) {
                // Must stay paired with Serializer.readArray in the Parcel read above, with the
                // same class argument, or the read will fall out of step with the written data.
                Serializer.writeArray(parcel, object.blocks, Block.class);
            }

            @Override
            public void clone(Page to, Page from) {
                // Built through Copier.cloneArray instead of assigning from.blocks, unlike the int
                // and String fields below.
                to.blocks = Copier.cloneArray(from.blocks, Block.class);
            }

            @Override
            public String getName() {
                // Fully qualified owner class plus field name, which is longer than the short key
                // this handler is stored under.
                return "ru.valvonex.models.Page.blocks";
            }
        });
        out.put("id", new JacksonJsoner.FieldInfoInt<Page>() {

            @Override
            public void read(Page object, JsonParser jp, JsonNode node) throws IOException {
                // Only the parser is consulted, and the node argument is not used for this int
                // field.
                object.id = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void read(Page object, Parcel parcel) {
                // readInt here mirrors writeInt in write, so the two calls must change together.
                object.id = parcel.readInt();
            }

            @Override
            public void write(Page object, Parcel parcel) {
                parcel.writeInt(object.id);
            }

            @Override
            public void clone(Page to, Page from) {
                to.id = from.id;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.Page.id";
            }
        });
        out.put("limit", new JacksonJsoner.FieldInfoInt<Page>() {

            @Override
            public void read(Page object, JsonParser jp, JsonNode node) throws IOException {
                // Same int pattern as id, parsed from the parser alone.
                object.limit = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void read(Page object, Parcel parcel) {
                object.limit = parcel.readInt();
            }

            @Override
            public void write(Page object, Parcel parcel) {
                parcel.writeInt(object.limit);
            }

            @Override
            public void clone(Page to, Page from) {
                to.limit = from.limit;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.Page.limit";
            }
        });
        out.put("title", new JacksonJsoner.FieldInfo<Page, String>() {

            @Override
            public void read(Page object, JsonParser jp, JsonNode node) throws IOException {
                // getValueAsString can return null, for example for a JSON null, hence the check
                // before intern.
                object.title = jp.getValueAsString();
                if (object.title != null) {
                    // Interning makes equal titles share one pooled String instance; calling
                    // intern on null would throw a NullPointerException, which the check prevents.
                    object.title = object.title.intern();
                }
            }

            @Override
            public void read(Page object, Parcel parcel) {
                object.title = parcel.readString();
                // Interned the same way as in the JSON path, so titles from either source are
                // pooled alike.
                if (object.title != null) {
                    object.title = object.title.intern();
                }
            }

            @Override
            public void write(Page object, Parcel parcel) {
                parcel.writeString(object.title);
            }

            @Override
            public void clone(Page to, Page from) {
                // Strings are immutable, so assigning the reference is enough here.
                to.title = from.title;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.Page.title";
            }
        });
    }
}
