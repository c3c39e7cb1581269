/*
 * Tests the signed-in user's data against the ApiStandIn user: favourite channels through
 * ChannelsFavoritesManager, movie votes through MoviesVotesManager, and the watch history through
 * the continue-watching interactors. Before each test, a token from ApiStandIn.signIn() goes to
 * the TokenAuthenticator singleton. After each test it is cleared, so no test inherits another's
 * session. Every check blocks on an observable's first value or waits on a completable, so each
 * change is done before it is read.
 */
package com.talnemex.v3;

import static com.talnemex.v3.CatalogueTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;

import com.talnemex.api.TokenAuthenticator;
import com.talnemex.host.ApiStandIn;
import com.talnemex.lib.R;
import com.talnemex.v3.entities.ChannelsFavoritesManager;
import com.talnemex.v3.entities.MoviesVotesManager;
import com.talnemex.v3.interactors.pages.GetPageBlocksInteractor;
import com.talnemex.v3.interactors.watched.DeleteContinueWatchingInteractor;
import com.talnemex.v3.interactors.watched.GetWatchHistoryWithHeadersInteractor;
import com.talnemex.v3.items.CollectionWithItems;
import com.talnemex.v3.items.ContinueWatchingHeader;
import com.talnemex.v3.items.WatchedItem;
import com.talnemex.v3.items.params.PaginationParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The signed-in user's favourites and continue watching, against the API stand-in's user. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    @Rule
    public final ApiStandIn standIn = new ApiStandIn();

    @Before
    public void signIn() throws Exception {
        // The host's clock, which framework code such as DateUtils reads, starts at a fixed time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The token must be in place before any call that needs an authorized user, which is every
        // call in this class.
        TokenAuthenticator.getInstance().handleAccessToken(ApiStandIn.signIn());
    }

    @After
    public void signOut() {
        TokenAuthenticator.getInstance().cleanAccessToken();
    }

    @Test
    public void favouriteChannelsAreAddedAndRemoved() {
        ChannelsFavoritesManager favorites = ChannelsFavoritesManager.INSTANCE;
        // Before any change, the user's favourites already hold only ch2.
        assertEquals(Set.of("ch2"), favorites.observeFavoriteIds().toBlocking().first());

        // await() blocks until the server call completes, so the next read sees the added channel.
        favorites.addToFavorites("ch1").await();
        assertEquals(Set.of("ch1", "ch2"), favorites.observeFavoriteIds().toBlocking().first());
        // The page block lists ch2 before ch1 even though ch1 sorts first, so the block is not
        // ordered by id.
        assertEquals(List.of("ch2", "ch1"), ids(favoriteChannelsBlock().getItems()));

        favorites.removeFromFavorites("ch2").await();
        assertEquals(Set.of("ch1"), favorites.observeFavoriteIds().toBlocking().first());
        assertEquals(List.of("ch1"), ids(favoriteChannelsBlock().getItems()));
    }

    @Test
    public void votingTheSameWayAgainTakesTheVoteBack() {
        MoviesVotesManager votes = MoviesVotesManager.INSTANCE;
        votes.toggleVoteUp("m2").await();
        // A vote reads true for up, false for down and null for none. Toggling down over an up
        // vote switches it to down. Toggling down again takes it back to null.
        assertEquals(true, votes.observeVoteById("m2").toBlocking().first());
        votes.toggleVoteDown("m2").await();
        assertEquals(false, votes.observeVoteById("m2").toBlocking().first());
        votes.toggleVoteDown("m2").await();
        assertNull(votes.observeVoteById("m2").toBlocking().first());
    }

    @Test
    public void continueWatchingListsAndDeletes() {
        assertEquals(List.of("w1", "w2", "w3"), watchedIds(history()));

        // Index 1 is w1, the first watched item, because index 0 holds the Today header.
        DeleteContinueWatchingInteractor.INSTANCE.interact((WatchedItem) history().get(1)).await();
        assertEquals(List.of("w2", "w3"), watchedIds(history()));
    }

    @Test
    public void watchHistoryIsGroupedUnderDayHeaders() {
        List<Object> history = history();

        String twoDaysAgo = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)));
        assertEquals(new ContinueWatchingHeader(RuntimeEnvironment.getApplication().getString(R.string.today)), history.get(0));
        // The list runs Today header, w1, w2, then the header for two days ago at index 3, then
        // w3, which makes five entries.
        assertEquals(new ContinueWatchingHeader(twoDaysAgo), history.get(3));
        assertEquals(5, history.size());
        // 1200 s of 5400.
        assertEquals(22, ((WatchedItem) history.get(1)).getProgress());
    }

    private static List<Object> history() {
        return new GetWatchHistoryWithHeadersInteractor().interact(new PaginationParams()).toBlocking().value().getItems();
    }

    private static List<String> watchedIds(List<Object> items) {
        // Day headers are dropped, so only watched items' ids are compared.
        return items.stream().filter(WatchedItem.class::isInstance).map(item -> ((WatchedItem) item).getId()).collect(Collectors.toList());
    }

    private static CollectionWithItems favoriteChannelsBlock() {
        // If the main page has no favorite_channels block, orElseThrow fails the test here.
        return new GetPageBlocksInteractor().interact("main").toBlocking().value().stream()
                .filter(block -> block.getId().equals("favorite_channels")).findFirst().orElseThrow();
    }
}
