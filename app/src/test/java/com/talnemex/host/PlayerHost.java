package com.talnemex.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.SurfaceView;

import com.talnemex.app.Page;
import com.talnemex.mvp.MvpLifecycle;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.features.player.PlayerController;
import com.talnemex.smartphone.screens.extravideo.ExtraVideoActivity;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.player.online.OnlinePlayerScreenPresenter;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState;
import com.talnemex.v3.items.ContentIdentity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import kotlinx.coroutines.channels.ConflatedBroadcastChannel;

/**
 * Host part: a screen of the program that plays (the main screen's online player, or the trailer
 * player), started with its intent and its video surface made, and its player's state as it goes.
 */
public final class PlayerHost<A extends Activity> {
    public final ActivityController<A> controller;
    public final A activity;
    public final PlayerController player;

    private PlayerHost(ActivityController<A> controller, Function<A, PlayerController> player) {
        this.controller = controller.setup();
        activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.surface);
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(surface.getHolder()));
        this.player = player.apply(activity);
    }

    /** The main screen opened on [identity]'s player page, on a phone (which has a WebView). */
    public static PlayerHost<MainScreenActivity> main(ContentIdentity identity) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        Intent intent = new Intent(Page.MAIN_PLAYER).putExtra("item", identity).putExtra("force_start", true);
        return new PlayerHost<>(Robolectric.buildActivity(MainScreenActivity.class, intent), activity -> {
            try {
                Field field = MainScreenActivity.class.getDeclaredField("playerMvp");
                field.setAccessible(true);
                return ((OnlinePlayerScreenPresenter) ((MvpLifecycle<?, ?>) field.get(activity)).getPresenter()).getPlayer();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The trailer (or highlight) player started by [intent]. */
    public static PlayerHost<ExtraVideoActivity> extraVideo(Intent intent) {
        return new PlayerHost<>(Robolectric.buildActivity(ExtraVideoActivity.class, intent),
                activity -> activity.getMvpPresenter().getPlayer());
    }

    @SuppressWarnings("unchecked")
    public PlayerControllerState state() {
        return ((ConflatedBroadcastChannel<PlayerControllerState>) player.observeState()).getValue();
    }

    /** Runs the main thread until the player's state is a [type] that holds [condition]. */
    public <S extends PlayerControllerState> S await(Class<S> type, Predicate<S> condition) {
        waitUntil("a " + type.getSimpleName() + " state", () -> type.isInstance(state()) && condition.test(type.cast(state())));
        return type.cast(state());
    }

    /** Runs the main thread, its clock going with the time, until [condition] holds; fails after 10 s. */
    public void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting until " + what + " (now " + state() + ")", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public <S extends PlayerControllerState> S await(Class<S> type) {
        return await(type, state -> true);
    }

    public void close() {
        controller.pause().stop().destroy();
    }
}
