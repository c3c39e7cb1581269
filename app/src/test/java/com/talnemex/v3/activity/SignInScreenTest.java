/*
 * Drives the sign-in activity through ScreenHost, filling its fields and clicking the button with
 * signInAs. In the first test, a ContinueWatchingPageFragment hosted in PageHost asks for sign-in.
 * After valid credentials the screen closes and the page loads the user's titles. In the second
 * test, PageUtil opens the screen directly. An empty password and a wrong one each show their
 * message, and the screen stays open with no user authorized. Each test closes its screens with
 * finish().
 */
package com.talnemex.v3.activity;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.talnemex.api.TokenAuthenticator;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PageHost;
import com.talnemex.host.ScreenHost;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.continuewatching.ContinueWatchingPageFragment;
import com.talnemex.utils.PageUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in screen, where a page asks for it, and its refusals (data/users.json: user@example.com's password is "secret"). */
@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    @Test
    public void aPageThatAskedForSignInLoadsAsTheSignedInUser() {
        // The page is created before startNext, so the screen it asks for is the one startNext
        // picks up.
        PageHost history = new PageHost(new ContinueWatchingPageFragment(), null);
        ScreenHost screens = new ScreenHost();
        Activity signIn = screens.startNext();

        signInAs(signIn, "user@example.com", "secret");
        // isFinishing turns true only after the sign-in request succeeds, so this wait covers the
        // network round trip.
        PageHost.waitUntil("the screen closes", signIn::isFinishing);
        history.waitForTexts("Golden Eagle", "Silent Winter");
        // Clears the token so later tests start signed out. The second test asserts exactly that.
        TokenAuthenticator.getInstance().cleanAccessToken();
        screens.finish();
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsItsErrorAndTheScreenStays() {
        PageUtil.INSTANCE.showSignIn();
        ScreenHost screens = new ScreenHost();
        Activity signIn = screens.startNext();

        signInAs(signIn, "user@example.com", "");
        // An empty field is rejected with a string resource. The wrong password below is rejected
        // with text from the server's answer.
        ScreenHost.waitForTexts(signIn, signIn.getString(R.string.sign_in_fields_required));

        signInAs(signIn, "user@example.com", "wrong");
        ScreenHost.waitForTexts(signIn, "Wrong login or password");
        assertFalse(signIn.isFinishing());
        assertFalse(TokenAuthenticator.getInstance().isUserAuthorized());
        screens.finish();
    }

    /** Signs in as [login] with [password] on the sign-in screen, as the user does. */
    public static void signInAs(Activity signIn, String login, String password) {
        ((EditText) signIn.findViewById(R.id.login)).setText(login);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        // Clicking the real button runs the screen's own validation and request. Results arrive
        // asynchronously, so callers wait for text or for isFinishing.
        signIn.findViewById(R.id.signInButton).performClick();
    }
}
