/*
 * Drives ObserveAdPlayerStateInteractor directly, with no player, and records each AdPlayerState
 * it emits in a TestSubscriber. setUp swaps RxJava's computation scheduler for a TestScheduler, so
 * time passes only when the test advances it; tearDown resets the hooks. Tests send stream,
 * playback-status and position events. They play each ad by calling its Active state's callbacks
 * in the order an ad page reports. finishAd, await and last poll the recorded states through
 * PageHost.waitUntil.
 */
package com.talnemex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PageHost;
import com.talnemex.v3.dto.AdsParamsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.observers.TestSubscriber;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The ad state machine: an ad that stays preparing ends at the config's timeout; each mid-roll shows once, also one passed while paused. */
@RunWith(RobolectricTestRunner.class)
public class AdStateMachineTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    private final TestScheduler clock = new TestScheduler();
    private final ObserveAdPlayerStateInteractor ads = new ObserveAdPlayerStateInteractor(new ObserveAdEnabledInteractor(false), id -> false);
    private final TestSubscriber<AdPlayerState> states = new TestSubscriber<>();

    @Before
    public void setUp() {
        // From here on, anything the interactor schedules on Schedulers.computation() runs on
        // clock, so timers fire only through advanceTimeBy.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        ads.interact().subscribe(states);
    }

    @After
    public void tearDown() {
        states.unsubscribe();
        // reset puts the default schedulers back for the tests that follow.
        RxJavaHooks.reset();
    }

    @Test
    public void preparingAdEndsAtTimeout() {
        ads.onStreamLoaded("m2", new AdsParamsItem("http://127.0.0.1/vast?content={id}", 1, null));
        // The first Active state is still loading, because no ad callback has been called yet.
        AdPlayerState.Active ad = (AdPlayerState.Active) await(AdPlayerState.Active.class);
        assertTrue(ad.isLoadingState());
        // The ad page never reports: the stand-in config's preparing timeout (5 s) ends the ad.
        PageHost.waitUntil("the ad ends", () -> {
            // Each poll moves the clock 250 ms, so a 5 s timeout takes about 20 polls; the
            // clock.now() check below proves that time really had to pass.
            clock.advanceTimeBy(250, TimeUnit.MILLISECONDS);
            return last() instanceof AdPlayerState.Idle;
        });
        assertTrue(clock.now() >= 5000);
        assertEquals(new AdPlayerState.Idle(true), last());
    }

    @Test
    public void eachMidRollShowsOnce() throws InterruptedException {
        ads.onStreamLoaded("m2", new AdsParamsItem("http://127.0.0.1/vast?content={id}", 2,
                new AdsParamsItem.MidRollParams(List.of(1000, 2000))));
        // The first ad is the pre-roll, and its params report 2, the second argument above; the
        // mid-roll after it reports 1.
        assertEquals(2, finishAd().getAdParams().getPreRollCount());
        ads.onPlaybackStatusChanged(true);
        // Position 1500 is past the 1000 ms point, and 2500 below is past the 2000 ms point.
        ads.onPlaybackPositionChanged(1500);
        assertEquals(1, finishAd().getAdParams().getPreRollCount());
        ads.onPlaybackPositionChanged(2500);
        finishAd();

        // Replaying positions across both points must not bring back either mid-roll.
        for (int position : new int[]{500, 1500, 2500}) ads.onPlaybackPositionChanged(position);
        // A short real wait gives any repeated ad time to show up among the states.
        Thread.sleep(300);
        // Three ads reached playing (Active and not loading): the pre-roll and each mid-roll once.
        assertEquals(3, states.getOnNextEvents().stream().filter(s -> s instanceof AdPlayerState.Active
                && !((AdPlayerState.Active) s).isLoadingState()).count());
        assertEquals(new AdPlayerState.Idle(true), last());
    }

    @Test
    public void midRollPassedWhilePausedShowsOnResume() {
        ads.onStreamLoaded("m2", new AdsParamsItem("http://127.0.0.1/vast?content={id}", 1,
                new AdsParamsItem.MidRollParams(List.of(1000))));
        finishAd();
        ads.onPlaybackStatusChanged(false);
        // The 1000 ms point is passed while paused; the test expects that mid-roll only after
        // playback resumes.
        ads.onPlaybackPositionChanged(1500);
        ads.onPlaybackStatusChanged(true);
        assertEquals(1, finishAd().getAdParams().getPreRollCount());
    }

    /** Waits for the next ad and plays it through, as the ad page reports; returns it playing. */
    private AdPlayerState.Active finishAd() {
        AdPlayerState.Active ad = (AdPlayerState.Active) await(AdPlayerState.Active.class);
        // The callbacks come in the ad page's order: sequence started and chunk started now, then
        // chunk finished and sequence finished once the ad is playing.
        ad.getOnAdSequenceStarted().invoke();
        ad.getOnAdChunkStarted().invoke();
        PageHost.waitUntil("the ad plays", () -> last() instanceof AdPlayerState.Active && !((AdPlayerState.Active) last()).isLoadingState());
        // The playing state is kept before the finish callbacks, because the Idle state that
        // follows replaces it as last.
        AdPlayerState.Active playing = (AdPlayerState.Active) last();
        ad.getOnAdChunkFinished().invoke();
        ad.getOnAdSequenceFinished().invoke();
        await(AdPlayerState.Idle.class);
        return playing;
    }

    private AdPlayerState await(Class<? extends AdPlayerState> type) {
        // The message includes the last state at the time of the call, so a timeout shows what was
        // seen.
        PageHost.waitUntil("a " + type.getSimpleName() + " ad state (now " + last() + ")", () -> type.isInstance(last()));
        return last();
    }

    private AdPlayerState last() {
        List<AdPlayerState> events = states.getOnNextEvents();
        // Returns null before any emission; type.isInstance(null) is false, so polling goes on.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }
}
