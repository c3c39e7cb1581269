package com.talnemex.smartphone.screens.extravideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talnemex.app.Page;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PageHost;
import com.talnemex.host.PlayerHost;
import com.talnemex.pagemanager.PageManager;
import com.talnemex.pagemanager.PagesLauncher;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState;
import com.talnemex.utils.TvLocalBroadcastManager;
import com.talnemex.v3.items.ContentIdentity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trailer player: a movie's trailer plays in it from the movie's page. */
@RunWith(RobolectricTestRunner.class)

public class ExtraVideoTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    @Test
    public void trailerPlaysFromMoviePage() {
        PlayerHost<MainScreenActivity> movie = PlayerHost.main(ContentIdentity.Companion.movie("m1"));
        movie.await(PlayerControllerState.Playback.class);
        View trailerButton = movie.activity.findViewById(R.id.trailerButton);
        PageHost.waitUntil("the trailer button shows", () -> trailerButton.getVisibility() == View.VISIBLE);
        trailerButton.performClick();
        PageHost.waitUntil("the trailer page is asked for", () -> true);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExtraVideoActivity.class.getName(), started.getComponent().getClassName());
        PlayerHost<ExtraVideoActivity> trailer = PlayerHost.extraVideo(started);
        trailer.await(PlayerControllerState.Playback.class);
        assertTrue(api.server.requests().contains("GET /api/streams/trailer/m1-trailer"));
        trailer.close();
        movie.close();
    }
}
