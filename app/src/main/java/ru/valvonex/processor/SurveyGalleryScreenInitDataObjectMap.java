/*
 * Registers field handlers for SurveyGalleryScreenInitData, so a generic mapper can create
 * instances and arrays, parse fields from JSON, move them through a Parcel and copy them. Both
 * fields, data and galleryType, are handled as objects: each goes through
 * JacksonJsoner.readObject, Serializer.read/write and Copier.cloneObject with its class named
 * explicitly. data holds a PollScreenInitData, so reading, writing or copying it hands that whole
 * nested value to the shared helpers.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import ru.valvonex.constants.SurveyGalleryTypes;
import ru.valvonex.mapping.Copier;
import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.screen.initdata.PollScreenInitData;
import ru.valvonex.models.screen.initdata.SurveyGalleryScreenInitData;

public final class SurveyGalleryScreenInitDataObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public int getCurrentVersion() {
        // A literal constant, not derived from the two fields registered below.
        return 1595718623;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T create(Class<T> cls) {
        // cls is ignored, and a SurveyGalleryScreenInitData is returned for any request; the
        // unchecked cast fails only where the caller uses the result as a different T.
        return (T) new SurveyGalleryScreenInitData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] createArray(int size) {
        // The new array has every slot null, and a negative size throws
        // NegativeArraySizeException.
        return (T[]) new SurveyGalleryScreenInitData[size];
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fill(Map fields) {
        // Keys are bare field names; putting into a map that already holds them replaces the old
        // entries.
        fields.put("data", new JacksonJsoner.FieldInfo<SurveyGalleryScreenInitData, PollScreenInitData>() {

            @Override
            public void read(SurveyGalleryScreenInitData sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                sourceClass.data = JacksonJsoner.readObject(jp, vJsonRoot, PollScreenInitData.class);
            }

            @Override
            public void read(SurveyGalleryScreenInitData client, Parcel parcel) {
                client.data = Serializer.read(parcel,  PollScreenInitData.class);
            }

            @Override
            public void write(SurveyGalleryScreenInitData client, Parcel parcel) {
                Serializer.write(parcel, client.data, PollScreenInitData.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.SurveyGalleryScreenInitData.data";
            }

            @Override
            public void clone(final SurveyGalleryScreenInitData dest, final SurveyGalleryScreenInitData source) {
                dest.data = Copier.cloneObject(source.data, PollScreenInitData.class);
            }
        });
        fields.put("galleryType", new JacksonJsoner.FieldInfo<SurveyGalleryScreenInitData, SurveyGalleryTypes>() {

            @Override
            public void read(SurveyGalleryScreenInitData sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // galleryType is read with readObject and SurveyGalleryTypes.class, not through
                // the readEnum path that psMethod uses.
                sourceClass.galleryType = JacksonJsoner.readObject(jp, vJsonRoot, SurveyGalleryTypes.class);
            }

            @Override
            public void read(SurveyGalleryScreenInitData client, Parcel parcel) {
                client.galleryType = Serializer.read(parcel,  SurveyGalleryTypes.class);
            }

            @Override
            public void write(SurveyGalleryScreenInitData client, Parcel parcel) {
                Serializer.write(parcel, client.galleryType, SurveyGalleryTypes.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.SurveyGalleryScreenInitData.galleryType";
            }

            @Override
            public void clone(final SurveyGalleryScreenInitData dest, final SurveyGalleryScreenInitData source) {
                // Routed through Copier.cloneObject like data, instead of the plain assignment
                // used for String fields.
                dest.galleryType = Copier.cloneObject(source.galleryType, SurveyGalleryTypes.class);
            }
        });
    }
}
