/*
 * Calls the catalogue's interactors directly and blocks on their Rx results. It checks pages,
 * blocks, channels with their on-air events, paged movies and series, search, competitions, and a
 * list that reloads after the server fails. All data comes from the ApiStandIn server, and ids()
 * maps any list of WithId items to their ids for comparison. The reload test stops and restarts
 * that server partway through. Its two subscriptions share one
 * ObserveListStateWithReloadInteractor, so the second one sees what the first loaded.
 */
package com.talnemex.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnemex.app.Page;
import com.talnemex.difflist.WithId;
import com.talnemex.host.ApiStandIn;
import com.talnemex.incremental.list.ItemsChunk;
import com.talnemex.incremental.list.ItemsListState;
import com.talnemex.mvp.interactors.NoParams;
import com.talnemex.v3.entities.ItemsUpdater;
import com.talnemex.v3.interactors.channels.GetChannelsInteractor;
import com.talnemex.v3.interactors.competition.GetCompetitionByIdInteractor;
import com.talnemex.v3.interactors.competition.GetCompetitionEventsCalendarInteractor;
import com.talnemex.v3.interactors.list.ObserveListStateWithReloadInteractor;
import com.talnemex.v3.interactors.movies.GetMoviesInteractor;
import com.talnemex.v3.interactors.pages.GetMainPageInteractor;
import com.talnemex.v3.interactors.pages.GetPageBlockByIdInteractor;
import com.talnemex.v3.interactors.pages.GetPageBlocksInteractor;
import com.talnemex.v3.interactors.pages.GetPageBySlugOrIdInteractor;
import com.talnemex.v3.interactors.search.SearchInteractor;
import com.talnemex.v3.interactors.series.GetSeriesInteractor;
import com.talnemex.v3.items.CollectionWithItems;
import com.talnemex.v3.items.CompetitionEventsCalendarItem;
import com.talnemex.v3.items.CompetitionItem;
import com.talnemex.v3.items.CompetitionStageItem;
import com.talnemex.v3.items.ContentFilters;
import com.talnemex.v3.items.GroupsTablesSegmentItem;
import com.talnemex.v3.items.OnAirChannelItem;
import com.talnemex.v3.items.PageBlockType;
import com.talnemex.v3.items.PageItem;
import com.talnemex.v3.items.ProgramEventItem;
import com.talnemex.v3.items.SearchResultSegmentItem;
import com.talnemex.v3.items.ShortMoviePosterItem;
import com.talnemex.v3.items.ShortSeriesItem;
import com.talnemex.v3.items.TournamentTableItem;
import com.talnemex.v3.items.params.PaginationParams;
import com.talnemex.v3.items.params.PaginationWithFiltersParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import rx.observers.TestSubscriber;

