/*
 * Drives the audio pages the way the app does: each page is requested through PageManager, the
 * activity it starts is taken with ScreenHost.startNext, and texts are awaited before the next
 * click. Playback is judged from the audio player fragment's presenter, whose latest
 * PlayerControllerState is read from its state channel on each check. Every wait moves the paused
 * main looper's clock forward in small steps, since playback progress and downloads run on that
 * clock. One Settings object steers the server's answers, and tests switch it mid-run to make
 * streams fail and then work again.
 */
package com.talnemex.smartphone.screens.audioshowPlayer;

import static com.talnemex.host.ScreenHost.click;
import static com.talnemex.host.ScreenHost.waitForTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.talnemex.app.Page;
import com.talnemex.eventbasedplayer.state.PlayerProgress;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.NewProcess;
import com.talnemex.host.PageHost;
import com.talnemex.host.ScreenHost;
import com.talnemex.pagemanager.PageManager;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.audioshowDetails.AudioContentDetailsActivity;
import com.talnemex.smartphone.screens.downloads.audioshow.DownloadedAudioshowPartsActivity;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState;
import com.talnemex.v3.fragment.AudioshowSearchResultFragment;
import com.talnemex.v3.items.PageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import kotlinx.coroutines.channels.ConflatedBroadcastChannel;
import standin.api.ApiServer;

