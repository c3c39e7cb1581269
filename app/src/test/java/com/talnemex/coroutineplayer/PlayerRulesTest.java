/*
 * Checks three control rules without a player: the position a step rewind moves to, the scale type
 * the scale controller switches to, and the timing of the controls modes. The first two are plain
 * calls. The controls test runs blockAndObserveMode inside a TestCoroutineScope so that
 * advanceTimeBy moves virtual time. It records every emitted mode in a list and reads the latest
 * one after each change to the status flow or to user interaction.
 */
package com.talnemex.coroutineplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talnemex.coroutineplayer.controls.ControlsModeController;
import com.talnemex.coroutineplayer.controls.ControlsModeController.Mode;
import com.talnemex.coroutineplayer.rewind.StepRewindHelper;
import com.talnemex.coroutineplayer.scale.PlayerScaleController;
import com.talnemex.eventbasedplayer.state.PlaybackStatus;
import com.talnemex.eventbasedplayer.state.PlayerScaleType;
import com.talnemex.eventbasedplayer.state.RewindDirection;
import com.talnemex.eventbasedplayer.state.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import java.util.concurrent.CancellationException;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.test.TestCoroutineScope;
import kotlinx.coroutines.test.TestCoroutineScopeKt;

/** The rules the player's controls rest on: step rewind bounds, the next scale, controls timeouts. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    @Test
    public void stepRewindStaysOutOfTheLastTenSecondsAndAboveZero() {
        StepRewindHelper helper = new StepRewindHelper(new StepRewindHelper.StepMode.Discrete(5000));

        // With 5 s steps over 60 s: 40 s forward gives 45 s, and 48 s forward snaps to the 50 s
        // mark rather than 53 s. From 55 s, already inside the last 10 s, forward does not move.
        // Backward from 58 s lands at 50 s, and backward from 3 s stops at 0.
        assertEquals(45_000, helper.calculateNextStepRewindPosition(40_000, 60_000, RewindDirection.FORWARD));
        assertEquals(50_000, helper.calculateNextStepRewindPosition(48_000, 60_000, RewindDirection.FORWARD));
        assertEquals(55_000, helper.calculateNextStepRewindPosition(55_000, 60_000, RewindDirection.FORWARD));
        assertEquals(50_000, helper.calculateNextStepRewindPosition(58_000, 60_000, RewindDirection.BACKWARD));
        assertEquals(0, helper.calculateNextStepRewindPosition(3_000, 60_000, RewindDirection.BACKWARD));
    }

    @Test
    public void nextScaleCyclesOnlyWhenAspectsDiffer() {
        PlayerScaleController controller = new PlayerScaleController();
        Size video = new Size(1280, 720);

        // 1280×720 and 1920×1080 share one aspect ratio, so there is nothing to switch to and the
        // result is null. Against a portrait screen the type cycles CENTER_INSIDE → CENTER_CROP →
        // FIT_XY → CENTER_INSIDE.
        assertNull(controller.getScaleToSwitch(video, new Size(1920, 1080), PlayerScaleType.CENTER_INSIDE));
        Size portrait = new Size(1080, 1920);
        assertEquals(PlayerScaleType.CENTER_CROP, controller.getScaleToSwitch(video, portrait, PlayerScaleType.CENTER_INSIDE));
        assertEquals(PlayerScaleType.FIT_XY, controller.getScaleToSwitch(video, portrait, PlayerScaleType.CENTER_CROP));
        assertEquals(PlayerScaleType.CENTER_INSIDE, controller.getScaleToSwitch(video, portrait, PlayerScaleType.FIT_XY));
    }

    @Test
    public void controlsHideFiveSecondsAfterTheLastTouchWhilePlaying() {
        ControlsModeController controller = new ControlsModeController();
        MutableStateFlow<PlaybackStatus> status = StateFlowKt.MutableStateFlow(PlaybackStatus.PAUSED);
        List<Mode> modes = new ArrayList<>();
        TestCoroutineScope scope = TestCoroutineScopeKt.TestCoroutineScope(EmptyCoroutineContext.INSTANCE);
        // The lambda passes the continuation on to the suspending blockAndObserveMode, so the job
        // observes until it is cancelled at the end.
        Job job = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (s, continuation) -> controller.blockAndObserveMode(status, mode -> {
                    modes.add(mode);
                    return Unit.INSTANCE;
                }, continuation));

        controller.tickleControls();
        // While paused, 10 s without a touch still leaves PLAYBACK shown.
        scope.advanceTimeBy(10_000);
        assertEquals("paused: controls stay", Mode.PLAYBACK, modes.get(modes.size() - 1));

        status.setValue(PlaybackStatus.PLAYING);
        scope.advanceTimeBy(3_000);
        // A held touch keeps the controls up for as long as it lasts, here 10 s.
        controller.updateUserInteracting(true);
        scope.advanceTimeBy(10_000);
        assertEquals("touched: controls stay", Mode.PLAYBACK, modes.get(modes.size() - 1));
        controller.updateUserInteracting(false);
        // The 5 s count starts at release: 4 999 ms later the controls are still shown, and 1 ms
        // more hides them.
        scope.advanceTimeBy(4_999);
        assertEquals(Mode.PLAYBACK, modes.get(modes.size() - 1));
        scope.advanceTimeBy(1);
        assertEquals(Mode.HIDDEN, modes.get(modes.size() - 1));

        status.setValue(PlaybackStatus.PAUSED);
        // The volume mode has its own 1 s timeout, which applies even though the status was set
        // back to PAUSED just before.
        controller.showVolumeControls();
        scope.advanceTimeBy(999);
        assertEquals(Mode.VOLUME, modes.get(modes.size() - 1));
        scope.advanceTimeBy(1);
        assertEquals("volume hides after a second, even when paused", Mode.HIDDEN, modes.get(modes.size() - 1));
        job.cancel((CancellationException) null);
    }
}
