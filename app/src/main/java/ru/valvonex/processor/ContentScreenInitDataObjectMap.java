/*
 * Maps each stored field of ContentScreenInitData to a handler that reads it from JSON, reads or
 * writes it in a Parcel, copies it between two instances, and reports its fully qualified name.
 * The ObjectMap base gets new instances and arrays through create and createArray, and fill
 * registers one handler per field, keyed by its JSON property name. Within each handler, the
 * Parcel read must take exactly what the matching write produced, in the same order. Only the
 * content field is polymorphic, so it carries its runtime class name ahead of its data.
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
import ru.valvonex.models.content.AdditionalDataInfo;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Season;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.screen.initdata.ContentScreenInitData;

public final class ContentScreenInitDataObjectMap extends ObjectMap<String, IFieldInfo> {
    public ContentScreenInitDataObjectMap() {
        super();
    }

    @Override
    public int getCurrentVersion() {
        return 824861943;
    }

    @Override
    public <T> T create(Class<T> tClass) {
        // Ignores tClass and always builds a new ContentScreenInitData; because T is erased, a
        // caller expecting another type gets a ClassCastException only where it uses the result.
        return (T) new ContentScreenInitData();
    }

    @Override
    public <T> T[] createArray(int count) {
        // Returns an array of count null slots typed as ContentScreenInitData[]; for example, a
        // count of 3 gives three nulls, and a negative count throws NegativeArraySizeException.
        return (T[]) new ContentScreenInitData[count];
    }

    @Override
    public void fill(Map map) {

        // Keys are the JSON property names and match the model's field names; each handler here
        // touches only its own field.
        map.put("additionalMaterials", new JacksonJsoner.FieldInfo <ContentScreenInitData, AdditionalDataInfo []>() {
            @Override
            public void read(ContentScreenInitData object, JsonParser jp, JsonNode node) throws IOException {
                // The result of readArray is turned into a typed array by toArray; given a
                // zero-length array, toArray allocates a new one of exactly the needed size.
                object.additionalMaterials = JacksonJsoner.readArray(jp, node, AdditionalDataInfo.class).toArray(new AdditionalDataInfo[0]);
            }
            @Override
            public void read(ContentScreenInitData object, Parcel parcel) {
                // Must stay the mirror of the writeArray call below, so the same element type is
                // read back from the same place.
                object.additionalMaterials = Serializer.readArray(parcel, AdditionalDataInfo.class);
            }
            @Override
            public void write(ContentScreenInitData object, Parcel parcel) {
                Serializer.writeArray(parcel, object.additionalMaterials, AdditionalDataInfo.class);
            }
            @Override
            public void clone(ContentScreenInitData to, ContentScreenInitData from) {
                to.additionalMaterials = Copier.cloneArray(from.additionalMaterials, AdditionalDataInfo.class);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ContentScreenInitData.additionalMaterials";
            }
        }
);

        map.put("content", new JacksonJsoner.FieldInfo <ContentScreenInitData, IContent >() {
            @Override
            public void read(ContentScreenInitData object, JsonParser jp, JsonNode node) throws IOException {
                // The JSON read asks only for the interface IContent and leaves the choice of
                // concrete class to readObject; the Parcel path below records the class itself.
                object.content = JacksonJsoner.readObject(jp, node, IContent.class);
            }
            @Override
            public void read(ContentScreenInitData object, Parcel parcel) {
                // The first string in this field's Parcel data is the class name written by write
                // below, so it must be read before the object data.
                final String str = parcel.readString();
                Class targetClass;
                try {
                    // Class.forName throws for a name it cannot load, and also for a null name;
                    // any such failure falls back to IContent.class instead of aborting the read.
                    targetClass = Class.forName(str);
                } catch (Exception ex) {
                    targetClass = IContent.class;

                }
                // The object data that follows is read as the resolved class, or as IContent after
                // the fallback.
                object.content = (IContent)Serializer.read(parcel, targetClass);
            }
            @Override
            public void write(ContentScreenInitData object, Parcel parcel) {
                Class targetClass;
                // A null content still writes a class name, IContent, so the reader always finds a
                // string first and both sides stay aligned.
                if (object.content == null) {
                    targetClass = IContent.class;
                } else {
                    targetClass = object.content.getClass();
                }
                // Writing the runtime class name lets read rebuild the same concrete class through
                // Class.forName.
                parcel.writeString(targetClass.getName());
                Serializer.write(parcel, object.content, (Class<IContent >)targetClass);
            }
            @Override
            public void clone(ContentScreenInitData to, ContentScreenInitData from) {
                // Cloning also uses the runtime class, so the copy keeps the source's concrete
                // type; a null source is passed on with IContent.class.
                Class targetClass =  from.content == null ?  IContent.class : from.content.getClass();
                to.content = (IContent)Copier.cloneObject(from.content, targetClass);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ContentScreenInitData.content";
            }
        }
);

        map.put("episode", new JacksonJsoner.FieldInfo <ContentScreenInitData, Video >() {
            @Override
            public void read(ContentScreenInitData object, JsonParser jp, JsonNode node) throws IOException {
                // Unlike content, episode is treated as Video on every path, and no class name
                // comes before its Parcel data.
                object.episode = JacksonJsoner.readObject(jp, node, Video.class);
            }
            @Override
            public void read(ContentScreenInitData object, Parcel parcel) {
                object.episode = (Video )Serializer.read(parcel, Video.class);
            }
            @Override
            public void write(ContentScreenInitData object, Parcel parcel) {
                Serializer.write(parcel, object.episode, Video.class);
            }
            @Override
            public void clone(ContentScreenInitData to, ContentScreenInitData from) {
                to.episode = (Video )Copier.cloneObject(from.episode, Video.class);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ContentScreenInitData.episode";
            }
        }
);

        map.put("isInFavourite", new JacksonJsoner.FieldInfoBoolean <ContentScreenInitData>() {
            @Override
            public void read(ContentScreenInitData object, JsonParser jp, JsonNode node) throws IOException {
                                // Scalar fields read the value at the parser's current token; node
                                // is not used here.
                                object.isInFavourite = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(ContentScreenInitData object, Parcel parcel) {
                // Only a byte equal to 1 reads as true; 0 or any other value reads as false, which
                // matches the 1 and 0 written below.
                object.isInFavourite = (parcel.readByte() == 1);
            }
            @Override
            public void write(ContentScreenInitData object, Parcel parcel) {
                parcel.writeByte(((object.isInFavourite) ? ((byte)1) : ((byte)0)));
            }
            @Override
            public void clone(ContentScreenInitData to, ContentScreenInitData from) {
                to.isInFavourite = from.isInFavourite;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ContentScreenInitData.isInFavourite";
            }
        }
);

        map.put("isSubscribedOnNewSeries", new JacksonJsoner.FieldInfoBoolean <ContentScreenInitData>() {
            @Override
            public void read(ContentScreenInitData object, JsonParser jp, JsonNode node) throws IOException {
                                object.isSubscribedOnNewSeries = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(ContentScreenInitData object, Parcel parcel) {
                object.isSubscribedOnNewSeries = (parcel.readByte() == 1);
            }
            @Override
            public void write(ContentScreenInitData object, Parcel parcel) {
                parcel.writeByte(((object.isSubscribedOnNewSeries) ? ((byte)1) : ((byte)0)));
            }
            @Override
            public void clone(ContentScreenInitData to, ContentScreenInitData from) {
                to.isSubscribedOnNewSeries = from.isSubscribedOnNewSeries;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ContentScreenInitData.isSubscribedOnNewSeries";
            }
        }
);

        map.put("seasons", new JacksonJsoner.FieldInfo <ContentScreenInitData, Season []>() {
            @Override
            public void read(ContentScreenInitData object, JsonParser jp, JsonNode node) throws IOException {
                // Same conversion as additionalMaterials: the result of readArray becomes a Season
                // array through toArray.
                object.seasons = JacksonJsoner.readArray(jp, node, Season.class).toArray(new Season[0]);
            }
            @Override
            public void read(ContentScreenInitData object, Parcel parcel) {
                object.seasons = Serializer.readArray(parcel, Season.class);
            }
            @Override
            public void write(ContentScreenInitData object, Parcel parcel) {
                Serializer.writeArray(parcel, object.seasons, Season.class);
            }
            @Override
            public void clone(ContentScreenInitData to, ContentScreenInitData from) {
                // The target's seasons are replaced, not merged, with whatever cloneArray returns
                // for the source.
                to.seasons = Copier.cloneArray(from.seasons, Season.class);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ContentScreenInitData.seasons";
            }
        }
);
    }
}
