/*
 * Checks playback in the main screen's player: live and VOD progress, pause and resume, seeking,
 * timeshift, track choices, zoom, home-screen shortcuts, and the blocking overlays for errors and
 * stream limits. Each test opens a PlayerScreen through open and acts through views, toolbar items
 * or the PlayerController. It then waits on PlayerControllerState with awaitPlayback or await. The
 * settings object is handed to the ApiStandIn rule, so a test that changes mediaAvailable or
 * maxStreams changes what the API serves from then on. The retry test relies on this by turning
 * media back on before clicking retry.
 */
package com.talnemex.smartphone.screens.player;

import static com.talnemex.smartphone.screens.player.PlayerScreen.playing;
import static com.talnemex.smartphone.screens.player.PlayerScreen.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import com.talnemex.eventbasedplayer.state.PlayerBandwidth;
import com.talnemex.eventbasedplayer.state.PlayerLanguage;
import com.talnemex.eventbasedplayer.state.PlayerProgress;
import com.talnemex.eventbasedplayer.state.PlayerScaleType;
import com.talnemex.host.ApiStandIn;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState;
import com.talnemex.v3.items.ContentIdentity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import standin.api.ApiServer;

/** Playback in the main screen's player: streams from the API stand-in played by the media engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPlaybackTest {
    /**
     * JUnit makes a new test instance for each method, so these settings start from the defaults
     * in every test.
     */
    private final ApiServer.Settings settings = ApiServer.Settings.defaults();

    @Rule
    public final ApiStandIn api = new ApiStandIn(settings);

    private PlayerScreen screen;

    /**
     * Closes any open screen before making the next one, so one MainScreenActivity is live at a
     * time; the field keeps the latest for tearDown.
     */
    private PlayerScreen open(ContentIdentity identity) throws Exception {
        if (screen != null) screen.close();
        return screen = new PlayerScreen(identity);
    }

    @After
    public void tearDown() {
        if (screen != null) screen.close();
    }

    private static String text(View root, int id) {
        // The cast assumes id names a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action) {
        // Builds one event at point (10, 10) with down time and event time both now, and
        // dispatches it straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /**
     * Matches by visible title with contentEquals because menu titles are CharSequences; throws
     * AssertionError when no item matches.
     */
    private static MenuItem toolbarItem(PlayerScreen screen, int title) {
        Toolbar toolbar = screen.activity.findViewById(R.id.playerToolbar);
        String text = screen.activity.getString(title);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            if (text.contentEquals(toolbar.getMenu().getItem(i).getTitle())) return toolbar.getMenu().getItem(i);
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void toHomeScreenPinsAShortcutOnlyForAChannelWithALogo() throws Exception {
        // data/channels.json: ch4 has no images, ch1 has its logo.
        for (String channel : List.of("ch4", "ch1")) {
            // This local shadows the field, but open still assigns the field, so after the loop
            // the field holds the ch1 screen used below.
            PlayerScreen screen = open(ContentIdentity.Companion.channel(channel));
            screen.awaitPlayback(PlayerScreen::playing);
            screen.player.showOptions();
            screen.choose(screen.activity.getString(R.string.to_home_screen));
        }
        ShortcutManager shortcuts = screen.activity.getSystemService(ShortcutManager.class);
        // Pinning may land after the click, so the test first waits for any pinned shortcut; the
        // exact list then shows that ch4 added none.
        screen.await(s -> !shortcuts.getPinnedShortcuts().isEmpty());
        assertEquals(List.of("channel_ch1"), shortcuts.getPinnedShortcuts().stream().map(ShortcutInfo::getId).collect(Collectors.toList()));
    }

    @Test
    public void channelPlaysLiveAndMoviePlaysWithItsPositionMoving() throws Exception {
        // ch3 must reach playback with Live progress.
        open(ContentIdentity.Companion.channel("ch3"))
                .awaitPlayback(s -> playing(s) && s.getPlayback().getProgress() instanceof PlayerProgress.Live);

        PlayerScreen movie = open(ContentIdentity.Companion.movie("m1"));
        PlayerControllerState.Playback started = movie.awaitPlayback(s -> playing(s) && s.getPlayback().getProgress() instanceof PlayerProgress.Vod);
        // 600 000 ms is ten minutes.
        assertEquals(600_000, ((PlayerProgress.Vod) started.getPlayback().getProgress()).getDurationMs());
        int first = position(started);
        // The position must move at least 1000 ms past its first reading.
        movie.awaitPlayback(s -> position(s) >= first + 1000);
        assertEquals("The Long Road", ((Toolbar) movie.activity.findViewById(R.id.playerToolbar)).getTitle().toString());
    }

    @Test
    public void playPauseButtonPausesAndPlays() throws Exception {
        PlayerScreen movie = open(ContentIdentity.Companion.movie("m1"));
        // A position above 0 shows time is already running, so held can be compared with later
        // readings.
        movie.awaitPlayback(s -> playing(s) && position(s) > 0);
        View button = movie.activity.findViewById(R.id.playPauseStop);

        button.performClick();
        // held is read once pause is reported.
        int held = position(movie.awaitPlayback(s -> s.getPlayback().getPaused()));
        PlayerScreen.sleep(600);
        // After 600 ms of sleep and at least one more looper step, the position must be unchanged
        // while paused.
        assertEquals(held, position(movie.awaitPlayback(s -> s.getPlayback().getPaused())));

        button.performClick();
        // Resuming must carry the position past held.
        movie.awaitPlayback(s -> playing(s) && position(s) > held);
    }

    @Test
    public void seekStepAndLongPressRewindMoveThePosition() throws Exception {
        PlayerScreen movie = open(ContentIdentity.Companion.movie("m1"));
        movie.awaitPlayback(PlayerScreen::playing);

        // The seek is made at 300 000 ms and applied on release; the 5 s window allows for play
        // time during the wait.
        movie.player.onSeekPressedOnPositionMs(300_000);
        movie.player.onSeekReleased();
        movie.awaitPlayback(s -> playing(s) && position(s) >= 300_000 && position(s) < 305_000);

        View forward = movie.activity.findViewById(R.id.forward);
        touch(forward, MotionEvent.ACTION_DOWN);
        touch(forward, MotionEvent.ACTION_UP);
        // A short tap on forward must leave the position between 310 000 and 316 000 ms.
        movie.awaitPlayback(s -> position(s) >= 310_000 && position(s) < 316_000);

        View backward = movie.activity.findViewById(R.id.backward);
        touch(backward, MotionEvent.ACTION_DOWN);
        // While backward is held down, the position must fall below 290 000 ms before the press is
        // released.
        movie.awaitPlayback(s -> position(s) < 290_000);
        touch(backward, MotionEvent.ACTION_UP);
        // After release, playback is expected to resume.
        movie.awaitPlayback(PlayerScreen::playing);
    }

    private static int offset(PlayerControllerState.Playback state) {
        // The cast assumes the channel reports Timeshift progress.
        return ((PlayerProgress.Timeshift) state.getPlayback().getProgress()).getOffset();
    }

    @Test
    public void pausedTimeshiftFallsBehindAndLiveIndicatorSeeksToLive() throws Exception {
        PlayerScreen channel = open(ContentIdentity.Companion.channel("ch1"));
        // ch1 must start playing at offset 0 in timeshift.
        channel.awaitPlayback(s -> playing(s) && s.getPlayback().getProgress() instanceof PlayerProgress.Timeshift && offset(s) == 0);
        View button = channel.activity.findViewById(R.id.playPauseStop);

        button.performClick();
        channel.awaitPlayback(s -> s.getPlayback().getPaused());
        // 1.5 s paused, so after resuming the offset behind live must be at least 1000 ms.
        PlayerScreen.sleep(1500);
        button.performClick();
        channel.awaitPlayback(s -> playing(s) && offset(s) >= 1000);

        channel.activity.findViewById(R.id.liveIndicator).performClick();
        // The live indicator seeks back; an offset under 500 ms counts as live here.
        channel.awaitPlayback(s -> playing(s) && offset(s) < 500);
    }

    @Test
    public void qualityAudioAndSubtitlesAreChosenInTheOptions() throws Exception {
        PlayerScreen movie = open(ContentIdentity.Companion.movie("m1"));
        movie.awaitPlayback(PlayerScreen::playing);
        ((MenuItemImpl) toolbarItem(movie, R.string.settings)).invoke();

        movie.choose(movie.activity.getString(R.string.quality));
        movie.choose("360p");
        // The 360p choice is expected to select the bandwidth whose bitrate is 800 000.
        movie.awaitPlayback(s -> s.getPlayback().getTracksInfo().getBandwidths().stream().anyMatch(b -> b.getSelected() && b.getBitrate() == 800_000));

        // The options are reopened before each next category is chosen.
        movie.player.showOptions();
        movie.choose(movie.activity.getString(R.string.language));
        movie.choose("English");
        movie.awaitPlayback(s -> active(s.getPlayback().getTracksInfo().getAudioLanguages()).equals("eng"));

        movie.player.showOptions();
        movie.choose(movie.activity.getString(R.string.subtitles));
        movie.choose("English");
        movie.awaitPlayback(s -> active(s.getPlayback().getTracksInfo().getSubtitlesLanguages()).equals("eng"));
    }

    private static String active(List<PlayerLanguage> languages) {
        // Code of the first active language, or an empty string when none is active, so the
        // equals("eng") check just keeps polling.
        return languages.stream().filter(PlayerLanguage::getActive).map(PlayerLanguage::getCode).findFirst().orElse("");
    }

    @Test
    @Config(qualifiers = "land")
    public void zoomSwitchesToTheScaleItOffers() throws Exception {
        PlayerScreen movie = open(ContentIdentity.Companion.movie("m1"));
        // Waits until the player offers a scale to switch to and keeps that scale.
        PlayerScaleType next = movie.awaitPlayback(s -> s.getPlayback().getCanSwitchScaleTo() != null).getPlayback().getCanSwitchScaleTo();

        ((MenuItemImpl) toolbarItem(movie, R.string.zoom)).invoke();
        // The zoom item must switch to exactly the scale offered before.
        movie.awaitPlayback(s -> s.getPlayback().getScaleType() == next);
    }

    @Test
    public void streamTheEngineCannotOpenShowsTheErrorAndRetryPlaysIt() throws Exception {
        // Set before opening, so the first attempt ends Idle with PlaybackError.
        settings.mediaAvailable = false;
        PlayerScreen movie = open(ContentIdentity.Companion.movie("m1"));
        movie.await(s -> s instanceof PlayerControllerState.Idle
                && ((PlayerControllerState.Idle) s).getBlockingType() == PlayerControllerState.BlockingType.PlaybackError);
        assertEquals(View.VISIBLE, movie.activity.findViewById(R.id.blockingOverlay).getVisibility());
        assertEquals(movie.activity.getString(R.string.playback_error), text(movie.activity.findViewById(R.id.playerContainer), R.id.blockingOverlayMessage));

        // Media is made available again before the retry click, so the retry can play and the
        // overlay hides.
        settings.mediaAvailable = true;
        movie.activity.findViewById(R.id.blockingOverlayButton).performClick();
        movie.awaitPlayback(PlayerScreen::playing);
        assertEquals(View.GONE, movie.activity.findViewById(R.id.blockingOverlay).getVisibility());
    }

    @Test
    public void tooManyStreamsShowsItsOverlay() throws Exception {
        // With maxStreams at 0, the first channel open must end Idle with TooManyStreams.
        settings.maxStreams = 0;
        PlayerScreen channel = open(ContentIdentity.Companion.channel("ch1"));
        channel.await(s -> s instanceof PlayerControllerState.Idle
                && ((PlayerControllerState.Idle) s).getBlockingType() == PlayerControllerState.BlockingType.TooManyStreams);
        assertEquals(View.VISIBLE, channel.activity.findViewById(R.id.blockingOverlay).getVisibility());
        assertEquals(channel.activity.getString(R.string.retry), text(channel.activity.findViewById(R.id.playerContainer), R.id.blockingOverlayButton));
    }
}
