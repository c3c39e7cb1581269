package com.talnemex.smartphone.features.chromecast;

import static org.junit.Assert.assertTrue;

import com.talnemex.eventbasedplayer.state.PlayerProgress;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PlayerHost;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState.ChromecastPlayback;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState.Playback;
import com.talnemex.v3.items.ContentIdentity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cast.CastDevice;

/** Cast: a connected cast device takes the playback from the phone's player, and gives it back. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    /**
     * Runs even when the test fails before its own disconnect at the end.
     */
    @After
    public void disconnect() {
        CastDevice.get().disconnect();
    }

    @Test
    public void castConnectMovesPlaybackToTheDeviceAndBack() {
        PlayerHost<MainScreenActivity> movie = PlayerHost.main(ContentIdentity.Companion.movie("m1"));
        // Waits until the phone's player reports progress, so there is a playback to hand over on
        // connect.
        movie.await(Playback.class, state -> state.getPlayback().getProgress() != null);

        CastDevice.get().connect();
        movie.await(ChromecastPlayback.class, state -> !state.getPlayback().getPaused());
        assertTrue(api.server.requests().contains("GET /api/streams/movie/m1"));
        assertTrue(CastDevice.get().getPlayerState() == CastDevice.PLAYING);

        // Each toggle is awaited before the next, so both the pause and the resume are seen on the
        // device's state.
        movie.player.togglePlayPause();
        movie.await(ChromecastPlayback.class, state -> state.getPlayback().getPaused());
        movie.player.togglePlayPause();
        movie.await(ChromecastPlayback.class, state -> !state.getPlayback().getPaused());
        movie.player.seekTo(60_000);
        // The progress is a Vod one for a movie; >= allows for playback running on past 60 s
        // before the check.
        movie.await(ChromecastPlayback.class, state -> ((PlayerProgress.Vod) state.getPlayback().getProgress()).getPositionMs() >= 60_000);

        CastDevice.get().disconnect();
        movie.await(Playback.class, state -> state.getPlayback().getProgress() != null && !state.getPlayback().getPaused());
        movie.close();
    }
}