/**
 * Audio content from the main screen: the radio page, an audio show's page, the search's audio
 * shows and a show's downloaded parts, each played in the main screen's audio player, against the
 * stand-in's radio stations and audio shows. The downloads manager is one per process, so this
 * class asks for a sandbox of its own (an instrumented package that no class is in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.talnemex.smartphone.screens.audioshowPlayer.sandbox")
public class AudioContentTest {
    /**
     * Handed to the ApiStandIn rule, so a test that changes mediaAvailable changes what the server
     * answers from then on.
     */
    private final ApiServer.Settings settings = ApiServer.Settings.defaults();

    @Rule
    public final ApiStandIn api = new ApiStandIn(settings);

    /**
     * Keeps the screens that startNext returns, so tearDown can finish them after each test.
     */
    private final ScreenHost screens = new ScreenHost();

    @Before
    public void setUp() {
        // Runs before each test, ahead of any page being shown.
        NewProcess.start();
    }

    @After
    public void tearDown() {
        screens.finish();
    }

    @Test
    public void theRadioPagePlaysAStationInTheMainScreensAudioPlayer() {
        Activity main = openRadio();
        View player = audioPlayer(main).requireView();
        // The audio player is gone until a station is chosen.
        assertEquals(View.GONE, player.getVisibility());

        click(main, "Steppe FM");
        // A radio station's playback has live progress, not a position in a finite stream.
        awaitPlayback(main, playback -> playback.getProgress() instanceof PlayerProgress.Live);
        waitForTexts(player, "Steppe FM", "LIVE", "Stop");
        // Steppe FM's stream is requested under station id r2.
        assertTrue(api.server.requests().contains("GET /api/streams/radio_station/r2"));

        // Choosing the title in the collapsed player expands it, and while it is expanded the main
        // screen's start drawer is locked shut.
        PageHost.choose(player, "Steppe FM");
        assertTrue(audioPlayer(main).isExpanded());
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        PageHost.choose(player, "Collapse");
        assertFalse(audioPlayer(main).isExpanded());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        // The video player's full screen hides it, as the online player tells the main screen.
        ((MainScreenActivity) main).onFullscreenUpdated(true);
        assertEquals(View.GONE, player.getVisibility());
        ((MainScreenActivity) main).onFullscreenUpdated(false);

        PageHost.choose(player, "Stop");
        // Stop leaves the controller Idle, and the button turns back to Play.
        await(main, "the station stops", state -> state instanceof PlayerControllerState.Idle);
        waitForTexts(player, "Play");
    }

    @Test
    public void aStationWhoseStreamFailsShowsTheErrorAndPlaysOnRetry() {
        // With media unavailable, the stream fails and the controller settles Idle with a
        // PlaybackError block, shown with the error text and a Retry button.
        settings.mediaAvailable = false;
        Activity main = openRadio();
        click(main, "Shalqar Radio");
        await(main, "the stream fails", state -> state instanceof PlayerControllerState.Idle
                && ((PlayerControllerState.Idle) state).getBlockingType() == PlayerControllerState.BlockingType.PlaybackError);
        View player = audioPlayer(main).requireView();
        waitForTexts(player, "Shalqar Radio", main.getString(R.string.playback_error), "Retry");

        // Media is made available again before Retry, so the retried stream succeeds and plays
        // live.
        settings.mediaAvailable = true;
        PageHost.choose(player, "Retry");
        awaitPlayback(main, playback -> playback.getProgress() instanceof PlayerProgress.Live);
    }

    @Test
    public void anAudioShowsPageShowsItsPartsAndPlaysOneInTheAudioPlayer() {
        Activity show = openShow("a1");
        // The show's title, description and both part titles must all appear before a part is
        // clicked.
        waitForTexts(show, "Silk Way Tales", "Old stories of the caravan towns, read aloud.", "The Caravan", "The Oasis");

        click(show, "The Oasis");
        // Clicking a part starts the main screen, where the part plays as VOD, unpaused, in the
        // audio player.
        Activity main = screens.startNext();
        awaitPlayback(main, playback -> playback.getProgress() instanceof PlayerProgress.Vod && !playback.getPaused());
        View player = audioPlayer(main).requireView();
        waitForTexts(player, "The Oasis", "Pause");
        // The second part of show a1 is requested by its id, a1p2.
        assertTrue(api.server.requests().contains("GET /api/streams/audioshow_part/a1p2"));

        PageHost.choose(player, "Pause");
        // Pause keeps the state in Playback with paused set, and the button switches to Play.
        awaitPlayback(main, playback -> playback.getPaused());
        waitForTexts(player, "Play");
    }

    @Test
    public void theSearchFindsAudioShowsAndItsAudioShowListOpensAShowsPage() {
        // The query goes in as a plain string extra; the search page shows an audio-show count and
        // the one matching show.
        PageManager.getInstance().showPage(Page.SEARCH, args("query", "silk"));
        Activity search = screens.startNext();
        waitForTexts(search, "Audio shows (1)", "Silk Way Tales");

        click(search, "Audio shows (1)");
        Activity list = screens.startNext();
        // The list screen hosts the audio show search results fragment in its page container.
        assertTrue(((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.page_container)
                instanceof AudioshowSearchResultFragment);
        waitForTexts(list, "Silk Way Tales");

        click(list, "Silk Way Tales");
        waitForTexts(screens.startNext(), "Silk Way Tales", "The Caravan", "The Oasis");
    }

    @Test
    public void aDownloadedPartIsListedWithItsShowAndPlaysOffline() {
        Activity show = openShow("a2");
        waitForTexts(show, "Beshbarmak", "Download");
        click(show, "Download");
        // The download finishes only as the looper's clock moves, so the wait steps the clock
        // until the page shows Downloaded.
        awaitWithTheClock("the part is downloaded", () -> ScreenHost.texts(show).contains("Downloaded"));

        PageManager.getInstance().showPage(Page.DOWNLOADS, null);
        Activity downloads = screens.startNext();
        waitForTexts(downloads, "Kitchen Talks");
        click(downloads, "Kitchen Talks");
        Activity parts = screens.startNext();
        assertTrue(parts instanceof DownloadedAudioshowPartsActivity);
        waitForTexts(parts, "Beshbarmak", "Downloaded");

        // Marks how many requests came before the click; only later requests are checked below.
        int calls = api.server.requests().size();
        click(parts, "Beshbarmak");
        Activity main = screens.startNext();
        awaitPlayback(main, playback -> playback.getProgress() instanceof PlayerProgress.Vod);
        waitForTexts(audioPlayer(main).requireView(), "Beshbarmak");
        List<String> since = api.server.requests().subList(calls, api.server.requests().size());
        // No request after the click touches a streams or media path, so the part plays without
        // fetching anything from the server.
        assertTrue(since.toString(), since.stream().noneMatch(call -> call.contains("/streams/") || call.contains("/media/")));
    }

    @Test
    public void pagesWithoutAShowIdAreHandledAsTheirScreensSay() {
        // The show's page needs its id; the downloaded parts page lists none without one.
        assertThrows(NullPointerException.class,
                () -> Robolectric.buildActivity(AudioContentDetailsActivity.class, new Intent(Page.AUDIOSHOW_DETAILS)).setup());
        // Built straight from an intent with no show id; setup must complete, and the screen shows
        // the empty downloads message.
        Activity parts = Robolectric.buildActivity(DownloadedAudioshowPartsActivity.class, new Intent(Page.DOWNLOADED_AUDIOSHOW)).setup().get();
        waitForTexts(parts, parts.getString(R.string.downloads_empty));
    }

    // Helpers

    /** The main screen on the radio page, as the menu opens it, with the stations listed. */
    private Activity openRadio() {
        // The radio page gets its menu item under the item key, as a serializable PageItem
        // pointing to Page.RADIO.
        Bundle args = new Bundle();
        args.putSerializable("item", new PageItem("radio", "radio", "Radio", Page.RADIO, false));
        PageManager.getInstance().showPage(Page.RADIO, args);
        Activity main = screens.startNext();
        waitForTexts(main, "Shalqar Radio", "Steppe FM");
        return main;
    }

    /**
     * Opens an audio show's page for the given id and returns the screen it starts.
     */
    private Activity openShow(String id) {
        PageManager.getInstance().showPage(Page.AUDIOSHOW_DETAILS, args("id", id));
        return screens.startNext();
    }

    /**
     * A one-entry Bundle holding the value as a string under the key.
     */
    private static Bundle args(String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        return args;
    }

    private static AudioPlayerFragment audioPlayer(Activity main) {
        // The casts fail if the activity is not a FragmentActivity or if another fragment type
        // sits at audioPlayerFragment.
        return (AudioPlayerFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.audioPlayerFragment);
    }

    @SuppressWarnings("unchecked")
    private static PlayerControllerState state(Activity main) {
        // Reads the latest state the player published; the cast requires observeState to return a
        // ConflatedBroadcastChannel, whose getValue throws if nothing has been sent yet.
        return ((ConflatedBroadcastChannel<PlayerControllerState>) audioPlayer(main).getMvpPresenter().getPlayer().observeState()).getValue();
    }

    private static void awaitPlayback(Activity main, Predicate<com.talnemex.eventbasedplayer.state.PlaybackState> condition) {
        // Passes only while the state is Playback and its PlaybackState meets the condition, so
        // Idle or other states keep the wait going.
        await(main, "the audio player plays", state -> state instanceof PlayerControllerState.Playback
                && condition.test(((PlayerControllerState.Playback) state).getPlayback()));
    }

    private static void await(Activity main, String what, Predicate<PlayerControllerState> condition) {
        // Reads the state afresh on each check, so the condition sees every change the clock steps
        // bring.
        awaitWithTheClock(what, () -> condition.test(state(main)));
    }

    /** Waits as PageHost does, the main looper's clock going with the time (the player plays by it). */
    private static void awaitWithTheClock(String what, BooleanSupplier condition) {
        // Each check first moves the main looper's clock by 10 ms and runs whatever became due;
        // for example, 300 checks advance it by 3 seconds.
        PageHost.waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }
}
