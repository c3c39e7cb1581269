/*
 * Plays channel ch1 on the main screen through PlayerHost and checks that heartbeats and analytics
 * events for the start and stop of the watch reach the server. The ApiStandIn server records
 * heartbeats as name/action maps and analytics as JSON objects. The two helpers poll those records
 * with PageHost.waitUntil until a matching entry appears.
 */
package com.talnemex.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PageHost;
import com.talnemex.host.PlayerHost;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState;
import com.talnemex.v3.items.ContentIdentity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The player's listeners of a watch: its stream's heartbeats and analytics reach the server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAnalyticsTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    @Test
    public void analyticsAndHeartbeatsReachServer() {
        PlayerHost<MainScreenActivity> channel = PlayerHost.main(ContentIdentity.Companion.channel("ch1"));
        // Heartbeats are awaited only after the player reaches its Playback state.
        channel.await(PlayerControllerState.Playback.class);
        waitFor("tns", "start");
        // A null action matches any "stream" heartbeat, whatever its action.
        waitFor("stream", null);
        // The start report must name the channel, its resource type and the device type.
        JsonObject start = waitForReport("start");
        assertEquals("ch1", start.get("resource_id").getAsString());
        assertEquals("channel", start.get("resource_type").getAsString());
        assertEquals("mobile", start.get("device_type").getAsString());

        // Closing the player is what sends the stop heartbeat and the stop report.
        channel.close();
        waitFor("tns", "stop");
        waitForReport("stop");
    }

    private void waitFor(String heartbeat, String action) {
        // A beat matches on its name, and on its action only when one is given. A recorded beat
        // with no "name" entry would throw here.
        PageHost.waitUntil("heartbeat " + heartbeat + " " + action, () -> api.server.heartbeats().stream().anyMatch((Map<String, String> beat) ->
                beat.get("name").equals(heartbeat) && (action == null || action.equals(beat.get("action")))));
    }

    private JsonObject waitForReport(String event) {
        PageHost.waitUntil("analytics " + event, () -> api.server.analytics().stream().anyMatch(r -> r.get("event").getAsString().equals(event)));
        // Once the wait has passed, this returns the first recorded report for the event.
        return api.server.analytics().stream().filter(r -> r.get("event").getAsString().equals(event)).findFirst().orElseThrow();
    }
}
