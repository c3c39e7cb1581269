package com.talnemex.smartphone.screens.player;

import static com.talnemex.host.ScreenHost.waitForTexts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talnemex.api.ApiUser;
import com.talnemex.api.TokenAuthenticator;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.NewProcess;
import com.talnemex.host.PageHost;
import com.talnemex.host.PlayerHost;
import com.talnemex.host.ScreenHost;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.main.MainScreenActivity;
import com.talnemex.smartphone.screens.subscriptions.SubscriptionsActivity;
import com.talnemex.v3.dto.subscriptions.PurchaseRequestDto;
import com.talnemex.v3.items.ContentIdentity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A content that the signed-in user has no right to watch, as the stand-in decides it from its data
 * (data/products.json: Cinema and Premieres give m7, which has its own rent and buy plans; Cinema
 * gives the series s1; the user's only subscription is Sport).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPurchaseTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    private final ScreenHost screens = new ScreenHost();
    private PlayerHost<MainScreenActivity> player;

    @Before
    public void signIn() throws Exception {
        NewProcess.start();
        TokenAuthenticator.getInstance().handleAccessToken(ApiStandIn.signIn());
    }

    @After
    public void tearDown() {
        screens.finish();
        if (player != null) player.close();
        TokenAuthenticator.getInstance().cleanAccessToken();
    }

    private View overlay(int id) {
        return player.activity.findViewById(R.id.playerContainer).findViewById(id);
    }

    /** Waits until the player's overlay shows [message] and its button [button]. */
    private void awaitOverlay(String message, String button) {
        PageHost.waitUntil("the overlay shows " + message, () -> overlay(R.id.message).isShown()
                && message.equals(((TextView) overlay(R.id.message)).getText().toString())
                && button.equals(((TextView) overlay(R.id.positiveButton)).getText().toString()));
        // A new process has no pages loaded yet, so the main screen also asked for its main page
        // (LOAD_AND_SHOW_MAIN); the screen that the overlay's button opens is the one to follow.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void aContentToBuyShowsItsWaysToWatchAndTheirScreens() {
        player = PlayerHost.main(ContentIdentity.Companion.movie("m7"));
        String[] options = {"Subscribe for 990 KZT / month", "Buy for 2,990 KZT", "Rent for 690 KZT / 48 hours"};
        awaitOverlay("Subscribe to watch", "Subscribe");
        // The details panel shows the same options.
        waitForTexts(player.activity, options);
        overlay(R.id.positiveButton).performClick();

        View dialog = ScreenHost.dialog().getWindow().getDecorView();
        waitForTexts(dialog, options);
        PageHost.choose(dialog, "Subscribe for 990 KZT / month");
        AlertDialog pin = (AlertDialog) ScreenHost.dialog();
        ((EditText) pin.findViewById(R.id.pinInput)).setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Activity products = screens.startNext();
        waitForTexts(products, "Subscriptions with Amber Sky", "Cinema", "2,490 KZT / month", "Premieres", "990 KZT / month");
    }

    @Test
    public void aContentWhoseProductIsUnpaidLeadsToTheSubscriptions() {
        new ApiUser().purchase(new PurchaseRequestDto("cinema-month", "new_card", null, "1234")).toBlocking().value();
        player = PlayerHost.main(ContentIdentity.Companion.series("s1"));
        awaitOverlay("Your subscription is not paid", "Subscriptions");
        overlay(R.id.positiveButton).performClick();

        Activity subscriptions = screens.startNext();
        assertEquals(SubscriptionsActivity.class, subscriptions.getClass());
        waitForTexts(subscriptions, "Cinema", "Sport", "Subscribed");
    }
}
