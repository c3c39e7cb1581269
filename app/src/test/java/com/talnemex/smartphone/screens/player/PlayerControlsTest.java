/*
 * Opens movie m1 in the main screen before each test and closes it after. Each test drives the
 * player's controls through clicks, option choices, the looper's clock and synthetic touch
 * sequences. Timings such as the controls' auto-hide and the sleep timer are checked by moving the
 * paused main looper's clock instead of waiting in real time. Results are read from the controller
 * state's controls mode, toasts, started intents, the audio manager and the window's brightness.
 */
package com.talnemex.smartphone.screens.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.talnemex.host.ApiStandIn;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.player.state.ControlsUiModeState;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState;
import com.talnemex.v3.items.ContentIdentity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The player's controls, timer, lock and gestures in the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    private PlayerScreen movie;

    @Before
    public void open() throws Exception {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        movie = new PlayerScreen(ContentIdentity.Companion.movie("m1"));
        // Every test starts from a playing movie.
        movie.awaitPlayback(PlayerScreen::playing);
    }

    @After
    public void close() {
        movie.close();
    }

    private static ControlsUiModeState controls(PlayerControllerState state) {
        return state.getControlsState();
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A finger moving on the player's touch area from (x, y) by (dx, dy) in a few steps. */
    private void drag(float x, float y, float dx, float dy) {
        // Events go straight to the touch area: one DOWN, four MOVEs at a quarter of the offset
        // each, 10 ms apart, and UP at 50 ms. So drag(50, 100, 400, 0) passes through x 150, 250,
        // 350 and 450 with y fixed.
        View overlay = movie.activity.findViewById(R.id.touchHandlingOverlay);
        long start = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void detailsPanelLiesBelowTheMaximizedPlayerAndGoesWhenBackMinimizesIt() {
        View player = movie.activity.findViewById(R.id.playerContainer);
        View details = movie.activity.findViewById(R.id.detailsContainer);
        movie.await(state -> details.findViewById(R.id.favoriteButton) != null && details.findViewById(R.id.favoriteButton).isShown());
        int[] playerAt = new int[2];
        int[] detailsAt = new int[2];
        player.getLocationOnScreen(playerAt);
        details.getLocationOnScreen(detailsAt);
        // The details panel's top is at or below the player's bottom edge, in screen coordinates.
        assertTrue(detailsAt[1] >= playerAt[1] + player.getHeight());

        movie.activity.onBackPressed();
        // Back minimizes the player, and the details panel is no longer shown.
        movie.await(state -> !details.isShown());
    }

    @Test
    public void controlsHideFiveSecondsAfterTheyShow() {
        movie.player.tickleControls();
        movie.await(s -> controls(s) instanceof ControlsUiModeState.Shown.Controls);
        // The controls are still shown 4 s after appearing and hidden after 6 s in total, so the
        // hide falls between the two.
        idleFor(Duration.ofSeconds(4));
        assertTrue(controls(movie.state()) instanceof ControlsUiModeState.Shown.Controls);
        idleFor(Duration.ofSeconds(2));
        movie.await(s -> controls(s) instanceof ControlsUiModeState.Hidden);
        assertEquals(View.GONE, movie.activity.findViewById(R.id.playbackControls).getVisibility());
    }

    @Test
    public void sleepTimerWarnsAMinuteBeforeAndSendsTheAppHome() {
        movie.player.showOptions();
        movie.choose(movie.activity.getString(R.string.sleep_timer));
        movie.choose("10 minutes");
        assertEquals(movie.activity.getString(R.string.sleep_timer) + " 10 minutes", ShadowToast.getTextOfLatestToast());

        // With a 10-minute timer, 9 min 1 s brings the warning toast, and one more minute starts
        // an intent for the home screen.
        idleFor(Duration.ofMinutes(9).plusSeconds(1));
        assertEquals(movie.activity.getString(R.string.tv_will_turn_off), ShadowToast.getTextOfLatestToast());
        idleFor(Duration.ofMinutes(1));
        Intent home = shadowOf(movie.activity).getNextStartedActivity();
        assertNotNull(home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void lockedScreenHidesControlsUntilASidewaysSwipe() {
        movie.player.showOptions();
        movie.choose(movie.activity.getString(R.string.lock_screen));
        // Locking hides the controls with the locked flag set, shows the lock toast and holds the
        // screen in sensor landscape.
        movie.await(s -> controls(s) instanceof ControlsUiModeState.Hidden && ((ControlsUiModeState.Hidden) controls(s)).isLocked());
        assertEquals(movie.activity.getString(R.string.lock), ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, movie.activity.getRequestedOrientation());

        // A 400 px horizontal swipe starting near the left edge unlocks, and the controls stay
        // hidden.
        drag(50, 100, 400, 0);
        movie.await(s -> controls(s) instanceof ControlsUiModeState.Hidden && !((ControlsUiModeState.Hidden) controls(s)).isLocked());
        assertEquals(movie.activity.getString(R.string.unlock), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "land")
    public void verticalDragsSetVolumeOnTheRightAndBrightnessOnTheLeft() {
        // Drags start with the controls hidden, which both waits below also require.
        movie.player.hideControls(true);
        View overlay = movie.activity.findViewById(R.id.touchHandlingOverlay);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Starts at three quarters of the width and 80% of the height and moves up half the
        // height; on the right side this raises the volume, and the state carries a volume value
        // to show.
        drag(overlay.getWidth() * 0.75f, overlay.getHeight() * 0.8f, 0, -overlay.getHeight() * 0.5f);
        movie.await(s -> controls(s) instanceof ControlsUiModeState.Hidden && ((ControlsUiModeState.Hidden) controls(s)).getShowVolumeValue() != null);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        // System brightness is set to 100 out of 255, so the left-side drag must push the window's
        // brightness above about 0.39.
        Settings.System.putInt(movie.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        drag(overlay.getWidth() * 0.25f, overlay.getHeight() * 0.8f, 0, -overlay.getHeight() * 0.5f);
        movie.await(s -> controls(s) instanceof ControlsUiModeState.Hidden && ((ControlsUiModeState.Hidden) controls(s)).getShowBrightnessValue() != null);
        assertTrue(movie.activity.getWindow().getAttributes().screenBrightness > 100 / 255f);
    }
}
