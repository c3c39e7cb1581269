/*
 * Maps each JSON key of a TvStream record to a handler that reads the value from a Jackson parser
 * or a Parcel, writes it to a Parcel, copies it between two instances and reports a qualified
 * name. fill puts six such handlers into one map keyed by the wire name, which need not match the
 * Java field: "license_server_url" fills licenseUrl. create and createArray supply blank TvStream
 * instances and arrays for the mapping code to populate. Each handler's Parcel write must emit
 * exactly what its own Parcel read consumes, or every later field read from the same Parcel goes
 * out of step.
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
import ru.valvonex.models.tv.TvStream;

public final class TvStreamObjectMap extends ObjectMap<String, IFieldInfo>
{
    @Override
    public void fill(Map map) {
        // The string handlers all follow one pattern: getValueAsString returns the token's text,
        // so a JSON number or boolean still yields a string such as "5" or "true", while JSON null
        // gives null.
        map.put("container", new JacksonJsoner.FieldInfo<TvStream,String> (){
            @Override
            public void read(TvStream object, JsonParser jp, JsonNode node) throws IOException {
                object.container = jp.getValueAsString();
                // intern swaps the string for the JVM's pooled copy, so equal values read for many
                // streams share one instance; the null check is required because calling intern on
                // null would throw NullPointerException.
                if (object.container != null) {
                    object.container = object.container.intern();
                }
            }
            @Override
            public void read(TvStream object, Parcel parcel) {
                // Same interning as the JSON path, so a value restored from a Parcel is pooled the
                // same way as one parsed from JSON.
                object.container = parcel.readString();
                if (object.container != null) {
                    object.container = object.container.intern();
                }
            }
            @Override
            public void write(TvStream object, Parcel parcel) {
                parcel.writeString(object.container);
            }
            @Override
            public void clone(TvStream to, TvStream from) {
                // Copying the reference is enough here because String is immutable, so the two
                // objects can share it.
                to.container = from.container;
            }
            @Override
            public String getName() {
                // The reported name is the model's qualified class name followed by the JSON key,
                // which here happens to equal the field name.
                return "ru.valvonex.models.tv.TvStream.container";
            }
        });
        map.put("content_format", new JacksonJsoner.FieldInfo<TvStream,String> (){
            @Override
            public void read(TvStream object, JsonParser jp, JsonNode node) throws IOException {
                object.content_format = jp.getValueAsString();
                if (object.content_format != null) {
                    object.content_format = object.content_format.intern();
                }
            }
            @Override
            public void read(TvStream object, Parcel parcel) {
                object.content_format = parcel.readString();
                if (object.content_format != null) {
                    object.content_format = object.content_format.intern();
                }
            }
            @Override
            public void write(TvStream object, Parcel parcel) {
                parcel.writeString(object.content_format);
            }
            @Override
            public void clone(TvStream to, TvStream from) {
                to.content_format = from.content_format;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.tv.TvStream.content_format";
            }
        });
        map.put("drm_type", new JacksonJsoner.FieldInfo<TvStream,String> (){
            @Override
            public void read(TvStream object, JsonParser jp, JsonNode node) throws IOException {
                object.drm_type = jp.getValueAsString();
                if (object.drm_type != null) {
                    object.drm_type = object.drm_type.intern();
                }
            }
            @Override
            public void read(TvStream object, Parcel parcel) {
                object.drm_type = parcel.readString();
                if (object.drm_type != null) {
                    object.drm_type = object.drm_type.intern();
                }
            }
            @Override
            public void write(TvStream object, Parcel parcel) {
                parcel.writeString(object.drm_type);
            }
            @Override
            public void clone(TvStream to, TvStream from) {
                to.drm_type = from.drm_type;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.tv.TvStream.drm_type";
            }
        });
        // id is a primitive int, so parsing goes through JacksonJsoner.tryParseInteger and the
        // Parcel form uses readInt and writeInt, with no null check or interning.
        map.put("id", new JacksonJsoner.FieldInfoInt<TvStream>() {
            @Override
            public void read(TvStream object, JsonParser jp, JsonNode node) throws IOException {
                object.id = JacksonJsoner.tryParseInteger(jp);
            }
            @Override
            public void read(TvStream object, Parcel parcel) {
                object.id = parcel.readInt();
            }
            @Override
            public void write(TvStream object, Parcel parcel) {
                parcel.writeInt(object.id);
            }
            @Override
            public void clone(TvStream to, TvStream from) {
                to.id = from.id;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.tv.TvStream.id";
            }
        });
        // The JSON key and the name returned by getName use license_server_url, while the value is
        // stored in licenseUrl; renaming either side has to keep the two in step.
        map.put("license_server_url", new JacksonJsoner.FieldInfo<TvStream,String> (){
            @Override
            public void read(TvStream object, JsonParser jp, JsonNode node) throws IOException {
                object.licenseUrl = jp.getValueAsString();
                if (object.licenseUrl != null) {
                    object.licenseUrl = object.licenseUrl.intern();
                }
            }
            @Override
            public void read(TvStream object, Parcel parcel) {
                object.licenseUrl = parcel.readString();
                if (object.licenseUrl != null) {
                    object.licenseUrl = object.licenseUrl.intern();
                }
            }
            @Override
            public void write(TvStream object, Parcel parcel) {
                parcel.writeString(object.licenseUrl);
            }
            @Override
            public void clone(TvStream to, TvStream from) {
                to.licenseUrl = from.licenseUrl;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.tv.TvStream.license_server_url";
            }
        });
        map.put("url", new JacksonJsoner.FieldInfo<TvStream,String> (){
            @Override
            public void read(TvStream object, JsonParser jp, JsonNode node) throws IOException {
                object.url = jp.getValueAsString();
                if (object.url != null) {
                    object.url = object.url.intern();
                }
            }
            @Override
            public void read(TvStream object, Parcel parcel) {
                object.url = parcel.readString();
                if (object.url != null) {
                    object.url = object.url.intern();
                }
            }
            @Override
            public void write(TvStream object, Parcel parcel) {
                parcel.writeString(object.url);
            }
            @Override
            public void clone(TvStream to, TvStream from) {
                to.url = from.url;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.tv.TvStream.url";
            }
        });
    }
    @Override
    public int getCurrentVersion() {
        // Fixed version constant for this map, written as a literal rather than computed from the
        // registered fields.
        return -1960578262;
    }
    @Override
    public <T> T create(Class<T> type) {
        return (T) new TvStream();
    }
    @Override
    public <T> T[] createArray(int size) {
        return (T[]) new TvStream[size];
    }
}
