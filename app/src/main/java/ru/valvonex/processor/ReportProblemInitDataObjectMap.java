/*
 * Supplies the only field handler for ReportProblemInitData, under the key isPropose. It reads the
 * flag from JSON or from one Parcel byte, writes it back as 1 or 0 and copies it between
 * instances. The class also provides factories for the type and its arrays.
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
import ru.valvonex.models.screen.initdata.ReportProblemInitData;

public final class ReportProblemInitDataObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public void fill(Map map) {
        map.put("isPropose", new JacksonJsoner.FieldInfoBoolean<ReportProblemInitData>() {
            @Override
            public void read(ReportProblemInitData object, JsonParser jp, JsonNode node) throws IOException {
                object.isPropose = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(ReportProblemInitData object, Parcel parcel) {
                // Any byte other than 1 reads as false, so a written 0 and an unexpected value
                // such as -1 both restore false.
                object.isPropose = parcel.readByte() == 1;
            }

            @Override
            public void write(ReportProblemInitData object, Parcel parcel) {
                parcel.writeByte(object.isPropose ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(ReportProblemInitData to, ReportProblemInitData from) {
                to.isPropose = from.isPropose;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.initdata.ReportProblemInitData.isPropose";
            }
        });
    }

    @Override
    public <T> T create(Class<T> to) {
        // Always returns a new instance, whatever class is requested.
        return (T) new ReportProblemInitData();
    }

    @Override
    public <T> T[] createArray(int count) {
        return (T[]) new ReportProblemInitData[count];
    }

    @Override
    public int getCurrentVersion() {
        // The same constant that ScrollStateObjectMap returns, fixed on every call.
        return 64711720;
    }
}
