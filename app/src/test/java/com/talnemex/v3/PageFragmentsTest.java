/*
 * Hosts each main-screen page fragment in a PageHost with the argument Bundle it reads, then waits
 * for its texts from the ApiStandIn data. Clicks are followed through pagesShown, which records
 * the intents of the pages a fragment asks to open, in order. The helpers at the end build those
 * arguments under the keys "item", "query", and "id" with "stage_id". @Config gives a screen 1280
 * dp wide and 2560 dp high. The favourites and continue-watching tests sign in and clear the token
 * in finally, so a failure still signs out.
 */
package com.talnemex.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.talnemex.api.TokenAuthenticator;
import com.talnemex.app.Page;
import com.talnemex.fragment.TvGuidePageFragment;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PageHost;
import com.talnemex.smartphone.screens.continuewatching.ContinueWatchingPageFragment;
import com.talnemex.smartphone.screens.noInternet.NoInternetFragment;
import com.talnemex.v3.activity.CollectionDetailsFragment;
import com.talnemex.v3.entities.ChannelsFavoritesManager;
import com.talnemex.v3.entities.MoviesFavoritesManager;
import com.talnemex.v3.fragment.BlocksPageFragment;
import com.talnemex.v3.fragment.ChannelsPageFragment;
import com.talnemex.v3.fragment.CompetitionEventsCalendarFragment;
import com.talnemex.v3.fragment.CompetitionMatchesCalendarFragment;
import com.talnemex.v3.fragment.FavoriteChannelsFragment;
import com.talnemex.v3.fragment.FavoriteMoviesFragment;
import com.talnemex.v3.fragment.GroupTablesScreenFragment;
import com.talnemex.v3.fragment.MoviesPageFragment;
import com.talnemex.v3.fragment.EventsSearchResultFragment;
import com.talnemex.v3.fragment.MoviesSearchResultFragment;
import com.talnemex.v3.fragment.SearchResultFragment;
import com.talnemex.v3.fragment.SeriesPageFragment;
import com.talnemex.v3.fragment.SingleTableStageScreenFragment;
import com.talnemex.v3.items.NamedItem;
import com.talnemex.v3.items.PageItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** The main screen's page fragments, each hosted with its arguments, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h2560dp")
public class PageFragmentsTest {

    /**
     * Serves each fragment's data, including the user's favourites and watch history once signed
     * in.
     */
    @Rule
    public final ApiStandIn standIn = new ApiStandIn();

    @Test
    public void mainPageBlocksListTheirItemsAndOpenTheirPages() {
        // The main page is passed in as a PageItem whose action is BLOCKS_PAGE.
        PageHost host = new PageHost(new BlocksPageFragment(), item(new PageItem("main", "home", "Home", Page.BLOCKS_PAGE, true)),
                Page.LOAD_AND_SHOW_BLOCK, Page.CHANNEL_DETAILS);
        host.waitForTexts("Popular channels", "Qazaqstan", "Kino Club", "New movies", "Road to Almaty", "Top series", "Kitchen Kings",
                "KZ Cup tables");

        // Clicks are recorded in order: the tables block opens LOAD_AND_SHOW_BLOCK with id
        // cup_tables, then the channel opens CHANNEL_DETAILS with id ch3.
        host.click("KZ Cup tables");
        host.click("Kino Club");
        assertEquals(Page.LOAD_AND_SHOW_BLOCK, host.pagesShown.get(0).getAction());
        assertEquals("cup_tables", host.pagesShown.get(0).getStringExtra("id"));
        assertEquals(Page.CHANNEL_DETAILS, host.pagesShown.get(1).getAction());
        assertEquals("ch3", host.pagesShown.get(1).getStringExtra("id"));
    }

    @Test
    public void collectionPageListsItsItems() {
        PageHost host = new PageHost(new CollectionDetailsFragment(), item(new NamedItem("new_movies", "New movies")));
        host.waitForTexts("Road to Almaty", "The Long Road");
        // The fragment takes its title from the NamedItem's name.
        assertEquals("New movies", ((CollectionDetailsFragment) host.page).getTitle());
    }

    @Test
    public void channelsPageListsChannelsWithTheirCurrentEvent() {
        PageHost host = new PageHost(new ChannelsPageFragment(), item(new PageItem("tv", "channels", "TV", Page.TV, false)));
        // Waits on a suffix because the event's name is shown after other text on the same line.
        PageHost.waitUntil("Music Box's current event shows", () -> host.texts().stream().anyMatch(text -> text.endsWith(" Hits Non-Stop")));
        assertTrue(host.texts().containsAll(List.of("Qazaqstan", "Sport Arena", "Kino Club", "Music Box")));
    }

