/*
 * Registers field handlers that let a generic mapper create TabDeleteModeState instances and
 * arrays, parse them from JSON, move them through a Parcel and copy them. fill keys each handler
 * by its bare field name and covers an int counter, a boolean flag and an array of IntArray, each
 * with its own encoding. The int and the boolean are copied by value, while the array goes through
 * Copier.cloneArray, so each field's type decides which helper pair its handler calls.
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
import ru.valvonex.models.IntArray;
import ru.valvonex.models.screen.state.TabDeleteModeState;

public final class TabDeleteModeStateObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public int getCurrentVersion() {
        // A literal constant, not computed from the fields registered in fill.
        return -1995102452;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T create(Class<T> cls) {
        // cls is ignored, and a TabDeleteModeState is returned for any request; the unchecked cast
        // surfaces only where the caller uses the result.
        return (T) new TabDeleteModeState();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] createArray(int size) {
        return (T[]) new TabDeleteModeState[size];
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fill(Map fields) {
        // Map.put under the bare name replaces any earlier entry for countChecked.
        fields.put("countChecked", new JacksonJsoner.FieldInfoInt<TabDeleteModeState>() {

            @Override
            public void read(TabDeleteModeState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // countChecked is filled by tryParseInteger, and nothing here ties it to the
                // number of entries in tabsCheckedPositions; the code that sets these fields must
                // keep them in step.
                sourceClass.countChecked = JacksonJsoner.tryParseInteger(jp);
            }

            @Override
            public void read(TabDeleteModeState client, Parcel parcel) {
                // A plain readInt/writeInt pair with no range check, so a negative or very large
                // count is passed through unchanged.
                client.countChecked = parcel.readInt();
            }

            @Override
            public void write(TabDeleteModeState client, Parcel parcel) {
                parcel.writeInt(client.countChecked);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabDeleteModeState.countChecked";
            }

            @Override
            public void clone(final TabDeleteModeState dest, final TabDeleteModeState source) {
                dest.countChecked = source.countChecked;
            }
        });
        fields.put("isEnabled", new JacksonJsoner.FieldInfoBoolean<TabDeleteModeState>() {

            @Override
            public void read(TabDeleteModeState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                sourceClass.isEnabled = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(TabDeleteModeState client, Parcel parcel) {
                // Only the byte 1 reads as true; any other byte gives false.
                client.isEnabled = parcel.readByte() == 1;
            }

            @Override
            public void write(TabDeleteModeState client, Parcel parcel) {
                parcel.writeByte(client.isEnabled ? (byte) 1 : 0);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabDeleteModeState.isEnabled";
            }

            @Override
            public void clone(final TabDeleteModeState dest, final TabDeleteModeState source) {
                dest.isEnabled = source.isEnabled;
            }
        });
        fields.put("tabsCheckedPositions", new JacksonJsoner.FieldInfo<TabDeleteModeState, IntArray[]>() {

            @Override
            public void read(TabDeleteModeState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // readArray's result is converted by toArray, and passing a zero-length IntArray[]
                // lets it allocate a correctly typed array of the right size; for example, three
                // parsed elements give an IntArray[3].
                sourceClass.tabsCheckedPositions = JacksonJsoner.readArray(jp, vJsonRoot, IntArray.class).toArray(new IntArray[0]);
            }

            @Override
            public void read(TabDeleteModeState client, Parcel parcel) {
                // The Parcel side returns an IntArray[] directly, so no toArray step is needed
                // here.
                client.tabsCheckedPositions = Serializer.readArray(parcel,  IntArray.class);
            }

            @Override
            public void write(TabDeleteModeState client, Parcel parcel) {
                Serializer.writeArray(parcel, client.tabsCheckedPositions, IntArray.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.TabDeleteModeState.tabsCheckedPositions";
            }

            @Override
            public void clone(final TabDeleteModeState dest, final TabDeleteModeState source) {
                // Goes through Copier.cloneArray with the element class instead of assigning
                // source's array reference to dest.
                dest.tabsCheckedPositions = Copier.cloneArray(source.tabsCheckedPositions, IntArray.class);
            }
        });
    }
}
