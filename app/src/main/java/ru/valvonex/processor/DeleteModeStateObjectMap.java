/*
 * Registers field handlers for DeleteModeState: an int array of checked positions, a count and an
 * enabled flag. Each handler reads its field from JSON, reads or writes it in a Parcel, and copies
 * it between instances, while create and createArray supply new objects and arrays to the
 * ObjectMap base. No code here keeps countChecked in step with the length of checkedPositions;
 * each field is read, written and copied on its own.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.screen.state.DeleteModeState;

public final class DeleteModeStateObjectMap extends ObjectMap<String, IFieldInfo> {
    public DeleteModeStateObjectMap() {
        super();
    }

    @Override
    public int getCurrentVersion() {
        return -867189846;
    }

    @Override
    public <T> T create(Class<T> tClass) {
        // Ignores tClass and always returns a new DeleteModeState.
        return (T) new DeleteModeState();
    }

    @Override
    public <T> T[] createArray(int count) {
        return (T[]) new DeleteModeState[count];
    }

    @Override
    public void fill(Map map) {

        map.put("checkedPositions", new JacksonJsoner.FieldInfo <DeleteModeState, int[]>() {
            @Override
            public void read(DeleteModeState object, JsonParser jp, JsonNode node) throws IOException {
                                // readIntArray works from the parser's current position; node is
                                // not used.
                                object.checkedPositions = JacksonJsoner.readIntArray(jp);
            }
            @Override
            public void read(DeleteModeState object, Parcel parcel) {
                object.checkedPositions = Serializer.readIntArray(parcel);
            }
            @Override
            public void write(DeleteModeState object, Parcel parcel) {
                // Must pair with readIntArray above, so the positions come back in the same order
                // they were written.
                Serializer.writeIntArray(parcel, object.checkedPositions);
            }
            @Override
            public void clone(DeleteModeState to, DeleteModeState from) {
                // Arrays.copyOf gives the target its own array, so later edits in one state do not
                // show in the other; for example, {2, 5} copies to a new {2, 5}, and a null array
                // stays null.
                to.checkedPositions = from.checkedPositions == null ? null : Arrays.copyOf(from.checkedPositions, from.checkedPositions.length);
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DeleteModeState.checkedPositions";
            }
        }
);

        map.put("countChecked", new JacksonJsoner.FieldInfoInt <DeleteModeState>() {
            @Override
            public void read(DeleteModeState object, JsonParser jp, JsonNode node) throws IOException {
                                object.countChecked = JacksonJsoner.tryParseInteger(jp);
            }
            @Override
            public void read(DeleteModeState object, Parcel parcel) {
                object.countChecked = parcel.readInt();
            }
            @Override
            public void write(DeleteModeState object, Parcel parcel) {
                // Written with writeInt and read back with readInt, so the count's place in the
                // Parcel stays fixed.
                parcel.writeInt(object.countChecked);
            }
            @Override
            public void clone(DeleteModeState to, DeleteModeState from) {
                to.countChecked = from.countChecked;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DeleteModeState.countChecked";
            }
        }
);

        map.put("isEnabled", new JacksonJsoner.FieldInfoBoolean <DeleteModeState>() {
            @Override
            public void read(DeleteModeState object, JsonParser jp, JsonNode node) throws IOException {
                                object.isEnabled = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(DeleteModeState object, Parcel parcel) {
                // Only a byte of 1 means enabled; every other value reads as disabled.
                object.isEnabled = (parcel.readByte() == 1);
            }
            @Override
            public void write(DeleteModeState object, Parcel parcel) {
                parcel.writeByte(((object.isEnabled) ? ((byte)1) : ((byte)0)));
            }
            @Override
            public void clone(DeleteModeState to, DeleteModeState from) {
                to.isEnabled = from.isEnabled;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.DeleteModeState.isEnabled";
            }
        }
);
    }
}
