/*
 * Maps the JSON keys of a CompilationContent to handlers that fill its fields from JSON, read and
 * write them through a Parcel, and copy them from one instance to another. fill registers the
 * handlers, and create and createArray give the empty instances and arrays they work on. Most
 * entries are boolean flags that come in pairs, a key and the same key with an _all suffix, and
 * each flag is stored in its own tech_ field. The rest are three int arrays, one int count and two
 * nested objects. JSON keys and Java field names often differ, so the map key, not the field name,
 * ties a JSON property to its field.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import ru.valvonex.mapping.Copier;
import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.content.CompilationContent;

public final class CompilationContentObjectMap extends ObjectMap<String, IFieldInfo> {
    public CompilationContentObjectMap() {
        super();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> cls) {
        // Whatever class is passed, a fresh CompilationContent is returned. The unchecked cast
        // defers any type mismatch to the point where the caller uses the result.
        return (T)new CompilationContent();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] createArray(final int size) {
        // The array is sized exactly as requested with null slots. A size of 0 gives an empty
        // array, and a negative size throws NegativeArraySizeException.
        return (T[])new CompilationContent[size];
    }

    @Override
    @SuppressWarnings("unchecked")
    public void fill(final Map<String, IFieldInfo> map) {
        // Key and field differ here: "3d_available" fills tech_3d_available, because a Java field
        // cannot be named 3d_available when identifiers may not start with a digit.
        map.put("3d_available", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    // tryParseBoolean turns the current JSON token into the flag, and every
                    // boolean entry in this map uses the same call.
                    object.tech_3d_available = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                // A byte of 1 gives true and anything else gives false, so a 0 written by write
                // below reads back as false.
                object.tech_3d_available = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                // Each flag takes one byte, 1 for true and 0 for false. Any change to this
                // encoding must be matched by the read above.
                parcel.writeByte(object.tech_3d_available ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                // Plain assignment is enough for a primitive flag, and the two objects share
                // nothing afterwards.
                to.tech_3d_available = from.tech_3d_available;
            }

            @Override
            public java.lang.String getName() {
                // The name ends in the JSON key "3d_available", not the field name
                // tech_3d_available. The same holds for every entry whose key and field differ.
                return "ru.valvonex.models.content.CompilationContent.3d_available";
            }
        });
        // The _all flag is parsed, stored and copied separately from 3d_available. Nothing here
        // derives one from the other, so a payload may set either one alone.
        map.put("3d_available_all", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_3d_available_all = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_3d_available_all = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_3d_available_all ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_3d_available_all = from.tech_3d_available_all;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.3d_available_all";
            }
        });
        // dv_available fills tech_dv_available; the field name only adds the tech_ prefix to the
        // key.
        map.put("dv_available", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_dv_available = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_dv_available = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_dv_available ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_dv_available = from.tech_dv_available;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.dv_available";
            }
        });
        // This is paired with dv_available above and handled the same way, except that it writes
        // to tech_dv_available_all.
        map.put("dv_available_all", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_dv_available_all = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_dv_available_all = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_dv_available_all ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_dv_available_all = from.tech_dv_available_all;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.dv_available_all";
            }
        });
        // episodes is the first of three int[] entries, with seasons and years, that share one
        // pattern: readIntArray for JSON, the Serializer int-array calls for the Parcel, and a
        // fresh copy on clone.
        map.put("episodes", new JacksonJsoner.FieldInfo<CompilationContent, int[]>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    // The result replaces the field outright rather than adding to any array
                    // already there.
                    object.episodes = JacksonJsoner.readIntArray(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                // This must pair with Serializer.writeIntArray below so the array is read back in
                // the layout it was written in.
                object.episodes = Serializer.readIntArray(parcel);
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                Serializer.writeIntArray(parcel, object.episodes);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                // The null check avoids calling copyOf on a missing array. Otherwise a new array
                // is made, e.g. {1, 2, 3} becomes a separate {1, 2, 3} of length 3, so editing the
                // clone's episodes leaves the source's untouched.
                to.episodes = from.episodes == null ? null : Arrays.copyOf(from.episodes, from.episodes.length);
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.episodes";
            }
        });
        // fullhd_available fills tech_full_hd_available, whose field name has an underscore inside
        // that the key lacks.
        map.put("fullhd_available", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_full_hd_available = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_full_hd_available = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_full_hd_available ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_full_hd_available = from.tech_full_hd_available;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.fullhd_available";
            }
        });
        // This uses the same byte encoding and copy rule as fullhd_available, writing to
        // tech_full_hd_available_all.
        map.put("fullhd_available_all", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_full_hd_available_all = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_full_hd_available_all = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_full_hd_available_all ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_full_hd_available_all = from.tech_full_hd_available_all;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.fullhd_available_all";
            }
        });
        // has_5_1 fills tech_5_1_available: the key's has_ prefix becomes tech_ in the field name,
        // and _available is appended.
        map.put("has_5_1", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_5_1_available = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_5_1_available = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_5_1_available ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_5_1_available = from.tech_5_1_available;
            }

            @Override
            public java.lang.String getName() {
                // The name uses the key has_5_1, so a search for tech_5_1_available will not find
                // this string.
                return "ru.valvonex.models.content.CompilationContent.has_5_1";
            }
        });
        // has_5_1_all fills tech_5_1_available_all, following the same renaming as has_5_1.
        map.put("has_5_1_all", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_5_1_available_all = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_5_1_available_all = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_5_1_available_all ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_5_1_available_all = from.tech_5_1_available_all;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.has_5_1_all";
            }
        });
        // hd_available and hd_available_all map to tech_hd_available and tech_hd_available_all.
        // They are separate from the fullhd and uhd flags, which have their own keys and fields.
        map.put("hd_available", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_hd_available = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_hd_available = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_hd_available ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_hd_available = from.tech_hd_available;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.hd_available";
            }
        });
        map.put("hd_available_all", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_hd_available_all = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_hd_available_all = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_hd_available_all ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_hd_available_all = from.tech_hd_available_all;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.hd_available_all";
            }
        });
        // hdr10_available fills tech_hdr_available; the 10 in the key does not appear in the field
        // name.
        map.put("hdr10_available", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_hdr_available = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_hdr_available = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_hdr_available ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_hdr_available = from.tech_hdr_available;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.hdr10_available";
            }
        });
        // This mirrors hdr10_available for tech_hdr_available_all.
        map.put("hdr10_available_all", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_hdr_available_all = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_hdr_available_all = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_hdr_available_all ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_hdr_available_all = from.tech_hdr_available_all;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.hdr10_available_all";
            }
        });
        // seasons is handled like episodes, and clone gives it its own array, so the two objects
        // never share it.
        map.put("seasons", new JacksonJsoner.FieldInfo<CompilationContent, int[]>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.seasons = JacksonJsoner.readIntArray(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.seasons = Serializer.readIntArray(parcel);
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                Serializer.writeIntArray(parcel, object.seasons);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.seasons = from.seasons == null ? null : Arrays.copyOf(from.seasons, from.seasons.length);
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.seasons";
            }
        });
        // seasons_content_total fills the camel-case field seasonsContentTotal, which holds a
        // nested SeasonsContentTotal object rather than a primitive or an array.
        map.put("seasons_content_total", new JacksonJsoner.FieldInfo<CompilationContent, ru.valvonex.models.content.SeasonsContentTotal>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    // readObject is given the class so the nested value is built as
                    // SeasonsContentTotal, with root passed along next to the parser.
                    object.seasonsContentTotal = JacksonJsoner.readObject(parser, root, ru.valvonex.models.content.SeasonsContentTotal.class);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.seasonsContentTotal = Serializer.read(parcel, ru.valvonex.models.content.SeasonsContentTotal.class);
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                // Serializer.write takes the class as well, and the read above names the same
                // class, so both directions agree on the nested type.
                Serializer.write(parcel, object.seasonsContentTotal, ru.valvonex.models.content.SeasonsContentTotal.class);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                // The nested object goes through Copier.cloneObject instead of having its
                // reference copied, unlike the flags and the count.
                to.seasonsContentTotal = Copier.cloneObject(from.seasonsContentTotal, ru.valvonex.models.content.SeasonsContentTotal.class);
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.seasons_content_total";
            }
        });
        // seasons_count is the only int entry here, and its field keeps the key's snake-case name.
        map.put("seasons_count", new JacksonJsoner.FieldInfoInt<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                object.seasons_count = JacksonJsoner.tryParseInteger(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                // readInt must mirror writeInt below so the value is read with the same width it
                // was written with.
                object.seasons_count = parcel.readInt();
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeInt(object.seasons_count);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.seasons_count = from.seasons_count;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.seasons_count";
            }
        });
        // seasons_extra_info fills seasonsExtraInfoMap, whose type SeasonsExtraInfoMap lives in
        // ru.valvonex.models rather than in the content package.
        map.put("seasons_extra_info", new JacksonJsoner.FieldInfo<CompilationContent, ru.valvonex.models.SeasonsExtraInfoMap>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.seasonsExtraInfoMap = JacksonJsoner.readObject(parser, root, ru.valvonex.models.SeasonsExtraInfoMap.class);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                // This reads the nested map with the same class that write below passes to
                // Serializer.write, keeping both directions on the same type.
                object.seasonsExtraInfoMap = Serializer.read(parcel, ru.valvonex.models.SeasonsExtraInfoMap.class);
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                Serializer.write(parcel, object.seasonsExtraInfoMap, ru.valvonex.models.SeasonsExtraInfoMap.class);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                // The map goes through Copier.cloneObject with the SeasonsExtraInfoMap class, as
                // seasonsContentTotal does.
                to.seasonsExtraInfoMap = Copier.cloneObject(from.seasonsExtraInfoMap, ru.valvonex.models.SeasonsExtraInfoMap.class);
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.seasons_extra_info";
            }
        });
        // uhd_available fills tech_uhd_available and uses the same one-byte encoding as the other
        // flags.
        map.put("uhd_available", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_uhd_available = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_uhd_available = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_uhd_available ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_uhd_available = from.tech_uhd_available;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.uhd_available";
            }
        });
        // This is the _all half of the uhd pair and writes to tech_uhd_available_all.
        map.put("uhd_available_all", new JacksonJsoner.FieldInfoBoolean<CompilationContent>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.tech_uhd_available_all = JacksonJsoner.tryParseBoolean(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.tech_uhd_available_all = (parcel.readByte() == 1) ? true : false;
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                parcel.writeByte(object.tech_uhd_available_all ? (byte)1 : (byte)0);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                to.tech_uhd_available_all = from.tech_uhd_available_all;
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.uhd_available_all";
            }
        });
        // years is the third int[] entry and follows the episodes pattern.
        map.put("years", new JacksonJsoner.FieldInfo<CompilationContent, int[]>() {
            @Override
            public void read(final CompilationContent object, final JsonParser parser, final JsonNode root) throws IOException {
                    object.years = JacksonJsoner.readIntArray(parser);
            }

            @Override
            public void read(final CompilationContent object, final Parcel parcel) {
                object.years = Serializer.readIntArray(parcel);
            }

            @Override
            public void write(final CompilationContent object, final Parcel parcel) {
                Serializer.writeIntArray(parcel, object.years);
            }

            public void clone(final CompilationContent to, final CompilationContent from) {
                // As with episodes and seasons, a null source stays null and any other array is
                // copied at its full length.
                to.years = from.years == null ? null : Arrays.copyOf(from.years, from.years.length);
            }

            @Override
            public java.lang.String getName() {
                return "ru.valvonex.models.content.CompilationContent.years";
            }
        });
    }
    @Override
    public int getCurrentVersion() {
        // This fixed value is reported as the current version and is returned unchanged on every
        // call, whatever any object contains.
        return 2099503322;
    }
}
