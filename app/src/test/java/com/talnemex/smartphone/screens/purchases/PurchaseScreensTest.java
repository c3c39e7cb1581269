/*
 * Drives the purchase screens the way the app opens them. A RouterImpl on a bare FragmentActivity
 * launches the product, rent and purchase pages, and ScreenHost picks up each activity that
 * starts. Tests click through plans, payment methods, PIN dialogs and confirmation dialogs. The
 * ApiStandIn server records each request as a "METHOD path" string, which lets tests count
 * purchase posts and find the unsubscribe call. setUp signs in before the router is built, and
 * tearDown finishes the hosted screens before it clears the token.
 */
package com.talnemex.smartphone.screens.purchases;

import static com.talnemex.host.ScreenHost.click;
import static com.talnemex.host.ScreenHost.dialog;
import static com.talnemex.host.ScreenHost.texts;
import static com.talnemex.host.ScreenHost.waitForTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.talnemex.api.TokenAuthenticator;
import com.talnemex.app.Page;
import com.talnemex.host.ApiStandIn;
import com.talnemex.host.PageHost;
import com.talnemex.host.ScreenHost;
import com.talnemex.pagemanager.PageManager;
import com.talnemex.pagemanager.PagesLauncher;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.paymentFlow.PaymentFlowActivity;
import com.talnemex.smartphone.screens.productDetails.ProductDetailsActivity;
import com.talnemex.utils.TvLocalBroadcastManager;
import com.talnemex.v3.items.ContentIdentity;
import com.talnemex.v3.items.ContentToPurchase;
import com.talnemex.v3.items.PaymentPlan;
import com.talnemex.v3.navigation.Router;
import com.talnemex.v3.navigation.RouterImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The purchase screens as the app opens them, against the API stand-in's products and signed-in user. */
@RunWith(RobolectricTestRunner.class)

public class PurchaseScreensTest {
    /**
     * Provides the products, the signed-in user and the request log these tests read.
     */
    @Rule
    public final ApiStandIn standIn = new ApiStandIn();

    /**
     * Collects the activities the router and PageManager start, so tearDown can finish them all.
     */
    private final ScreenHost screens = new ScreenHost();
    /**
     * Rebuilt in every setUp, after sign-in.
     */
    private Router router;

    @Before
    public void setUp() throws Exception {
        com.talnemex.host.NewProcess.start();
        // Every test here runs as the user that ApiStandIn.signIn returns.
        TokenAuthenticator.getInstance().handleAccessToken(ApiStandIn.signIn());
        // The router only needs a set-up activity to start screens from; a plain FragmentActivity
        // serves.
        router = new RouterImpl(Robolectric.buildActivity(FragmentActivity.class).setup().get(), false);
    }

    @After
    public void tearDown() {
        // Screens are finished first, while the user is still signed in, and only then is the
        // token cleared.
        screens.finish();
        TokenAuthenticator.getInstance().cleanAccessToken();
    }

    /** Opens the product's page and chooses its monthly plan: the ways to pay for it show. */
    private Activity choosePlan(String product, String plan, String... methods) {
        // Starts the flow through the router, then takes the activity it launched. The method
        // waits for the plan label before clicking, because the plans load from the server. It
        // then waits until every payment method label given shows.
        router.showProductPurchaseFlow(product);
        Activity screen = screens.startNext();
        waitForTexts(screen, plan);
        click(screen, plan);
        waitForTexts(screen, methods);
        return screen;
    }

