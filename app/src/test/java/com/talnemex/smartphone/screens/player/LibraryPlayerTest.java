/*
 * Opens movie m5 in the app's player and uses reflection on the player's object graph to reach the
 * library's IviPlayer. It then checks what the library requested, the order of ad and content
 * media, the library's state after controls and option choices, and the states the app's player
 * reports. Server requests and the library's own calls are both read from the ApiStandIn rule's
 * server. Each test keeps its PlayerScreen in one field so tearDown can close it before the SDK is
 * deinitialized; a test that closes the screen itself clears the field.
 */
package com.talnemex.smartphone.screens.player;

import static com.talnemex.smartphone.screens.player.PlayerScreen.playing;
import static com.talnemex.smartphone.screens.player.PlayerScreen.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.ViewGroup;

import com.talnemex.coroutineplayer.core.CoroutinePlayer;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.ShadowSurfaceViewWithSurface;
import com.talnemex.libmediaplayercommon.base.player.TalneMexMediaPlayer;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.player.items.Option;
import com.talnemex.smartphone.screens.player.state.PlayerControllerState;
import com.talnemex.v3.items.ContentIdentity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import ru.valvonex.player.flow.PlaybackFlowController;
import ru.valvonex.sdk.IviPlayer;
import ru.valvonex.sdk.IviPlayerLocalization;
import ru.valvonex.sdk.IviPlayerQuality;
import ru.valvonex.sdk.IviSdk;
import standin.api.ApiServer;

