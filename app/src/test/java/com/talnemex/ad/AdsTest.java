/*
 * Plays movie m2 in the main screen's player through PlayerHost and follows its
 * PlayerControllerState stream: Advertising while an ad runs, Playback once the content plays. Ads
 * end when the test calls the ad WebView's AdPlayer JavaScript bridge by reflection, as the ad
 * page would, and then idles the main looper. tearDown closes the host, also after a failed test.
 */
package com.talnemex.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.talnemex.eventbasedplayer.state.PlayerProgress;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PlayerHost;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState.Advertising;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState.Playback;
import com.talnemex.v3.items.ContentIdentity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** A content with ads in the main screen's player: its pre-roll, then the content, and its mid-roll once. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    private PlayerHost<MainScreenActivity> movie;

    @After
    public void tearDown() {
        if (movie != null) movie.close();
    }

    @Test
    public void preRollThenContent() throws Exception {
        movie = PlayerHost.main(ContentIdentity.Companion.movie("m2"));
        movie.await(Advertising.class);
        // The ad web player page of the config, given the content's VAST document.
        WebView adView = movie.activity.findViewById(R.id.adWebView);
        // The ad WebView's last loaded URL is the ad player page, and its vast parameter holds the
        // content id m2 in URL-encoded form.
        String page = shadowOf(adView).getLastLoadedUrl();
        assertTrue(page, page.contains("/pages/ad_player.html?vast="));
        assertTrue(page, page.contains("ads%2Fvast%3Fcontent%3Dm2"));
        playAd(adView);
        // A Playback state with progress means the content itself is playing after the pre-roll.
        movie.await(Playback.class, s -> s.getPlayback().getProgress() != null);
    }

    @Test
    public void midRollShownOnce() throws Exception {
        movie = PlayerHost.main(ContentIdentity.Companion.movie("m2"));
        movie.await(Advertising.class);
        WebView adView = movie.activity.findViewById(R.id.adWebView);
        playAd(adView);
        // The mid-roll point is 3 s into the movie.
        movie.await(Playback.class, s -> s.getPlayback().getProgress() != null);
        movie.await(Advertising.class);
        playAd(adView);
        // After the mid-roll, playback should continue from the 3000 ms point onward.
        movie.await(Playback.class, s -> position(s) >= 3000);

        // Seeking back before the point and playing past it again must not start the mid-roll a
        // second time.
        movie.player.seekTo(0);
        movie.await(Playback.class, s -> position(s) < 3000);
        // The one-element array lets the lambda record whether any Advertising state appeared
        // during the wait.
        boolean[] adAgain = {false};
        movie.waitUntil("the movie is past the mid-roll again", () -> {
            PlayerControllerState state = movie.state();
            adAgain[0] |= state instanceof Advertising;
            // 3500 ms leaves a margin past the 3000 ms point.
            return state instanceof Playback && position((Playback) state) > 3500;
        });
        assertFalse(adAgain[0]);
    }

    private static int position(Playback state) {
        PlayerProgress progress = state.getPlayback().getProgress();
        // Progress that is not VOD gives -1, so a check for at least 3000 fails and a check for
        // below 3000 passes.
        return progress instanceof PlayerProgress.Vod ? ((PlayerProgress.Vod) progress).getPositionMs() : -1;
    }

    /** Plays the ad as the ad web player page does: it tells the app through its bridge. */
    private static void playAd(WebView adView) throws Exception {
        Object bridge = shadowOf(adView).getJavascriptInterface("AdPlayer");
        for (String call : new String[]{"sequenceStarted", "chunkStarted", "chunkFinished", "sequenceFinished"}) {
            Method method = bridge.getClass().getDeclaredMethod(call);
            // setAccessible lets the call go through whatever visibility the bridge methods have.
            method.setAccessible(true);
            method.invoke(bridge);
        }
        // Runs the work that the bridge calls left queued on the main looper before the next
        // await.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
