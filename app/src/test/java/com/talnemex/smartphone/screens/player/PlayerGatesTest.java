/*
 * Drives a PlayerScreen through what must happen before a content plays: the sign-in overlay, the
 * sign-in asked for when adding a favourite, the adult question, and the parental PIN dialog. Each
 * test opens the player on one content, then waits for the overlay, dialog or player state it
 * expects. It clicks the overlay or dialog buttons as a user would. The adult answer is cleared
 * before each test and the access token after it, because both are held outside the activity.
 */
package com.talnemex.smartphone.screens.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.talnemex.v3.activity.SignInScreenTest.signInAs;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talnemex.api.TokenAuthenticator;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.ScreenHost;
import com.talnemex.smartphone.R;
import com.talnemex.v3.activity.SignInDefaultActivity;
import com.talnemex.v3.items.ContentIdentity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;


/** What stands before a content plays (data/movies.json: m3 is for adults, m9 for signed-in users; the user has a PIN). */
@RunWith(RobolectricTestRunner.class)
public class PlayerGatesTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    /**
     * Assigned by each test; it stays null if the constructor throws, which is why tearDown checks
     * it.
     */
    private PlayerScreen screen;

    @Before
    public void forgetTheAdultAnswer() throws Exception {
        // The adult answer lives in static ProfileCache fields that outlive the activity, so an
        // answer from an earlier test would otherwise skip or decide the question here.
        PlayerScreen.forgetAdultAnswer();
    }

    @After
    public void tearDown() {
        // The screen is closed before the token is dropped, so the next test starts with no
        // activity left and signed out.
        if (screen != null) screen.close();
        TokenAuthenticator.getInstance().cleanAccessToken();
    }

    /**
     * Scopes the lookup to playerContainer, so the id resolves to the first match under the player
     * rather than anywhere in the main screen.
     */
    private View view(int id) {
        return screen.activity.findViewById(R.id.playerContainer).findViewById(id);
    }

    /**
     * Runs the tasks already due on the main looper between checks, without moving its clock, and
     * fails by assertion once 10 s of wall-clock time have passed.
     */
    private void awaitOverlay(Supplier<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.get()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(System.currentTimeMillis() < deadline);
            // The short sleep gives other threads time to post their results to the looper before
            // the next check.
            PlayerScreen.sleep(10);
        }
    }

    private boolean shows(int id, String text) {
        View view = view(id);
        // isShown also requires every ancestor to be visible; the text must match exactly, and the
        // cast assumes id names a TextView.
        return view.getVisibility() == View.VISIBLE && view.isShown() && text.equals(((TextView) view).getText().toString());
    }

    @Test
    public void signInGateShowsItsOverlayAndAPaidMoviePlaysOnceTheSubscribedUserSignsInOnTheSignInScreen() throws Exception {
        // data/products.json: the user's Sport subscription gives m9; the page loads again as the user.
        screen = new PlayerScreen(ContentIdentity.Companion.movie("m9"));
        // No token is set in this test, so m9 is opened signed out and must show the sign-in
        // message with the sign-in button.
        awaitOverlay(() -> shows(R.id.message, screen.activity.getString(R.string.authorize_to_watch))
                && shows(R.id.positiveButton, screen.activity.getString(R.string.sign_in_action)));

        view(R.id.positiveButton).performClick();
        ScreenHost screens = new ScreenHost();
        // The sign-in screen is expected to be the next activity started after the click.
        Activity signIn = screens.startNext();
        assertTrue(signIn instanceof SignInDefaultActivity);
        signInAs(signIn, "user@example.com", "secret");

        // The sign-in activity finishing marks the end of the sign-in; only after it is the player
        // expected to reach playback.
        awaitOverlay(signIn::isFinishing);
        screen.awaitPlayback(PlayerScreen::playing);
        screens.finish();
    }

    @Test
    public void aFavouriteAddedWithoutAUserAsksForSignInAndThePlayerThenShowsTheUsersFavourites() throws Exception {
        // data/users.json: m1 is among the user's favourite movies.
        screen = new PlayerScreen(ContentIdentity.Companion.movie("m1"));
        // Playback must have started before the options are opened.
        screen.awaitPlayback(PlayerScreen::playing);
        screen.player.showOptions();
        // The main screen, with no pages loaded yet, also asked for its main page; sign-in is the screen to follow.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.choose(screen.activity.getString(R.string.favorites_add));
        ScreenHost screens = new ScreenHost();
        Activity signIn = screens.startNext();
        signInAs(signIn, "user@example.com", "secret");

        awaitOverlay(signIn::isFinishing);
        String remove = screen.activity.getString(R.string.favorites_remove);
        // The options are reopened on every poll so each check sees a freshly shown list; the loop
        // ends once it offers favorites_remove.
        awaitOverlay(() -> {
            screen.player.showOptions();
            return screen.options().stream().anyMatch(option -> option.getTitle().equals(remove));
        });
        screens.finish();
    }

    @Test
    public void adultGateBlocksWhenTheUserSaysNo() throws Exception {
        screen = new PlayerScreen(ContentIdentity.Companion.movie("m3"));
        // The question text is formatted with the age 18.
        awaitOverlay(() -> shows(R.id.message, screen.activity.getString(R.string.adult_limitation_video_question, 18)));
        assertEquals(screen.activity.getString(R.string.no), ((TextView) view(R.id.negativeButton)).getText().toString());

        view(R.id.negativeButton).performClick();
        // After a no, the question is replaced by the limitation message, and the play button
        // stays hidden.
        awaitOverlay(() -> shows(R.id.message, screen.activity.getString(R.string.adult_limitation_video_message, 18)));
        assertEquals(View.GONE, view(R.id.playButton).getVisibility());
    }

    @Test
    public void adultContentPlaysAfterTheAnswerAndTheParentalPin() throws Exception {
        // Signed in before opening, so the PIN dialog checks against this user.
        TokenAuthenticator.getInstance().handleAccessToken(ApiStandIn.signIn());
        screen = new PlayerScreen(ContentIdentity.Companion.movie("m3"));
        awaitOverlay(() -> shows(R.id.positiveButton, screen.activity.getString(R.string.yes)));

        view(R.id.positiveButton).performClick();
        awaitOverlay(() -> view(R.id.playButton).isShown());
        view(R.id.playButton).performClick();

        // 0000 must be rejected with the wrong_pin message before 1234 is entered and accepted.
        enterPin("0000");
        awaitOverlay(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && screen.activity.getString(R.string.wrong_pin).equals(message(ShadowDialog.getLatestDialog())));
        enterPin("1234");
        screen.awaitPlayback(PlayerScreen::playing);
    }

    private void enterPin(String pin) {
        // Waits for the latest dialog to be showing; the cast then assumes it is an AlertDialog
        // with a pinInput field.
        awaitOverlay(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pinInput)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Null when the dialog has no android.R.id.message view, so the wrong_pin check keeps
        // polling instead of throwing.
        return message == null ? null : message.getText().toString();
    }
}
