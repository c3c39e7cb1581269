/*
 * Registers field accessors for IviCertificate2. create and createArray build holders, and fill
 * maps fifteen JSON keys to accessors covering enums, nested objects, primitive numbers, strings
 * and a string array. Each accessor can read from Jackson, read from a Parcel, write to a Parcel,
 * copy from the second holder argument into the first, and name the field. Numeric fields use the
 * FieldInfoInt, FieldInfoLong and FieldInfoFloat variants with the matching Parcel calls. Enums go
 * through readEnum and writeEnum, nested objects go through Serializer and Copier, and strings are
 * interned on every read. A key resolves only after fill has populated the map.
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
import ru.valvonex.models.Controls;
import ru.valvonex.models.billing.CertificateType;
import ru.valvonex.models.billing.Discount;
import ru.valvonex.models.billing.ObjectType;
import ru.valvonex.models.billing.OwnershipType;
import ru.valvonex.models.billing.certificate.IviCertificate2;

/**
 * Has no fields, so one instance can serve any number of holders; each method either allocates new
 * objects or registers new accessors.
 */
public final class IviCertificate2ObjectMap extends ObjectMap<String, IFieldInfo> {

    /**
     * cls is ignored and the cast is unchecked. A caller who expects another type fails with
     * ClassCastException at its own assignment, so the holder class is the only meaningful
     * argument.
     */
    public <T> T create(Class<T> cls) {
        return (T) new IviCertificate2();
    }

    @SuppressWarnings("unchecked")
    public <T> T[] createArray(int size) {
        // Returns size null slots, or throws NegativeArraySizeException for a negative size. The
        // component type is fixed to IviCertificate2, so T must be that class or a supertype.
        return (T[]) new ru.valvonex.models.billing.certificate.IviCertificate2[size];
    }

    public int getCurrentVersion() {
        // Returns a fixed constant, which may be negative as an int. It is not computed from the
        // fields registered in fill.
        return -1820127080;
    }

