/*
 * Checks three rules the player screen depends on: the sleep timer's choices, how a description's
 * HTML link and its bare addresses become URL spans, and the order in which the watch gates clear.
 * The gate test subscribes once to ObserveWatchAvailabilityStateInteractor. It then changes shared
 * singletons one at a time (access token, ProfileCache, EulaAcceptedPreference) and reads the
 * newest state the TestSubscriber has collected after each change. The @After sign-out clears the
 * token so a signed-in state does not carry into other tests.
 */
package com.talnemex.smartphone.screens.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.SpannableString;
import android.text.style.URLSpan;

import com.talnemex.api.TokenAuthenticator;
import com.talnemex.cache.ProfileCache;
import com.talnemex.host.ApiStandIn;
import com.talnemex.kotlin.extensions.core.TextKt;
import com.talnemex.smartphone.screens.player.timer.SleepTimerHelper;
import com.talnemex.smartphone.screens.player.timer.TimerInfo;
import com.talnemex.utils.EulaAcceptedPreference;
import com.talnemex.v3.interactors.accessability.ObserveWatchAvailabilityStateInteractor;
import com.talnemex.v3.items.PlayableContent;
import com.talnemex.v3.items.PlayableContentInfo;
import com.talnemex.v3.items.WatchAvailabilityState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import rx.observers.TestSubscriber;

/** The rules under the player screen's jobs. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenRulesTest {
    /**
     * Gives each test the API server that sign-in and the watch gates talk to.
     */
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    @After
    public void signOut() {
        // Runs after every test because the gate test signs in through the TokenAuthenticator
        // singleton and does not sign out itself.
        TokenAuthenticator.getInstance().cleanAccessToken();
    }

    @Test
    public void sleepTimerOffersOffThenMinutesAndHours() {
        List<TimerInfo> timers = SleepTimerHelper.Companion.getAvailableTimers();
        // There are six choices in a fixed order, with "Off" first; the next assertion pairs each
        // name with its duration.
        assertEquals(List.of("Off", "10 minutes", "20 minutes", "30 minutes", "1 hour", "2 hours"),
                timers.stream().map(TimerInfo::getName).collect(Collectors.toList()));
        // Durations are in seconds: "10 minutes" is 10 × 60 = 600 and "2 hours" is 2 × 3600 =
        // 7200, while "Off" carries 0.
        assertEquals(List.of(0, 600, 1200, 1800, 3600, 7200),
                timers.stream().map(TimerInfo::getDurationSec).collect(Collectors.toList()));
    }

    @Test
    public void aDescriptionKeepsItsMarkupLinkBesideTheAddressesLinkedInIt() {
        // The input mixes an anchor tag with a bare www address, so both kinds of link must come
        // out of one call.
        SpannableString text = TextKt.toLinkifiedSpannableString("<a href=\"https://example.com/about\">About the film</a>, more at www.example.org");
        assertEquals(Set.of("https://example.com/about", "http://www.example.org"),
                Arrays.stream(text.getSpans(0, text.length(), URLSpan.class)).map(URLSpan::getURL).collect(Collectors.toSet()));
    }

    @Test
    public void gatesComeInOrderSignInAdultLicenceThenPin() throws Exception {
        PlayerScreen.forgetAdultAnswer();
        PlayableContent content = new PlayableContent("x1", "X", PlayableContent.Type.MOVIE, "x1", null, null, null, null, null);
        // The content is rated 18, which is the age AdultCheckRequired reports once sign-in has
        // cleared.
        PlayableContentInfo info = new PlayableContentInfo(content, 18, true, true, true, null, null, null, false);
        TestSubscriber<WatchAvailabilityState> states = new TestSubscriber<>();
        new ObserveWatchAvailabilityStateInteractor().interact(info).subscribe(states);
        // Signed out, the newest state is the auth gate; only its class is compared.
        assertEquals(WatchAvailabilityState.WithPurchases.AuthRequired.class, last(states).getClass());

        TokenAuthenticator.getInstance().handleAccessToken(ApiStandIn.signIn());
        // Idling the main looper runs any work posted there by the token change before the newest
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // After sign-in, the adult gate comes next and carries the content's age of 18.
        assertEquals(new WatchAvailabilityState.AdultCheckRequired(18), last(states));
        ProfileCache.INSTANCE.setAdult(true);
        // Marking the profile as adult clears that gate, and the EULA gate follows it.
        assertEquals(WatchAvailabilityState.EulaAcceptanceRequired.class, last(states).getClass());

        EulaAcceptedPreference.INSTANCE.setValue(true);
        // Accepting the EULA clears the last gate, so the content becomes ready to watch.
        assertEquals(new WatchAvailabilityState.ReadyToWatch(true, null), last(states));
    }

    /**
     * Returns the newest state the subscriber has collected. If nothing has been emitted, size() -
     * 1 is -1 and get throws.
     */
    private static WatchAvailabilityState last(TestSubscriber<WatchAvailabilityState> states) {
        List<WatchAvailabilityState> values = states.getOnNextEvents();
        return values.get(values.size() - 1);
    }
}
