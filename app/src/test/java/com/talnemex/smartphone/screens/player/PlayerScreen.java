/*
 * Opens MainScreenActivity on the player page for one content, creates its video surface by hand,
 * and reaches into the activity for its PlayerController. Tests can then read the controller's
 * state and call it. The await and awaitPlayback methods step the main looper 10 ms at a time
 * until a predicate on PlayerControllerState holds or 10 s of wall-clock time pass. The options
 * and choose methods act on the shown options as their rows would. close must be called when a
 * test ends, or the activity stays alive.
 */
package com.talnemex.smartphone.screens.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;

import com.talnemex.app.Page;
import com.talnemex.cache.ProfileCache;
import com.talnemex.eventbasedplayer.state.PlayerProgress;
import com.talnemex.mvp.MvpLifecycle;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.features.player.PlayerController;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.player.items.Option;
import com.talnemex.smartphone.screens.player.items.PlayerOptionsListState;
import com.talnemex.smartphone.screens.player.online.OnlinePlayerScreenPresenter;
import com.talnemex.smartphone.screens.player.state.ControlsUiModeState;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState;
import com.talnemex.v3.items.ContentIdentity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import kotlinx.coroutines.channels.ConflatedBroadcastChannel;
import rx.subjects.BehaviorSubject;

/** Test helper: the main screen opened on a content's player page, with the player's surface made. */
final class PlayerScreen {
    final ActivityController<MainScreenActivity> controller;
    final MainScreenActivity activity;
    final PlayerController player;

    PlayerScreen(ContentIdentity identity) throws Exception {
        Intent intent = new Intent(Page.MAIN_PLAYER).putExtra("item", identity).putExtra("force_start", true);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainScreenActivity.class, intent).setup();
        activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.surface);
        // Each callback registered on the surface's holder is told surfaceCreated here, so the
        // player gets a surface.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(surface.getHolder()));
        // playerMvp is private, so it is read by reflection; the presenter cast fails if the page
        // uses another presenter type.
        Field field = MainScreenActivity.class.getDeclaredField("playerMvp");
        field.setAccessible(true);
        player = presenter(field).getPlayer();
    }

    private OnlinePlayerScreenPresenter presenter(Field field) throws IllegalAccessException {
        return (OnlinePlayerScreenPresenter) ((MvpLifecycle<?, ?>) field.get(activity)).getPresenter();
    }

    @SuppressWarnings("unchecked")
    PlayerControllerState state() {
        // Reads the channel's latest value without suspending; the cast assumes observeState
        // returns a ConflatedBroadcastChannel.
        return ((ConflatedBroadcastChannel<PlayerControllerState>) player.observeState()).getValue();
    }

    /** Runs the main looper (its clock with the time) until [condition] holds, for at most 10 s. */
    PlayerControllerState await(Predicate<PlayerControllerState> condition) {
        // The deadline is wall-clock time, separate from the looper's clock that idleFor advances.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Moves the main looper's clock 10 ms ahead and runs every task due by then, so
            // delayed main-thread work fires as if the time had passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            PlayerControllerState state = state();
            if (condition.test(state)) return state;
            // On timeout, the assertion message carries the last state seen.
            assertTrue("still " + state, System.currentTimeMillis() < deadline);
            sleep(10);
        }
    }

    PlayerControllerState.Playback awaitPlayback(Predicate<PlayerControllerState.Playback> condition) {
        return (PlayerControllerState.Playback) await(s -> s instanceof PlayerControllerState.Playback
                && condition.test((PlayerControllerState.Playback) s));
    }

    static boolean playing(PlayerControllerState.Playback state) {
        // Null progress is treated as not yet playing, even when not paused.
        return !state.getPlayback().getPaused() && state.getPlayback().getProgress() != null;
    }

    static int position(PlayerControllerState.Playback state) {
        // The cast assumes VOD progress, which is true only for movies.
        return ((PlayerProgress.Vod) state.getPlayback().getProgress()).getPositionMs();
    }

    /** The options the player shows now (the grid, or a choice list after one of its options). */
    @SuppressWarnings("unchecked")
    List<Option> options() {
        // Waits for the controls to show options, so this can be called right after showOptions or
        // a choice.
        PlayerOptionsListState options = ((ControlsUiModeState.Shown.Options) await(s ->
                s.getControlsState() instanceof ControlsUiModeState.Shown.Options).getControlsState()).getOptionsState();
        if (options instanceof PlayerOptionsListState.GridState) return (List<Option>) (List<?>) ((PlayerOptionsListState.GridState) options).getOptions();
        if (options instanceof PlayerOptionsListState.SelectableState) return (List<Option>) (List<?>) ((PlayerOptionsListState.SelectableState) options).getOptions();
        // Any list that is neither a grid nor a selectable list is taken to be QualityOptionsList;
        // all three are cast unchecked to List<Option>.
        return (List<Option>) (List<?>) ((PlayerOptionsListState.QualityOptionsList) options).getQualities();
    }

    /** Chooses the option titled [title] (as its row does). */
    void choose(String title) {
        // Uses the first option whose title matches exactly and calls its click handler; throws
        // NoSuchElementException when none matches.
        options().stream().filter(o -> o.getTitle().equals(title)).findFirst().orElseThrow().getOnClick().invoke();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked, so lambdas calling sleep need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /** Forgets the user's answer to whether they are an adult (kept while the app runs). */
    @SuppressWarnings("unchecked")
    static void forgetAdultAnswer() throws Exception {
        Field answer = ProfileCache.class.getDeclaredField("isAdult");
        answer.setAccessible(true);
        // isAdult is static, so it is set with a null target.
        answer.set(null, null);
        // adultSubject belongs to ProfileCache.INSTANCE; an empty Optional is pushed so its
        // subscribers also see no answer.
        Field subject = ProfileCache.class.getDeclaredField("adultSubject");
        subject.setAccessible(true);
        ((BehaviorSubject<ProfileCache.Optional<Boolean>>) subject.get(ProfileCache.INSTANCE)).onNext(new ProfileCache.Optional<>(null));
    }

    void close() {
        // Runs the lifecycle down in order: pause, stop, then destroy.
        controller.pause().stop().destroy();
    }
}
