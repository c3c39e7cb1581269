/*
 * Tells the mapping layer how to fill, serialize and copy the two fields of
 * PlayerVideoQualitySelectionScreenInitData: an array of ContentQuality and a single
 * ContentQuality. fill registers one handler per field. Each handler reads its field from JSON,
 * reads it from and writes it to a Parcel, and copies it from one instance to another. The array
 * field goes through the array helpers, and the single field goes through their one-object
 * counterparts.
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
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.screen.initdata.PlayerVideoQualitySelectionScreenInitData;

public final class PlayerVideoQualitySelectionScreenInitDataObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public int getCurrentVersion() {
        // Returns the same constant on every call; it is not computed from the two fields.
        return 1749800734;
    }

    @Override
    public <T> T create(Class<T> clazz) {
        // clazz is ignored, so every call returns a new PlayerVideoQualitySelectionScreenInitData.
        return (T)new PlayerVideoQualitySelectionScreenInitData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] createArray(int size) {
        // The cast is unchecked, so the caller's T must accept a
        // PlayerVideoQualitySelectionScreenInitData[].
        return (T[])new PlayerVideoQualitySelectionScreenInitData[size];
    }

    @Override
    public void fill(Map out) {
        out.put("availableQualities", new JacksonJsoner.FieldInfo<PlayerVideoQualitySelectionScreenInitData, ContentQuality[]>() {

            @Override
            public void read(PlayerVideoQualitySelectionScreenInitData object, JsonParser jp, JsonNode node) throws IOException {
                // toArray with a zero-length ContentQuality array gives a ContentQuality[] sized
                // to the parsed collection.
                object.availableQualities = JacksonJsoner.readArray(jp, node, ContentQuality.class).toArray(new ContentQuality[0]);
            }

            @Override
            public void read(PlayerVideoQualitySelectionScreenInitData object, Parcel parcel) {
                // Must stay paired with Serializer.writeArray in write below, with the same
                // ContentQuality class argument.
                object.availableQualities = Serializer.readArray(parcel, ContentQuality.class);
            }

            @Override
            public void write(PlayerVideoQualitySelectionScreenInitData object, Parcel parcel) {
                Serializer.writeArray(parcel, object.availableQualities, ContentQuality.class);
            }

            @Override
            public void clone(PlayerVideoQualitySelectionScreenInitData to, PlayerVideoQualitySelectionScreenInitData from) {
                to.availableQualities = Copier.cloneArray(from.availableQualities, ContentQuality.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.PlayerVideoQualitySelectionScreenInitData.availableQualities";
            }
        });
        out.put("selectedQuality", new JacksonJsoner.FieldInfo<PlayerVideoQualitySelectionScreenInitData, ContentQuality>() {

            @Override
            public void read(PlayerVideoQualitySelectionScreenInitData object, JsonParser jp, JsonNode node) throws IOException {
                // The field holds one ContentQuality, so readObject is used instead of the
                // readArray call made for availableQualities.
                object.selectedQuality = JacksonJsoner.readObject(jp, node, ContentQuality.class);
            }

            @Override
            public void read(PlayerVideoQualitySelectionScreenInitData object, Parcel parcel) {
                // Serializer.read must match Serializer.write below, with the same class argument,
                // for the Parcel to read back in step.
                object.selectedQuality = Serializer.read(parcel, ContentQuality.class);
            }

            @Override
            public void write(PlayerVideoQualitySelectionScreenInitData object, Parcel parcel) {
                Serializer.write(parcel, object.selectedQuality, ContentQuality.class);
            }

            @Override
            public void clone(PlayerVideoQualitySelectionScreenInitData to, PlayerVideoQualitySelectionScreenInitData from) {
                // Uses Copier.cloneObject, the single-value counterpart of the cloneArray call
                // used for availableQualities.
                to.selectedQuality = Copier.cloneObject(from.selectedQuality, ContentQuality.class);
            }

            @Override
            public String getName() {
                // Fully qualified owner class plus field name, which differs from the short key
                // that fill stores this handler under.
                return "ru.valvonex.models.screen.initdata.PlayerVideoQualitySelectionScreenInitData.selectedQuality";
            }
        });
    }
}
