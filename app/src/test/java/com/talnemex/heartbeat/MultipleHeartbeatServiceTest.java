/*
 * Drives a MultipleHeartbeatService through a player's prepared, start, pause and release events.
 * It checks the GET requests the service sends to the ApiStandIn rule's server. The heartbeat set
 * is parsed from JSON and turned into an info item, and the service is built from the item's name,
 * interval and action URLs. waitForHeartbeats polls the server's recorded hits, each a map of
 * query parameters. The test checks their order, the gap between the start hit and the first
 * heartbeat, and the parameters every hit carries.
 */
package com.talnemex.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnemex.host.ApiStandIn;
import com.talnemex.lib.R;
import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener;
import com.talnemex.v3.dto.MultipleHeartbeatDto;
import com.talnemex.v3.items.MultipleHeartbeatInfoItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** A stream's heartbeat set, driven by the player's events, sends its GETs to the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MultipleHeartbeatServiceTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void heartbeatSetSendsStartHeartbeatsAndStop() throws Exception {
        // The stream's "heartbeats": a period of 0 s is raised to the 1 s minimum; a blank URL sends nothing.
        String template = app.getString(R.string.server_url) + "heartbeat/tns"
                + "{?action,timestamp,duration,v,app_package_id,advid,tns_advid,tns_fts,tns_vts,tns_mac}";
        List<MultipleHeartbeatDto> heartbeats = new Gson().fromJson("[{\"name\":\"tns\",\"period\":0,\"actions\":{"
                + "\"on_start\":\"" + template + "\",\"on_heartbeat\":\"" + template + "\",\"on_pause\":\" \","
                + "\"on_stop\":\"" + template + "\"}}]", new TypeToken<List<MultipleHeartbeatDto>>() {}.getType());
        MultipleHeartbeatInfoItem item = MultipleHeartbeatInfoItem.Companion.fromDto(heartbeats.get(0));
        // createIfValid returns the listener type, so the service is reached only through player
        // events.
        IMediaPlayerEventsListener service = MultipleHeartbeatService.Companion.createIfValid(item.getName(), item.getIntervalMs(),
                item.getActions().getOnStartUrl(), item.getActions().getOnHeartbeatUrl(), item.getActions().getOnPauseUrl(),
                item.getActions().getOnResumeUrl(), item.getActions().getOnRewindUrl(), item.getActions().getOnStopUrl());

        service.onPrepared();
        service.onStart();
        // The period runs from the start's hit (its send may be slow when the machine is busy).
        waitForHeartbeats(1);
        long started = System.currentTimeMillis();
        waitForHeartbeats(2);
        long firstBeat = System.currentTimeMillis() - started;
        // on_pause is blank, so the third recorded hit is the on_stop sent by onRelease.
        service.onPause();
        service.onRelease();
        List<Map<String, String>> sent = waitForHeartbeats(3);

        assertEquals(3, sent.size());
        // At the 1 s minimum period, the first heartbeat comes about 1000 ms after the start hit.
        // The 900–1900 ms window allows for timer delay and the 50 ms polling.
        assertTrue("heartbeat after " + firstBeat + " ms", firstBeat >= 900 && firstBeat < 1900);
        Map<String, String> start = sent.get(0), beat = sent.get(1), stop = sent.get(2);
        assertEquals("start", start.get("action"));
        assertEquals("heartbeat", beat.get("action"));
        assertEquals("stop", stop.get("action"));
        for (Map<String, String> hit : sent) {
            assertEquals("tns", hit.get("name"));
            assertEquals("1", hit.get("v"));
            assertEquals(app.getPackageName(), hit.get("app_package_id"));
            assertEquals("00000000-0000-0000-0000-000000000000", hit.get("advid"));
            assertEquals(hit.get("advid"), hit.get("tns_advid"));
            assertFalse(hit.get("tns_mac").contains(":"));
        }
        // The duration is sent once positive; the position of a started watch is in ms.
        assertFalse(start.containsKey("duration"));
        assertEquals("0", start.get("timestamp"));
        assertEquals(start.get("tns_vts"), start.get("tns_fts"));
        // By the first heartbeat, about 1 s in, both duration and timestamp are at least 900 ms,
        // and tns_fts repeats the timestamp.
        assertTrue(Long.parseLong(beat.get("duration")) >= 900);
        assertTrue(Long.parseLong(beat.get("timestamp")) >= 900);
        assertEquals(beat.get("timestamp"), beat.get("tns_fts"));
    }

    private List<Map<String, String>> waitForHeartbeats(int count) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 s), then returns whatever has arrived, so
        // callers check the count themselves.
        for (int i = 0; i < 100 && api.server.heartbeats().size() < count; i++) Thread.sleep(50);
        return api.server.heartbeats();
    }
}