    @Test
    public void moviesAndSeriesPagesListTheirItems() {
        // The release year shows beside the movie titles.
        new PageHost(new MoviesPageFragment(), item(new PageItem("films", "movies", "Movies", Page.MOVIES, false)))
                .waitForTexts("The Long Road", "2021", "Golden Eagle", "Road to Almaty", "Silent Winter");
        new PageHost(new SeriesPageFragment(), item(new PageItem("shows", "series", "Series", Page.SERIALS, false)))
                .waitForTexts("Steppe Wolves", "Road Patrol", "Kitchen Kings", "2024");
    }

    @Test
    public void searchFindsChannelsMoviesAndSeriesAndListsAllOfAKind() {
        // "in" matches one channel, one movie and one series, each heading showing its count of 1.
        PageHost host = new PageHost(new SearchResultFragment(), query("in"), Page.SEARCH_MOVIES_LIST);
        host.waitForTexts("Channels (1)", "Kino Club", "Movies (1)", "Silent Winter", "Series (1)", "Kitchen Kings");
        // Music Box does not match "in", so it must not be listed.
        assertFalse(host.texts().contains("Music Box"));

        host.click("Movies (1)");
        assertEquals(Page.SEARCH_MOVIES_LIST, host.pagesShown.get(0).getAction());
        // The movies list page opens with the same query it was searched with.
        assertEquals("in", host.pagesShown.get(0).getStringExtra("query"));

        PageHost movies = new PageHost(new MoviesSearchResultFragment(), query("road"));
        movies.waitForTexts("The Long Road", "Road to Almaty");
        // The movies-only search leaves out the series "Road Patrol", even though it matches
        // "road".
        assertFalse(movies.texts().contains("Road Patrol"));
    }

    @Test
    public void searchFindsTheEventsOnAirListsThemAndOpensOne() {
        // data/schedule.json: Music Box airs Hits Non-Stop all day (Kino Club in the morning too).
        PageHost host = new PageHost(new SearchResultFragment(), query("non-stop"), Page.SEARCH_ONLINE_EVENTS_LIST);
        host.waitForTexts("Hits Non-Stop");
        // The on-air heading shows a count in brackets, so it is found by its prefix.
        host.click(host.texts().stream().filter(text -> text.startsWith("On air now (")).findFirst().orElseThrow());
        assertEquals(Page.SEARCH_ONLINE_EVENTS_LIST, host.pagesShown.get(0).getAction());

        PageHost events = new PageHost(new EventsSearchResultFragment(), query("non-stop"), Page.EVENT_DETAILS);
        events.waitForTexts("Hits Non-Stop");
        events.click("Hits Non-Stop");
        assertEquals(Page.EVENT_DETAILS, events.pagesShown.get(0).getAction());
        // An event id joins the channel (ch3 or ch4), an eight-digit date and an index digit with
        // underscores.
        assertTrue(events.pagesShown.get(0).getStringExtra("id").matches("ch[34]_\\d{8}_\\d"));
    }

    @Test
    public void tvGuideShowsTheChosenChannelsEventsOfTheChosenDay() {
        PageHost host = new PageHost(new TvGuidePageFragment(), item(new PageItem("guide", "tv-guide", "TV guide", Page.EPG, false)),
                Page.EVENT_DETAILS);
        host.waitForTexts("Qazaqstan", "Today", "Good Morning", "Evening News");

        host.click("Music Box");
        // Choosing Music Box replaces the first channel's events, so the wait is for its morning
        // show to leave.
        PageHost.waitUntil("Music Box's events show", () -> !host.texts().contains("Good Morning"));
        // On the chosen channel, "Hits Non-Stop" is listed once for the day.
        assertEquals(1, host.texts().stream().filter("Hits Non-Stop"::equals).count());

        // The date tab is labelled with tomorrow in the "EEE d MMM" pattern, formatted in the
        // default locale.
        host.click(DateTimeFormatter.ofPattern("EEE d MMM").format(LocalDate.now().plusDays(1)));
        host.click("Hits Non-Stop");
        assertEquals(Page.EVENT_DETAILS, host.pagesShown.get(0).getAction());
        // The id is "ch4_", then tomorrow's date as yyyyMMdd, then "_0" for its first event that
        // day.
        assertEquals("ch4_" + LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "_0",
                host.pagesShown.get(0).getStringExtra("id"));
    }

