/*
 * Maps the two JSON keys of the nested type ChatInitData.RegistrationMotivationParams to handlers.
 * Each handler reads its field from JSON or a Parcel, writes it to a Parcel and copies it between
 * instances. isOnlyEmail moves as one byte and subscriptionPeriod as an interned string, while
 * create, createArray and getCurrentVersion complete the map for this type.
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
import ru.valvonex.models.screen.initdata.ChatInitData;

public final class RegistrationMotivationParamsObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public void fill(Map map) {
        map.put("isOnlyEmail", new JacksonJsoner.FieldInfoBoolean<ChatInitData.RegistrationMotivationParams>() {
            @Override
            public void read(ChatInitData.RegistrationMotivationParams object, JsonParser jp, JsonNode node) throws IOException {
                object.isOnlyEmail = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(ChatInitData.RegistrationMotivationParams object, Parcel parcel) {
                // A stored 1 restores true; any other byte, including 0, restores false.
                object.isOnlyEmail = parcel.readByte() == 1;
            }

            @Override
            public void write(ChatInitData.RegistrationMotivationParams object, Parcel parcel) {
                parcel.writeByte(object.isOnlyEmail ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(ChatInitData.RegistrationMotivationParams to, ChatInitData.RegistrationMotivationParams from) {
                to.isOnlyEmail = from.isOnlyEmail;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ChatInitData.RegistrationMotivationParams.isOnlyEmail";
            }
        });
        map.put("subscriptionPeriod", new JacksonJsoner.FieldInfo<ChatInitData.RegistrationMotivationParams, String>() {
            @Override
            public void read(ChatInitData.RegistrationMotivationParams object, JsonParser jp, JsonNode node) throws IOException {
                // A numeric token such as 30 arrives as the string "30". A JSON null or a nested
                // object yields null, and then the intern step is skipped.
                object.subscriptionPeriod = jp.getValueAsString();
                if (object.subscriptionPeriod != null) object.subscriptionPeriod = object.subscriptionPeriod.intern();
            }

            @Override
            public void read(ChatInitData.RegistrationMotivationParams object, Parcel parcel) {
                object.subscriptionPeriod = parcel.readString();
                if (object.subscriptionPeriod != null) object.subscriptionPeriod = object.subscriptionPeriod.intern();
            }

            @Override
            public void write(ChatInitData.RegistrationMotivationParams object, Parcel parcel) {
                // Writes the stored reference as is, so the readString call above must mirror this
                // call for the field to come back.
                parcel.writeString(object.subscriptionPeriod);
            }

            @Override
            public void clone(ChatInitData.RegistrationMotivationParams to, ChatInitData.RegistrationMotivationParams from) {
                to.subscriptionPeriod = from.subscriptionPeriod;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ChatInitData.RegistrationMotivationParams.subscriptionPeriod";
            }
        });
    }

    @Override
    public <T> T create(Class<T> to) {
        // The class argument is unused; every call returns a new RegistrationMotivationParams cast
        // to T.
        return (T) new ChatInitData.RegistrationMotivationParams();
    }

    @Override
    public <T> T[] createArray(int count) {
        return (T[]) new ChatInitData.RegistrationMotivationParams[count];
    }

    @Override
    public int getCurrentVersion() {
        // Returns the same fixed constant on every call.
        return 2035045005;
    }
}
