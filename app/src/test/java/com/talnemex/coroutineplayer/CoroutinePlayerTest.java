/*
 * Plays m3u8 playlists served by the ApiStandIn rule through a CoroutinePlayer drawing on a
 * SurfaceView, and checks the start, pause, seek and error states. setUp builds the player and
 * copies each state it emits into an AtomicReference from a coroutine on the default dispatcher.
 * It then tells the view's surface callbacks that the surface exists. Tests call load and then
 * poll that reference through await, which idles the main looper between checks; the helpers
 * narrow a state to an active VOD playback and read its position. tearDown releases the player
 * before it cancels the collecting scope.
 */
package com.talnemex.coroutineplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talnemex.coroutineplayer.core.CoroutinePlayer;
import com.talnemex.coroutineplayer.ui.SurfaceHolder;
import com.talnemex.eventbasedplayer.state.PlaybackState;
import com.talnemex.eventbasedplayer.state.PlayerProgress;
import com.talnemex.eventbasedplayer.state.PlayerState;
import com.talnemex.eventbasedplayer.state.Size;
import com.talnemex.host.ApiStandIn;
import com.talnemex.lib.R;
import com.talnemex.libmediaplayercommon.MediaPlayerCreationHelper;
import com.talnemex.libmediaplayercommon.base.player.StreamSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowKt;

/** Plays streams of the API stand-in through CoroutinePlayer on a surface, as the player screen does. */
@RunWith(RobolectricTestRunner.class)
public class CoroutinePlayerTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The reference is written on a default-dispatcher thread and read on the test thread, hence
     * atomic. It stays null until the first state arrives.
     */
    private final AtomicReference<PlayerState> state = new AtomicReference<>();
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());
    private CoroutinePlayer player;

    @Before
    public void setUp() {
        player = new CoroutinePlayer(MediaPlayerCreationHelper::createMediaPlayer, () -> Unit.INSTANCE,
                () -> Unit.INSTANCE, null);
        FlowKt.launchIn(FlowKt.onEach(player.observeState(), (value, continuation) -> {
            state.set(value);
            return Unit.INSTANCE;
        }), scope);

        ConstraintLayout container = new ConstraintLayout(context);
        SurfaceView surface = new SurfaceView(context);
        surface.setId(1);
        container.addView(surface);
        new SurfaceHolder(container, surface).update(player.getSurfaceCallbacks(), null);
        android.view.SurfaceHolder holder = surface.getHolder();
        // Robolectric never creates the surface by itself, so each registered callback, including
        // those that SurfaceHolder.update attached, is told directly that the surface exists.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
    }

    @After
    public void tearDown() {
        player.release();
        // Cancelling the scope after the release leaves no collector from this test running into
        // the next one.
        CoroutineScopeKt.cancel(scope, null);
    }

    private void load(String file) {
        // server_url is used as a prefix with no separator added, and the file name also serves as
        // the source's title.
        String url = context.getString(R.string.server_url) + "media/" + file;
        player.load(new StreamSource(url, 0, "und", file), null, true, Collections.emptyList());
    }

    private PlayerState await(Predicate<PlayerState> condition) throws InterruptedException {
        // await polls every 10 ms for up to 10 s. When the deadline passes, the assertion message
        // shows the last state seen, or null if none arrived.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling the main looper lets callbacks the player posted there run before the state
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            PlayerState current = state.get();
            if (current != null && condition.test(current)) return current;
            assertTrue("still " + current, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    private PlaybackState awaitPlayback(Predicate<PlaybackState> condition) throws InterruptedException {
        PlayerState active = await(s -> s instanceof PlayerState.Active
                && condition.test(((PlayerState.Active) s).getPlaybackState()));
        return ((PlayerState.Active) active).getPlaybackState();
    }

    private static int position(PlaybackState playback) {
        // The cast throws on non-VOD progress, so it is normally reached through playingVod.
        return ((PlayerProgress.Vod) playback.getProgress()).getPositionMs();
    }

    private static boolean playingVod(PlaybackState playback) {
        return !playback.getPaused() && playback.getProgress() instanceof PlayerProgress.Vod;
    }

    @Test
    public void streamStartsPlayingAndPositionMoves() throws InterruptedException {
        load("movie.m3u8");

        PlaybackState started = awaitPlayback(CoroutinePlayerTest::playingVod);
        // The movie playlist lasts 600 000 ms at 1280×720 with three bandwidth variants. The
        // position must then advance at least 500 ms beyond the first playing state.
        assertEquals(600_000, ((PlayerProgress.Vod) started.getProgress()).getDurationMs());
        assertEquals(new Size(1280, 720), started.getVideoSize());
        assertEquals(3, started.getTracksInfo().getBandwidths().size());
        int first = position(started);
        awaitPlayback(p -> playingVod(p) && position(p) >= first + 500);
    }

    @Test
    public void pauseHoldsPositionAndPlayGoesOn() throws InterruptedException {
        load("movie.m3u8");
        awaitPlayback(p -> playingVod(p) && position(p) > 0);

        player.pause();
        awaitPlayback(PlaybackState::getPaused);
        // The position is sampled 100 ms after the paused state is seen and again 600 ms later.
        // Any difference means playback kept running.
        Thread.sleep(100);
        int held = player.getPlaybackPosition();
        Thread.sleep(600);
        assertEquals(held, player.getPlaybackPosition());

        player.play();
        awaitPlayback(p -> playingVod(p) && position(p) > held);
    }

    @Test
    public void seekMovesThePosition() throws InterruptedException {
        load("movie.m3u8");
        awaitPlayback(CoroutinePlayerTest::playingVod);

        player.seekTo(300_000);
        // The first wait allows up to 5 s past the target for where the seek lands. The second
        // needs the position to pass 300 500 ms, which shows playback went on after the seek.
        awaitPlayback(p -> playingVod(p) && position(p) >= 300_000 && position(p) < 305_000);
        awaitPlayback(p -> position(p) > 300_500);
    }

    @Test
    public void missingStreamEndsInError() throws InterruptedException {
        load("missing.m3u8");

        // A missing playlist must leave the player idle with getCausedByError true, not stuck
        // loading.
        await(s -> s instanceof PlayerState.Idle && ((PlayerState.Idle) s).getCausedByError());
    }
}
