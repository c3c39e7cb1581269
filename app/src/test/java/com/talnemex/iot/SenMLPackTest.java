/*
 * Checks how SenMLPack maps between action triples, SenML records and their Gson JSON: base fields
 * are added into each record when a pack is read and taken out when it is written back, and a
 * smooth action steps toward its end value.
 */
package com.talnemex.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.talnemex.iot.interfaces.senml.ActionSenMLCreator;
import com.talnemex.iot.interfaces.senml.SenMLDto;
import com.talnemex.iot.interfaces.senml.SenMLPack;

import org.junit.Test;

import java.util.List;

import kotlin.Triple;

public class SenMLPackTest {

    @Test
    public void actionIsPackedAsRecordsWithTheirTimes() {
        SenMLPack pack = ActionSenMLCreator.INSTANCE.create(List.of(
                new Triple<>("switch", true, 0), new Triple<>("switch", false, 2)));

        // The expected string fixes the key order as well as the values, and base time appears on
        // the first record only.
        String json = new Gson().toJson(pack.toDto());

        assertEquals("[{\"bt\":0,\"n\":\"switch\",\"vb\":true,\"t\":0},{\"n\":\"switch\",\"vb\":false,\"t\":2}]", json);
    }

    @Test
    public void measuresAreRelativeToTheBaseInJsonAndAbsoluteInThePack() {
        SenMLDto first = new SenMLDto("sensor", 1000L, "Cel", 20L, null, null);
        first.setName("temperature");
        first.setValue(1.5);
        first.setTime(5L);
        SenMLDto second = new SenMLDto();
        second.setName("temperature");
        second.setValue(2L);

        SenMLPack pack = SenMLPack.Companion.fromDto(List.of(first, second));

        // 21.5 is the base value 20 plus 1.5, and 1005 the base time 1000 plus 5.
        assertEquals(21.5, pack.getRecords().get(0).getValue());
        assertEquals(1005L, pack.getRecords().get(0).getTime());
        // The second record has no base of its own yet reads 20 + 2 = 22, so the first record's
        // base carries on to it.
        assertEquals(22L, pack.getRecords().get(1).getValue());
        List<SenMLDto> back = pack.toDto();
        assertEquals(1.5, back.get(0).getValue());
        assertEquals(5L, back.get(0).getTime());
        assertEquals("sensor", back.get(0).getBaseName());
        assertNull(back.get(1).getBaseName());
    }

    @Test
    public void smoothActionStepsTowardTheEnd() {
        SenMLPack pack = ActionSenMLCreator.INSTANCE.createSmooth("brightness", 0, 25, 1300);

        assertEquals(14, pack.getRecords().size());
        assertEquals(25, pack.getRecords().get(13).getValue());
        // The last of 14 records holds the end value 25; its time is read as a double and compared
        // within 1e-9.
        assertEquals(1.196, pack.getRecords().get(13).getTime().doubleValue(), 1e-9);
    }
}