    @Test
    public void favouritesPagesListWhatWasAddedAndFollowRemovals() throws Exception {
        TokenAuthenticator.getInstance().handleAccessToken(ApiStandIn.signIn());
        try {
            // Each change is awaited before the list is read. Sport Arena shows without being
            // added here, so it comes from the user's existing favourites.
            ChannelsFavoritesManager.INSTANCE.addToFavorites("ch1").await();
            PageHost channels = new PageHost(new FavoriteChannelsFragment(), null);
            channels.waitForTexts("Qazaqstan", "Sport Arena");
            ChannelsFavoritesManager.INSTANCE.removeFromFavorites("ch2").await();
            // Both conditions are checked, so the wait does not pass while the list is still
            // empty.
            PageHost.waitUntil("Sport Arena leaves the list",
                    () -> channels.texts().contains("Qazaqstan") && !channels.texts().contains("Sport Arena"));

            MoviesFavoritesManager.INSTANCE.addToFavorites("m3").await();
            PageHost movies = new PageHost(new FavoriteMoviesFragment(), null);
            movies.waitForTexts("The Long Road", "Road to Almaty");
            // Golden Eagle is not among the user's favourite movies.
            assertFalse(movies.texts().contains("Golden Eagle"));
        } finally {
            TokenAuthenticator.getInstance().cleanAccessToken();
        }
    }

    @Test
    public void continueWatchingListsAndDeletesWatchedItems() throws Exception {
        TokenAuthenticator.getInstance().handleAccessToken(ApiStandIn.signIn());
        try {
            PageHost host = new PageHost(new ContinueWatchingPageFragment(), null);
            host.waitForTexts("Golden Eagle", "Steppe Wolves, episode 2", "Silent Winter");

            host.click("Delete", "Steppe Wolves, episode 2");
            // The wait is for the deleted item to leave the list; the next line checks that the
            // others remain.
            PageHost.waitUntil("the deleted item leaves the list", () -> !host.texts().contains("Steppe Wolves, episode 2"));
            host.waitForTexts("Golden Eagle", "Silent Winter");
        } finally {
            TokenAuthenticator.getInstance().cleanAccessToken();
        }
    }

    @Test
    public void competitionCalendarsShowTheDaysEvents() {
        // Both calendar fragments get the same cup arguments with no stage, and each must show the
        // same day.
        for (PageHost host : List.of(new PageHost(new CompetitionEventsCalendarFragment(), id("cup", null)),
                new PageHost(new CompetitionMatchesCalendarFragment(), id("cup", null)))) {
            host.waitForTexts("Today", "KZ Cup Studio", "KZ Cup: Astana - Kairat");
            // Today's match is listed twice, and the cup's other programme "Sport Review" does not
            // appear.
            assertEquals(2, host.texts().stream().filter("KZ Cup: Astana - Kairat"::equals).count());
            assertFalse(host.texts().contains("Sport Review"));
            // Both fragments are read through IPageFragment for their title.
            assertEquals("KZ Cup", ((com.talnemex.fragment.IPageFragment) host.page).getTitle());
        }
    }

    @Test
    public void competitionTablesShowTheirStandings() {
        PageHost groups = new PageHost(new GroupTablesScreenFragment(), id("cup", "groups"));
        // Stage "groups" shows both group tables, and stage "league" below shows the single table.
        groups.waitForTexts("Group A", "Astana", "3 played, 7 points", "Group B", "Ordabasy");
        PageHost league = new PageHost(new SingleTableStageScreenFragment(), id("cup", "league"));
        league.waitForTexts("League", "Tobol", "6 played, 15 points");
        // The single table screen titles itself "League table".
        assertEquals("League table", ((SingleTableStageScreenFragment) league.page).getTitle());
    }

    @Test
    public void noInternetPageTriesTheMainPageAgain() {
        PageHost host = new PageHost(new NoInternetFragment(), null, Page.LOAD_AND_SHOW_MAIN);
        host.click("Try again");
        // "Try again" asks for the main page to be loaded and shown.
        assertEquals(Page.LOAD_AND_SHOW_MAIN, host.pagesShown.get(0).getAction());
    }

    private static Bundle item(java.io.Serializable item) {
        Bundle args = new Bundle();
        // Fragments that take an item read it as a Serializable under "item".
        args.putSerializable("item", item);
        return args;
    }

    private static Bundle query(String query) {
        Bundle args = new Bundle();
        args.putString("query", query);
        return args;
    }

    private static Bundle id(String id, String stageId) {
        Bundle args = new Bundle();
        args.putString("id", id);
        // A null stage id is still put under "stage_id", as the calendar fragments receive.
        args.putString("stage_id", stageId);
        return args;
    }
}