    /**
     * Types the PIN into the dialog's pinInput field and presses the positive button. It returns
     * only once that dialog has closed, whether the PIN was right or wrong.
     */
    private static void enterPin(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.pinInput)).setText(pin);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PageHost.waitUntil("the PIN is taken", () -> !dialog.isShowing());
    }

    private long purchaseRequests() {
        // Counts only the log entries that exactly equal "POST /api/user/purchases"; other methods
        // and paths are ignored.
        return standIn.server.requests().stream().filter("POST /api/user/purchases"::equals).count();
    }

    @Test
    public void productDetailsShowPlansAndPaymentMethods() {
        // The saved card is listed as a method beside "New card" and "Promo code".
        Activity screen = choosePlan("cinema", "2,490 KZT / month", "New card", "Card •••• 4242", "Promo code");
        List<String> texts = texts(screen);
        assertTrue(texts.contains("Cinema"));
        // Choosing Cinema is shown as replacing the user's current Sport subscription.
        assertTrue(texts.contains("Replaces your subscription: Sport"));
        // The app store's billing is not connected on this screen alone.
        assertFalse(texts.contains("App store"));
    }

    @Test
    public void choosingPlanAndMethodStartsPurchaseThatEndsUnpaid() {
        Activity screen = choosePlan("cinema", "2,490 KZT / month", "New card");
        click(screen, "New card");
        enterPin(dialog(), "1234");
        waitForTexts(screen, "Awaiting payment");
        // Two purchase posts are logged by the time payment is awaited. The wrong-PIN test sees
        // the same count after cancelling at the PIN.
        assertEquals(2, purchaseRequests());
        // The payment form opens as an ACTION_VIEW intent, so it is read from the application's
        // started activities rather than from the screen.
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form.getAction());
        // The form's address points at the payments page, with a payment id that begins with
        // "pay-".
        assertTrue(form.getDataString().contains("/pages/payment.html?payment=pay-"));

        PageManager.getInstance().showPage(Page.USER_PURCHASES, null);
        // The new purchase then lists on the user's purchases page.
        waitForTexts(screens.startNext(), "Cinema");
    }

    @Test
    public void pinProtectedPurchaseAsksForPin() {
        Activity screen = choosePlan("cinema", "2,490 KZT / month", "New card");
        click(screen, "New card");
        Dialog asked = dialog();
        // The PIN dialog's text is read from its window's decor view.
        assertTrue(PageHost.texts(asked.getWindow().getDecorView()).contains("Enter the PIN"));
        enterPin(asked, "0000");
        // A wrong PIN closes the first dialog and opens a new one; assertNotSame shows it is a
        // fresh dialog, not the same one shown again.
        Dialog askedAgain = dialog();
        assertNotSame(asked, askedAgain);
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        ((AlertDialog) askedAgain).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PageHost.waitUntil("the PIN input closes", () -> !askedAgain.isShowing());
        assertFalse(texts(screen).contains("Awaiting payment"));
        // Even though the purchase was abandoned, two purchase posts are logged, the same count as
        // a purchase that goes through.
        assertEquals(2, purchaseRequests());
    }

    @Test
    public void rentDetailsListRentPlans() {
        // Asks for the TVOD rent plans of movie m7 by its id, type and title.
        router.showRentsByContent(new ContentToPurchase("m7", ContentIdentity.Type.MOVIE, "Amber Sky"), PaymentPlan.RentPlan.Type.TVOD);
        Activity screen = screens.startNext();
        // The rent plan shows its price per 48-hour period.
        waitForTexts(screen, "Rent Amber Sky", "690 KZT / 48 hours");
        // The movie's buy plan is not a rent.
        assertFalse(texts(screen).contains("2,990 KZT"));
    }

    @Test
    public void purchasesPageListsUserPurchases() {
        PageManager.getInstance().showPage(Page.USER_PURCHASES, null);
        Activity screen = screens.startNext();
        waitForTexts(screen, "Blue Lake", "Amber Sky", "Sport");
        List<String> texts = texts(screen);
        // Blue Lake must be listed above Amber Sky; indexOf compares their positions in the
        // screen's texts.
        assertTrue(texts.indexOf("Blue Lake") < texts.indexOf("Amber Sky"));
        // A failed purchase shows its decline reason at the end of a text, so the match is by
        // suffix.
        assertTrue(texts.stream().anyMatch(text -> text.endsWith("The card was declined")));
    }

    @Test
    public void unsubscribeAsksAndSendsItsRequest() {
        // The user already holds Sport, so its page offers Unsubscribe instead of plans.
        router.showProductPurchaseFlow("sport");
        Activity screen = screens.startNext();
        waitForTexts(screen, "Unsubscribe");
        click(screen, "Unsubscribe");
        Dialog question = dialog();
        assertTrue(PageHost.texts(question.getWindow().getDecorView()).contains("End your subscription to Sport?"));
        ((AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming ends the screen. The wait is for isFinishing, and then the DELETE for
        // subscription sub1 must be in the log.
        PageHost.waitUntil("the screen closes", screen::isFinishing);
        assertTrue(standIn.server.requests().contains("DELETE /api/user/subscriptions/sub1"));
    }
}
