/*
 * Opens content in the main screen's player and triggers its extra video from the page: a movie's
 * trailer button, or a match's highlight entry. A shared check takes the intent Robolectric
 * recorded and requires it to target ExtraVideoActivity. It hosts that activity with PlayerHost,
 * waits for playback and looks for the expected stream request among the server's requests. Every
 * listed view of the idle overlay must also be hidden.
 */
package com.talnemex.smartphone.screens.extravideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talnemex.app.Page;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PageHost;
import com.talnemex.host.PlayerHost;
import com.talnemex.host.ScreenHost;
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

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** The trailer and highlight player: a movie's trailer plays in it from the movie's page, a match's highlight from the match's details. */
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
        // The trailer of movie m1 is requested under the id m1-trailer.
        playsTheNextStartedExtraVideo("GET /api/streams/trailer/m1-trailer");
        movie.close();
    }

    @Test
    public void highlightPlaysFromMatchDetailsInThePlayer() {
        // BASIC_ISO_DATE writes the date as eight digits, year then month then day, with no
        // separators, so the match id is built for today's date.
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        PlayerHost<MainScreenActivity> match = PlayerHost.main(ContentIdentity.Companion.match("ch2_" + today + "_2"));
        match.waitUntil("the match's highlights show", () -> ScreenHost.texts(match.activity).containsAll(
                List.of("KZ Cup: Astana - Kairat", "Best moments", "Astana - Kairat: the first goal")));
        // Clicking the highlight's title starts the extra video screen instead of playing in the
        // current player.
        ScreenHost.click(match.activity, "Astana - Kairat: the first goal");
        playsTheNextStartedExtraVideo("GET /api/streams/highlight/cup_match-goal");
        match.close();
    }

    /** The screen started last is the trailer (or highlight) player, and it plays the stream asked for by [streamRequest]. */
    private void playsTheNextStartedExtraVideo(String streamRequest) {
        PageHost.waitUntil("the page is asked for", () -> true);
        // getNextStartedActivity removes the intent it returns, so each call sees only screens
        // started after the last read.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent must name a component; one without a component would throw a
        // NullPointerException here.
        assertEquals(ExtraVideoActivity.class.getName(), started.getComponent().getClassName());
        PlayerHost<ExtraVideoActivity> video = PlayerHost.extraVideo(started);
        video.await(PlayerControllerState.Playback.class);
        assertTrue(api.server.requests().contains(streamRequest));
        // The online player's idle overlay, in the same layout, shows none of its views here.
        View overlay = video.activity.findViewById(R.id.accessibilityOverlayRoot);
        // Each id must exist under the overlay root, because findViewById returns null for a
        // missing one; isShown is false if the view or any ancestor is not visible.
        for (int id : new int[] {R.id.platformRestrictionLogo, R.id.loadingIndicator, R.id.watchedProgress, R.id.playButton,
                R.id.watchedProgressText, R.id.reminderButton, R.id.reminderText, R.id.message, R.id.negativeButton, R.id.positiveButton}) {
            assertFalse(overlay.findViewById(id).isShown());
        }
        // Only the extra video screen is closed here; the calling test closes the screen it
        // opened.
        video.close();
    }
}
