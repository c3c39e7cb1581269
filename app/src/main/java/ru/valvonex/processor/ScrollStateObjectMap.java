/*
 * Provides the only handler for ScrollState, under the key needToScrollUp. It reads the flag from
 * JSON or a Parcel byte, writes true as 1 and false as 0, and copies it between instances. The
 * class also creates ScrollState objects and arrays.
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
import ru.valvonex.models.screen.state.ScrollState;

public final class ScrollStateObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public void fill(Map map) {
        map.put("needToScrollUp", new JacksonJsoner.FieldInfoBoolean<ScrollState>() {
            @Override
            public void read(ScrollState object, JsonParser jp, JsonNode node) throws IOException {
                object.needToScrollUp = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(ScrollState object, Parcel parcel) {
                // Only the byte 1 gives true, mirroring the write below; every other value gives
                // false.
                object.needToScrollUp = parcel.readByte() == 1;
            }

            @Override
            public void write(ScrollState object, Parcel parcel) {
                parcel.writeByte(object.needToScrollUp ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(ScrollState to, ScrollState from) {
                to.needToScrollUp = from.needToScrollUp;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.ScrollState.needToScrollUp";
            }
        });
    }

    @Override
    public <T> T create(Class<T> to) {
        return (T) new ScrollState();
    }

    @Override
    public <T> T[] createArray(int count) {
        // Elements start as null, so a count of 3 gives three empty slots. A negative count throws
        // NegativeArraySizeException.
        return (T[]) new ScrollState[count];
    }

    @Override
    public int getCurrentVersion() {
        // A fixed value, identical to the one ReportProblemInitDataObjectMap returns.
        return 64711720;
    }
}