/** The catalogue's jobs, through its interactors, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Serves the catalogue data. The reload test also stops this server and starts it again.
     */
    @Rule
    public final ApiStandIn standIn = new ApiStandIn();

    @Test
    public void mainPageBlocksListTheirItems() {
        // Each interactor returns a Single here, and toBlocking().value() waits for it on the test
        // thread.
        PageItem main = new GetMainPageInteractor().interact(new NoParams()).toBlocking().value();
        assertEquals(Page.BLOCKS_PAGE, main.getAction());

        List<CollectionWithItems> blocks = new GetPageBlocksInteractor().interact(main.getId()).toBlocking().value();
        // The blocks come back in the order the main page lists them, by id.
        assertEquals(List.of("popular_channels", "new_movies", "top_series", "favorite_channels", "continue_watching",
                "cup_calendar", "cup_tables"), blocks.stream().map(CollectionWithItems::getId).collect(Collectors.toList()));
        // The first three blocks follow their ids in that order: channels, new movies and top
        // series.
        assertEquals(List.of("ch1", "ch2", "ch3"), ids(blocks.get(0).getItems()));
        assertEquals(List.of("m3", "m1"), ids(blocks.get(1).getItems()));
        assertEquals(List.of("s1", "s3"), ids(blocks.get(2).getItems()));
        // Signed out: no favourites to list.
        assertTrue(blocks.get(3).getItems().isEmpty());
    }

    @Test
    public void pageIsFoundBySlugOrId() {
        GetPageBySlugOrIdInteractor pages = new GetPageBySlugOrIdInteractor();
        // A page is found by its slug. For example "guide" resolves to the EPG page.
        assertEquals(Page.MOVIES, pages.getPage("movies").toBlocking().value().getAction());
        assertEquals(Page.EPG, pages.getPage("guide").toBlocking().value().getAction());
        // An unknown slug yields a null value rather than an error.
        assertNull(pages.getPage("nowhere").toBlocking().value());
    }

    @Test
    public void blockIsFoundById() {
        GetPageBlockByIdInteractor blocks = new GetPageBlockByIdInteractor();
        // A tournament tables block carries its competition and stage ids, here "cup" and
        // "groups".
        assertEquals(new PageBlockType.TournamentTables("cup", "groups"), blocks.getPageBlock("cup_tables").toBlocking().value().getType());
        assertEquals(PageBlockType.ContinueWatching.INSTANCE, blocks.getPageBlock("continue_watching").toBlocking().value().getType());
        assertNull(blocks.getPageBlock("nowhere").toBlocking().value());
    }

    @Test
    public void channelsListWithTheirCurrentEvent() {
        ItemsChunk<PaginationParams, OnAirChannelItem> chunk = new GetChannelsInteractor().interact(new PaginationParams()).toBlocking().value();
        // A null next-chunk parameter means every channel came back in this one chunk.
        assertNull(chunk.getNextChunkParams());

        // The time is taken before the update, and each channel's event must then span it: start ≤
        // now < end.
        long now = System.currentTimeMillis();
        // ItemsUpdater fills in each channel's current event; only its first emission is checked.
        List<OnAirChannelItem> channels = new ItemsUpdater(true, null).updateItems(chunk.getItems()).toBlocking().first();
        assertEquals(List.of("ch1", "ch2", "ch3", "ch4"), ids(channels));
        for (OnAirChannelItem channel : channels) {
            assertTrue(channel.getNextEvent().getStartTime().getTime() <= now && now < channel.getNextEvent().getEndTime().getTime());
        }
        // The fourth channel is ch4, whose event at any hour is "Hits Non-Stop".
        assertEquals("Hits Non-Stop", channels.get(3).getNextEvent().getName());
    }

    @Test
    public void moviesAndSeriesList() {
        // Filtering on the "drama" genre leaves movies m1 and m4.
        PaginationWithFiltersParams drama = new PaginationWithFiltersParams(new PaginationParams(), new ContentFilters(Set.of("drama")));
        ItemsChunk<PaginationWithFiltersParams, ShortMoviePosterItem> movies = new GetMoviesInteractor().interact(drama).toBlocking().value();
        assertEquals(List.of("m1", "m4"), ids(movies.getItems()));

        // PaginationParams(0, 2) asks for two items, so the three series split into pages of two
        // and one.
        ItemsChunk<PaginationParams, ShortSeriesItem> series = new GetSeriesInteractor().interact(new PaginationParams(0, 2)).toBlocking().value();
        assertEquals(List.of("s1", "s2"), ids(series.getItems()));
        series = new GetSeriesInteractor().interact(series.getNextChunkParams()).toBlocking().value();
        assertEquals(List.of("s3"), ids(series.getItems()));
        // After the last page, the next-chunk parameter is null.
        assertNull(series.getNextChunkParams());
    }

    @Test
    public void searchFindsMatchingChannelsMoviesAndSeries() {
        // "ROAD" matches regardless of case. Only segments with hits are returned, which is why no
        // channels segment appears.
        List<SearchResultSegmentItem> road = new SearchInteractor().interact("ROAD").toBlocking().value();
        assertEquals(List.of("movies", "series"), road.stream().map(SearchResultSegmentItem::getId).collect(Collectors.toList()));
        assertEquals(List.of("m1", "m3"), ids(road.get(0).getItems()));
        assertEquals(List.of("s2"), ids(road.get(1).getItems()));

        List<SearchResultSegmentItem> sport = new SearchInteractor().interact("sport").toBlocking().value();
        // For "sport" the first segment is the channels segment, holding ch2.
        assertEquals(List.of("ch2"), ids(sport.get(0).getItems()));
        // A query with no hits returns an empty list, not empty segments.
        assertTrue(new SearchInteractor().interact("nothing like it").toBlocking().value().isEmpty());
    }

    @Test
    public void competitionCalendarAndTables() {
        CompetitionItem cup = new GetCompetitionByIdInteractor().interact("cup").toBlocking().value();
        // The cup's first stage is its group stage and its second a single table; the casts fail
        // if that order changes.
        CompetitionStageItem.GroupStage groups = (CompetitionStageItem.GroupStage) cup.getStages().get(0);
        List<Object> tables = new GroupsTablesSegmentItem(cup.getId(), groups).getItems();
        assertEquals(List.of("A", "B"), tables.stream().map(table -> ((TournamentTableItem) table).getId()).collect(Collectors.toList()));
        // Tobol heads the single table's first row.
        assertEquals("Tobol", ((CompetitionStageItem.SingleTableStage) cup.getStages().get(1)).getTable().getRows().get(0).getTeam());

        // A day either side of today: the cup airs twice a day on its channel.
        CompetitionEventsCalendarItem calendar = new GetCompetitionEventsCalendarInteractor(
                new GetCompetitionEventsCalendarInteractor.DaysLimit(1, 1)).interact(cup.getInfo()).toBlocking().value();
        // The calendar lists the one channel the cup airs on.
        assertEquals(List.of("ch2"), ids(calendar.getInfo().getChannels()));
        assertTrue(calendar.getEvents().size() >= 8);
        for (ProgramEventItem event : calendar.getEvents()) {
            // Every event in the calendar belongs to the cup.
            assertEquals("cup", event.getCompetitionId());
        }
    }

    @Test
    public void listReloadsItsShownItemsAfterAnError() throws Exception {
        ObserveListStateWithReloadInteractor<PaginationParams, ShortSeriesItem> list =
                new ObserveListStateWithReloadInteractor<>(new GetSeriesInteractor(), new PaginationParams(0, 1));
        TestSubscriber<ItemsListState<ShortSeriesItem>> first = new TestSubscriber<>();
        list.interact(new NoParams()).subscribe(first);
        awaitLoaded(first, 0, 1);
        list.handleScrollNearToEnd();
        // One scroll loads a second chunk, so two items show.
        awaitLoaded(first, 0, 2);

        standIn.server.stop();
        // With the server stopped, the next load fails and ends the first subscription with
        // exactly one error.
        list.handleScrollNearToEnd();
        first.awaitTerminalEvent();
        assertEquals(1, first.getOnErrorEvents().size());

        // Shown again, the list loads its first chunks anew until it holds the two items it showed.
        standIn.start();
        TestSubscriber<ItemsListState<ShortSeriesItem>> again = new TestSubscriber<>();
        list.interact(new NoParams()).subscribe(again);
        // States already emitted on subscribing are counted, so the waits below only look at later
        // ones.
        int shown = again.getOnNextEvents().size();
        // reloadChunks returns true here, after the earlier failure.
        assertTrue(list.reloadChunks());
        // Starting one state past those counted, the list must again hold s1 and s2, loaded anew.
        assertEquals(List.of("s1", "s2"), awaitLoaded(again, shown + 1, 2));
        shown = again.getOnNextEvents().size();
        list.handleScrollNearToEnd();
        // One more scroll after the reload adds s3.
        assertEquals(List.of("s1", "s2", "s3"), awaitLoaded(again, shown, 3));
        // Unsubscribing stops the list sending states once the test is done.
        again.unsubscribe();
    }

    /** The ids of the first list state from the [from]th on that shows [count] items, loaded. */
    private static List<String> awaitLoaded(TestSubscriber<ItemsListState<ShortSeriesItem>> subscriber, int from, int count)
            throws InterruptedException {
        // Polls up to 200 times, 25 ms apart, which is about 5 seconds before giving up.
        for (int i = 0; i < 200; i++) {
            // A copy: the subscriber adds states from another thread.
            List<ItemsListState<ShortSeriesItem>> states = new java.util.ArrayList<>(subscriber.getOnNextEvents());
            // Math.min keeps the start within range when fewer states than from have arrived yet.
            for (ItemsListState<ShortSeriesItem> state : states.subList(Math.min(from, states.size()), states.size())) {
                // A state counts only when it has finished loading and holds exactly count items.
                if (!state.isLoading() && state.getItems().size() == count) return ids(state.getItems());
            }
            Thread.sleep(25);
        }
        // The failure message lists every state received, to show how far the list got.
        throw new AssertionError("no list of " + count + " items in " + subscriber.getOnNextEvents());
    }

    static List<String> ids(List<?> items) {
        // Throws ClassCastException for any item that is not a WithId.
        return items.stream().map(item -> ((WithId) item).getId()).collect(Collectors.toList());
    }
}