/**
 * A stream that the video library's player plays (IVI_PLAYER: the stand-in's movie m5), opened in
 * the app's player: the library gets the content and its files from its stand-in, plays the
 * preroll (a VAST ad) and then the content, and its events reach the app's player states.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceViewWithSurface.class)
public class LibraryPlayerTest {
    /**
     * Shared with the rule, so setting mediaAvailable before the movie opens makes its media fail.
     */
    private final ApiServer.Settings settings = ApiServer.Settings.defaults();

    @Rule
    public final ApiStandIn api = new ApiStandIn(settings);

    private PlayerScreen screen;

    @After
    public void tearDown() {
        // The screen is closed before the SDK is deinitialized, and skipped when a test has
        // already closed it and cleared the field.
        if (screen != null) screen.close();
        IviSdk.deInit();
    }

    private PlayerScreen openLibraryMovie() throws Exception {
        // Stores the new screen in the field as well as returning it, so tearDown closes the
        // latest one.
        return screen = new PlayerScreen(ContentIdentity.Companion.movie("m5"));
    }

    private PlayerControllerState.Playback awaitLibraryPlaying() {
        // Waits until the state says the library's player is in use and playing.
        return screen.awaitPlayback(s -> s.isIviPlayer() && playing(s));
    }

    /**
     * getDeclaredField looks only at the runtime class, not its superclasses, so a field declared
     * higher up throws NoSuchFieldException; setAccessible lets private fields be read.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The library's player that the app's player plays the stream with. */
    private IviPlayer library() throws Exception {
        // Follows the app player's coroutinePlayer to its media player and then to the field
        // holding the library player; the casts fail if either field holds another type.
        TalneMexMediaPlayer media = ((CoroutinePlayer) field(screen.player, "coroutinePlayer")).getPlayer();
        return (IviPlayer) field(media, "ivi");
    }

    private void await(BooleanSupplier condition) {
        // The state passed in is ignored; screen.await serves only to check the condition
        // repeatedly.
        screen.await(s -> condition.getAsBoolean());
    }

    private boolean libraryCalled(String part) {
        // True if any recorded library call contains the part as a substring.
        return api.server.library.calls().stream().anyMatch(call -> call.contains(part));
    }

    @Test
    public void theLibraryPlaysThePrerollThenTheContentInItsContainer() throws Exception {
        openLibraryMovie();
        awaitLibraryPlaying();

        // The library fetched the video's info, its content and its advert list.
        assertTrue(libraryCalled("/mobileapi/videoinfo/v5/?") && libraryCalled("da.content.get") && libraryCalled("da.adv.list"));
        // The preroll came as a VAST wrapper that leads to an inline ad, and both were fetched.
        assertTrue(libraryCalled("/vast/preroll_wrapper.xml") && libraryCalled("/vast/preroll_inline.xml"));
        List<String> media = api.server.requests();
        int ad = media.indexOf("GET /api/media/ad.mp4");
        // The ad's first request must come before the last manifest request. If the ad is request
        // 4 and the manifest was fetched at 2 and 7, then 4 < 7 passes; no ad request gives -1 and
        // fails.
        assertTrue(media.toString(), ad >= 0 && ad < media.lastIndexOf("GET /api/media/movie.m3u8"));
        ViewGroup container = screen.activity.findViewById(R.id.iviContainer);
        // The library draws into a SurfaceView that is the container's first child; the Surface
        // comes from the shadow named in the config.
        assertTrue(container.getChildAt(0) instanceof SurfaceView);
        assertEquals(IviPlayer.State.PLAYING, library().getState());
    }

    @Test
    public void pauseResumeSeekStopAndRelease() throws Exception {
        openLibraryMovie();
        awaitLibraryPlaying();
        IviPlayer library = library();
        // A proxy of the listener interface records the names of callbacks ending in Click, in
        // call order; every callback returns null.
        List<String> clicks = new ArrayList<>();
        ((PlaybackFlowController) field(library, "mPlaybackFlowController")).setActionsStatisticsListener(
                (PlaybackFlowController.ActionsStatisticsListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{PlaybackFlowController.ActionsStatisticsListener.class}, (proxy, method, args) -> {
                            if (method.getName().endsWith("Click")) clicks.add(method.getName());
                            return null;
                        }));
        // Taken before closing, so the session it wraps can be checked after the screen is gone.
        Object mediaSessionWrapper = field(screen.player, "mediaSession");

        screen.activity.findViewById(R.id.playPauseStop).performClick();
        // The first click on the combined button pauses and the library reports PAUSED; the second
        // click resumes.
        screen.awaitPlayback(s -> s.getPlayback().getPaused());
        assertEquals(IviPlayer.State.PAUSED, library.getState());
        screen.activity.findViewById(R.id.playPauseStop).performClick();
        awaitLibraryPlaying();
        assertEquals(Arrays.asList("playerPauseClick", "playerPlayClick"), clicks);

        // The seek to 300,000 ms (five minutes) takes effect on release; the wait accepts 300,000
        // up to 309,999 ms, since playback carries on after the seek.
        screen.player.onSeekPressedOnPositionMs(300_000);
        screen.player.onSeekReleased();
        screen.awaitPlayback(s -> playing(s) && position(s) >= 300_000 && position(s) < 310_000);

        screen.close();
        screen = null;
        // After close the library is STOPPED, reports -1 as its duration, and the media session
        // inside the wrapper is cleared.
        assertEquals(IviPlayer.State.STOPPED, library.getState());
        assertEquals(-1, library.getDuration());
        assertNull(field(mediaSessionWrapper, "mediaSession"));
    }

    @Test
    public void localizationQualityAndSubtitlesAreChosen() throws Exception {
        openLibraryMovie();
        awaitLibraryPlaying();
        IviPlayer library = library();
        IviPlayerLocalization[] localizations = library.getLocalizations();
        // The library offers Russian first and English second.
        assertEquals("ru", localizations[0].LangCode);
        assertEquals("en", localizations[1].LangCode);

        assertTrue(library.setCurrentLocalization(localizations[1]));
        // The switch is awaited until the library is PLAYING again with English current.
        await(() -> library.getState() == IviPlayer.State.PLAYING && "en".equals(library.getCurrentLocalization().LangCode));

        assertTrue(library.setCurrentLocalization(localizations[0]));
        assertTrue(library.setCurrentQuality(IviPlayerQuality.NORMAL));
        // The wait needs both PLAYING and a request for film.mp4, the file fetched for NORMAL
        // quality in Russian.
        await(() -> library.getState() == IviPlayer.State.PLAYING && api.server.requests().contains("GET /api/media/film.mp4"));
        assertEquals(IviPlayerQuality.NORMAL, library.getCurrentQuality());

        assertTrue(library.setCurrentTimedText(library.getTimedTexts()[0]));
        // A subtitle line reaches the app's PlaybackState as its timed text.
        screen.awaitPlayback(s -> "The tapes were lost.".equals(s.getPlayback().getTimedText()));
    }

    @Test
    public void theOptionsOfferTheLibrarysListsAndAChoiceSwitchesItsPlayer() throws Exception {
        openLibraryMovie();
        awaitLibraryPlaying();
        IviPlayer library = library();
        String quality = string(R.string.quality), language = string(R.string.language), subtitles = string(R.string.subtitles);
        screen.player.showOptions();
        // Language and subtitles show their current values after a colon; quality has no value
        // until one is chosen, and then it shows 432p.
        assertTrue(shown().containsAll(List.of(quality, language + ": Russian", subtitles + ": " + string(R.string.disable_cc))));

        screen.choose(quality);
        // Only one quality, 432p, is offered for this movie.
        assertEquals(List.of("432p"), shown());
        screen.choose("432p");
        await(() -> library.getCurrentQuality() == IviPlayerQuality.NORMAL && api.server.requests().contains("GET /api/media/film.mp4"));
        screen.player.showOptions();
        await(() -> shown().contains(quality + ": 432p"));

        screen.choose(language);
        // Russian, the current language, carries the * mark.
        assertEquals(List.of("Russian*", "English"), shown());
        screen.choose("English");
        // Choosing English also switches subtitles to English and fetches film_en.srt.
        await(() -> "en".equals(library.getCurrentLocalization().LangCode) && "en".equals(library.getCurrentTimedText().LangCode)
                && api.server.requests().contains("GET /api/media/film_en.srt"));

        screen.player.showOptions();
        screen.choose(subtitles);
        assertEquals(List.of(string(R.string.disable_cc), "English*"), shown());
        screen.choose(string(R.string.disable_cc));
        // Disabling subtitles leaves the library with no current timed text.
        await(() -> library.getCurrentTimedText() == null);

        screen.close();
        // A new screen for the same movie starts in English, so the language choice carries over
        // to the next opening.
        openLibraryMovie();
        awaitLibraryPlaying();
        IviPlayer next = library();
        await(() -> "en".equals(next.getCurrentLocalization().LangCode));
    }

    private String string(int id) {
        return screen.activity.getString(id);
    }

    /** The options' titles: a chosen one's marked with *, one with its current value after a colon. */
    private List<String> shown() {
        // Selected checked options are tested first, then icon options with a subtitle. A selected
        // English localization gives English*, a quality option with subtitle 432p gives its title
        // followed by : 432p, and anything else gives just its title.
        return screen.options().stream().map(o -> o instanceof Option.WithCheckedButton && ((Option.WithCheckedButton) o).isSelected() ? o.getTitle() + "*"
                : o instanceof Option.WithIcon && ((Option.WithIcon) o).getSubtitle() != null ? o.getTitle() + ": " + ((Option.WithIcon) o).getSubtitle()
                : o.getTitle()).collect(Collectors.toList());
    }

    @Test
    public void statisticsMessagesReachTheStatisticsLayer() throws Exception {
        openLibraryMovie();
        awaitLibraryPlaying();
        // Waits until the library reports the content as watched, then requires the preroll's
        // impression and complete pixels to have been called.
        await(() -> libraryCalled("da.content.watched"));
        assertTrue(libraryCalled("/vast/pixel?event=impression") && libraryCalled("/vast/pixel?event=complete"));
    }

    @Test
    public void aVideoErrorReachesTheAppAsAPlaybackError() throws Exception {
        settings.mediaAvailable = false;
        openLibraryMovie();
        // With media unavailable, the library's video error reaches the app, which settles Idle
        // with a PlaybackError block.
        screen.await(s -> s instanceof PlayerControllerState.Idle
                && ((PlayerControllerState.Idle) s).getBlockingType() == PlayerControllerState.BlockingType.PlaybackError);
    }
}
