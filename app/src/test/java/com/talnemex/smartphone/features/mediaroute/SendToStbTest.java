/*
 * Checks that selecting the set-top box route while channel ch1 plays sends that channel's
 * deeplink. The ToSTBCaster is set up on the application, a main-screen PlayerHost waits for
 * playback, and the route is chosen from MediaRouter by its shown name. The result is read from
 * the latest toast.
 */
package com.talnemex.smartphone.features.mediaroute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PlayerHost;
import com.talnemex.host.ShadowCastFrameworkSession;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState.Playback;
import com.talnemex.v3.items.ContentIdentity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Send to set-top box: the box's route sends what plays as the app's deeplink. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms.cast.framework", shadows = ShadowCastFrameworkSession.class)
public class SendToStbTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void boxRouteSendsTheChannelsDeeplink() {
        // As the app's init does where sending to a box is supported.
        StbMediaRouteProvider.ToSTBCaster.INSTANCE.init(app);
        PlayerHost<MainScreenActivity> channel = PlayerHost.main(ContentIdentity.Companion.channel("ch1"));
        channel.await(Playback.class);
        MediaRouter router = MediaRouter.getInstance(app);
        // Runs the tasks queued on the paused main looper, so the provider's routes are in the
        // list read next.
        shadowOf(Looper.getMainLooper()).idle();
        // The route is matched by its shown name; orElseThrow fails the test with
        // NoSuchElementException if no route has it.
        MediaRouter.RouteInfo box = router.getRoutes().stream().filter(route -> route.getName().equals("Set-top box")).findFirst().orElseThrow();

        box.select();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast's first line confirms the send, and the second is the deeplink for ch1 with
        // autoplay on.
        assertEquals("Sent to STB\nbeekztv://channels/ch1?autoplay=true", ShadowToast.getTextOfLatestToast());
        channel.close();
    }
}
