package com.talnemex.smartphone.screens.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;

import com.talnemex.host.ApiStandIn;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.features.player.PlayerController;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.player.online.OnlinePlayerScreenPresenter;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState;
import com.talnemex.mvp.MvpLifecycle;
import com.talnemex.v3.items.ContentIdentity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import kotlinx.coroutines.channels.ConflatedBroadcastChannel;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    private ActivityController<MainScreenActivity> controller;

    private MainScreenActivity open(ContentIdentity identity) {
        Intent intent = new Intent(com.talnemex.app.Page.MAIN_PLAYER).putExtra("item", identity).putExtra("force_start", true);
        controller = Robolectric.buildActivity(MainScreenActivity.class, intent).setup();
        MainScreenActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.surface);
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks()
                .forEach(callback -> callback.surfaceCreated(surface.getHolder()));
        return activity;
    }

    private PlayerController player(MainScreenActivity activity) throws Exception {
        Field field = MainScreenActivity.class.getDeclaredField("playerMvp");
        field.setAccessible(true);
        return ((OnlinePlayerScreenPresenter) ((MvpLifecycle<?, ?>) field.get(activity)).getPresenter()).getPlayer();
    }

    @SuppressWarnings("unchecked")
    private PlayerControllerState await(PlayerController player, Predicate<PlayerControllerState> condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            PlayerControllerState state = ((ConflatedBroadcastChannel<PlayerControllerState>) player.observeState()).getValue();
            if (condition.test(state)) return state;
            assertTrue("still " + state, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void channelPlays() throws Exception {
        MainScreenActivity activity = open(ContentIdentity.Companion.channel("ch1"));
        await(player(activity), s -> s instanceof PlayerControllerState.Playback);
    }
}