    /**
     * The keys match the holder's field names exactly, underscores included, and all fifteen are
     * distinct. Because fields is a raw Map, Map.put would silently replace an accessor if a key
     * were repeated.
     */
    public void fill(Map fields) {
        fields.put("certificate_type", new JacksonJsoner.FieldInfo<IviCertificate2, CertificateType>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                // readEnum receives the token's text instead of the parser. For a JSON null, or an
                // object or array start, getValueAsString passes null, and the mapping from text
                // to a constant is left to readEnum.
                holder.certificate_type = JacksonJsoner.readEnum(jp.getValueAsString(), CertificateType.class);
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                // Parcel reads and writes for enums go through Serializer's readEnum/writeEnum
                // pair, with the enum class supplied on the read side.
                holder.certificate_type = Serializer.readEnum(parcel, CertificateType.class);
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                Serializer.writeEnum(parcel, holder.certificate_type);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                // Enum constants are singletons, so assigning the reference is a complete copy.
                sourceHolder.certificate_type = targetHolder.certificate_type;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.certificate_type";
            }
        });
        fields.put("controls", new JacksonJsoner.FieldInfo<IviCertificate2, Controls>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                // The nested Controls object is decoded by readObject with both the parser and the
                // node. The Parcel and copy paths also go through the shared helpers with
                // Controls.class.
                holder.controls = JacksonJsoner.readObject(jp, node, Controls.class);
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.controls = Serializer.read(parcel, Controls.class);
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                Serializer.write(parcel, holder.controls, Controls.class);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                // As in every clone here, the value flows from targetHolder into sourceHolder.
                sourceHolder.controls = Copier.cloneObject(targetHolder.controls, Controls.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.controls";
            }
        });
        // The float-specialised accessor pairs with readFloat/writeFloat, so credit_cash crosses
        // the Parcel as a 32-bit float. writeFloat accepts it and readFloat's result is assigned
        // back, which fixes the field as a float.
        fields.put("credit_cash", new JacksonJsoner.FieldInfoFloat<IviCertificate2>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                // Parsing is delegated to tryParseFloat reading straight from the parser; the node
                // argument is not used on this path.
                holder.credit_cash = JacksonJsoner.tryParseFloat(jp);
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.credit_cash = parcel.readFloat();
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                parcel.writeFloat(holder.credit_cash);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                // A primitive is copied by value, so the two holders do not share state
                // afterwards.
                sourceHolder.credit_cash = targetHolder.credit_cash;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.credit_cash";
            }
        });
        fields.put("currency", new JacksonJsoner.FieldInfo<IviCertificate2, String>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                holder.currency = jp.getValueAsString();
                // The token text is interned so equal currency strings share one instance. The
                // null guard keeps a JSON null from reaching intern, which would throw
                // NullPointerException.
                if (holder.currency != null) holder.currency = holder.currency.intern();
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.currency = parcel.readString();
                // Interning on the Parcel path too keeps strings canonical whichever source filled
                // the holder.
                if (holder.currency != null) holder.currency = holder.currency.intern();
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                parcel.writeString(holder.currency);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                // The String reference is shared, which is enough because Strings are immutable.
                sourceHolder.currency = targetHolder.currency;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.currency";
            }
        });
        fields.put("currency_symbol", new JacksonJsoner.FieldInfo<IviCertificate2, String>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                holder.currency_symbol = jp.getValueAsString();
                if (holder.currency_symbol != null) holder.currency_symbol = holder.currency_symbol.intern();
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.currency_symbol = parcel.readString();
                if (holder.currency_symbol != null) holder.currency_symbol = holder.currency_symbol.intern();
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                parcel.writeString(holder.currency_symbol);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                sourceHolder.currency_symbol = targetHolder.currency_symbol;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.currency_symbol";
            }
        });
        fields.put("discount_program", new JacksonJsoner.FieldInfo<IviCertificate2, Discount>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                // The nested Discount is decoded by readObject. Its Parcel and copy paths use
                // Serializer and Copier with Discount.class, unlike the String fields, which are
                // assigned directly.
                holder.discount_program = JacksonJsoner.readObject(jp, node, Discount.class);
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.discount_program = Serializer.read(parcel, Discount.class);
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                Serializer.write(parcel, holder.discount_program, Discount.class);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                sourceHolder.discount_program = Copier.cloneObject(targetHolder.discount_program, Discount.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.discount_program";
            }
        });
        fields.put("duration_days", new JacksonJsoner.FieldInfoInt<IviCertificate2>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                // duration_days is parsed by tryParseInteger from the parser and carried through
                // the Parcel with readInt/writeInt.
                holder.duration_days = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.duration_days = parcel.readInt();
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                parcel.writeInt(holder.duration_days);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                sourceHolder.duration_days = targetHolder.duration_days;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.duration_days";
            }
        });
        fields.put("finish_time", new JacksonJsoner.FieldInfoLong<IviCertificate2>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                // finish_time uses the long variant and readLong/writeLong, so values outside int
                // range survive a round trip. For example, 3000000000 exceeds Integer.MAX_VALUE
                // (2147483647) but fits a long.
                holder.finish_time = JacksonJsoner.tryParseLong(jp);
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.finish_time = parcel.readLong();
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                parcel.writeLong(holder.finish_time);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                sourceHolder.finish_time = targetHolder.finish_time;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.finish_time";
            }
        });
        fields.put("key", new JacksonJsoner.FieldInfo<IviCertificate2, String>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                holder.key = jp.getValueAsString();
                // key is interned like the other strings, with the same null guard.
                if (holder.key != null) holder.key = holder.key.intern();
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.key = parcel.readString();
                if (holder.key != null) holder.key = holder.key.intern();
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                parcel.writeString(holder.key);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                sourceHolder.key = targetHolder.key;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.key";
            }
        });
        fields.put("object_id", new JacksonJsoner.FieldInfoInt<IviCertificate2>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                // object_id uses the int accessor and Parcel pair, so unlike finish_time it is
                // limited to 32 bits.
                holder.object_id = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.object_id = parcel.readInt();
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                parcel.writeInt(holder.object_id);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                sourceHolder.object_id = targetHolder.object_id;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.object_id";
            }
        });
        fields.put("object_type", new JacksonJsoner.FieldInfo<IviCertificate2, ObjectType>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                // object_type follows the same text-to-enum path as certificate_type, with
                // ObjectType as the target class.
                holder.object_type = JacksonJsoner.readEnum(jp.getValueAsString(), ObjectType.class);
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.object_type = Serializer.readEnum(parcel, ObjectType.class);
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                Serializer.writeEnum(parcel, holder.object_type);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                sourceHolder.object_type = targetHolder.object_type;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.object_type";
            }
        });
        fields.put("ownership_type", new JacksonJsoner.FieldInfo<IviCertificate2, OwnershipType>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                // ownership_type is decoded the same way, with OwnershipType as the target class,
                // and copied by reference like the other enums.
                holder.ownership_type = JacksonJsoner.readEnum(jp.getValueAsString(), OwnershipType.class);
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.ownership_type = Serializer.readEnum(parcel, OwnershipType.class);
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                Serializer.writeEnum(parcel, holder.ownership_type);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                sourceHolder.ownership_type = targetHolder.ownership_type;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.ownership_type";
            }
        });
        fields.put("price", new JacksonJsoner.FieldInfoFloat<IviCertificate2>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                // price is a 32-bit float, which keeps about seven significant digits. For
                // example, 123456.78 is stored as 123456.78125, because floats near that magnitude
                // are spaced 0.0078125 apart.
                holder.price = JacksonJsoner.tryParseFloat(jp);
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.price = parcel.readFloat();
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                parcel.writeFloat(holder.price);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                // A primitive copy, so rounding already applied when the value was read carries
                // over unchanged.
                sourceHolder.price = targetHolder.price;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.price";
            }
        });
        fields.put("subtitle", new JacksonJsoner.FieldInfo<IviCertificate2, String>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                holder.subtitle = jp.getValueAsString();
                // subtitle is interned only when non-null, matching the other string fields.
                if (holder.subtitle != null) holder.subtitle = holder.subtitle.intern();
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                holder.subtitle = parcel.readString();
                if (holder.subtitle != null) holder.subtitle = holder.subtitle.intern();
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                parcel.writeString(holder.subtitle);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                sourceHolder.subtitle = targetHolder.subtitle;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.subtitle";
            }
        });
        fields.put("text", new JacksonJsoner.FieldInfo<IviCertificate2, String[]>() {
            @Override
            public void read(IviCertificate2 holder, JsonParser jp, JsonNode node) throws IOException {
                // readArray returns a collection, and passing a zero-length String[] to toArray
                // lets it allocate a correctly sized String[] with the elements in the
                // collection's order.
                holder.text = JacksonJsoner.readArray(jp, node, String.class).toArray(new String[]{});
            }

            @Override
            public void read(IviCertificate2 holder, Parcel parcel) {
                // The string array goes through Serializer's dedicated
                // readStringArray/writeStringArray pair rather than the generic read and write
                // used for objects.
                holder.text = Serializer.readStringArray(parcel);
            }

            @Override
            public void write(IviCertificate2 holder, Parcel parcel) {
                Serializer.writeStringArray(parcel, holder.text);
            }

            @Override
            public void clone(IviCertificate2 sourceHolder, IviCertificate2 targetHolder) {
                // The array is passed through Copier.cloneArray with String.class instead of being
                // assigned, unlike the scalar String fields, which are assigned by reference.
                sourceHolder.text = Copier.cloneArray(targetHolder.text, String.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.billing.certificate.IviCertificate2.text";
            }
        });
    }
}
