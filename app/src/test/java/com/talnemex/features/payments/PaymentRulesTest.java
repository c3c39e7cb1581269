/*
 * Checks which payment methods PaymentMethodItem offers for a plan, and how PaymentStatus and
 * ProductStatus sum up a list of purchases. Each test begins with NewProcess.start. The first test
 * compares method titles before, during and after a PaymentFlowActivity's lifetime. The second
 * builds purchases at whole hours around a fixed time and checks the stage each list maps to.
 */
package com.talnemex.features.payments;

import static org.junit.Assert.assertEquals;

import com.talnemex.features.products.ProductStatus;
import com.talnemex.smartphone.screens.paymentFlow.PaymentFlowActivity;
import com.talnemex.v3.items.CardItem;
import com.talnemex.v3.items.PaymentPlan;
import com.talnemex.v3.items.PaymentStatus;
import com.talnemex.v3.items.Price;
import com.talnemex.v3.items.PurchaseItem;
import com.talnemex.v3.items.SubscriptionItem;
import com.talnemex.v3.items.payments.PaymentMethodItem;
import com.talnemex.v3.utils.InAppBillingLifecycleCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.jvm.JvmClassMappingKt;

/** The rules under the purchase screens: which ways to pay a plan offers, and where a payment stands. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
    /**
     * One hour in ms. The purchases below are placed at whole hours around now = 100 h.
     */
    private static final long HOUR = 3_600_000;

    @org.junit.Before
    public void newProcess() {
        com.talnemex.host.NewProcess.start();
    }

    private static List<String> titles(PaymentPlan plan, String cashUrl) {
        // Two saved cards, so the existing-card price yields one method per card, titled with its
        // last digits.
        List<CardItem> cards = List.of(new CardItem("c1", "1111"), new CardItem("c2", "2222"));
        return PaymentMethodItem.Companion.fromData(plan, cards, cashUrl).stream().map(PaymentMethodItem::getTitle).collect(Collectors.toList());
    }

    @Test
    public void paymentMethodsAreThoseThePlanAndTheUserAllow() {
        Map<String, Double> prices = new LinkedHashMap<>();
        // Every method gets the same price, including 'bitcoin', for which no method item appears
        // in any expected list.
        for (String method : List.of("cash", "new_card", "existing_card", "android_in_app", "operator", "bitcoin")) prices.put(method, 100.0);
        Price price = new Price(prices, "KZT", "month");
        PaymentPlan withSku = new PaymentPlan.SubscriptionPlan("p1", price, "sku1");
        PaymentPlan withoutSku = new PaymentPlan.SubscriptionPlan("p2", price, null);

        // No cash without its instructions, no app store while its billing is not connected, no unknown way.
        assertEquals(List.of("New card", "Card •••• 1111", "Card •••• 2222", "Mobile account"), titles(withSku, null));

        // A screen that sells through the app store (the module init names them) connects its billing while it lives.
        ActivityController<PaymentFlowActivity> flow = Robolectric.buildActivity(PaymentFlowActivity.class).setup();
        // With the flow screen alive and a cash URL given, Cash and App store join the list, in
        // the order Cash, New card, the cards, App store, Mobile account.
        assertEquals(List.of("Cash", "New card", "Card •••• 1111", "Card •••• 2222", "App store", "Mobile account"), titles(withSku, "http://cash"));
        // A plan with no SKU gets no app store option, even while the screen is alive.
        assertEquals(List.of("New card", "Card •••• 1111", "Card •••• 2222", "Mobile account"), titles(withoutSku, null));
        flow.pause().stop().destroy();
        // After the screen is destroyed the list returns to the first result.
        assertEquals(List.of("New card", "Card •••• 1111", "Card •••• 2222", "Mobile account"), titles(withSku, null));
    }

    private static PurchaseItem purchase(String plan, String product, String status, long createdAt, Long expiresAt) {
        // The id joins the plan with the creation time, so each purchase is distinct. A purchase
        // with no product gets 'm1' in the fourth argument, and only ERROR purchases carry the
        // message 'Declined'.
        return new PurchaseItem(plan + createdAt, plan, product, product == null ? "m1" : null, null, 100L, "KZT", status,
                status.equals(PurchaseItem.ERROR) ? "Declined" : null, createdAt, expiresAt);
    }

    @Test
    public void paymentStagesFollowTheUsersPurchases() {
        long now = 100 * HOUR;
        PurchaseItem endedRent = purchase("rent", null, PurchaseItem.PAID, now - 50 * HOUR, now - 2 * HOUR);
        PurchaseItem rent = purchase("rent", null, PurchaseItem.PAID, now - HOUR, now + 47 * HOUR);
        PurchaseItem pending = purchase("buy", null, PurchaseItem.PENDING, now - 10 * HOUR, null);
        PurchaseItem failed = purchase("buy", null, PurchaseItem.ERROR, now - 5 * HOUR, null);
        assertEquals(PaymentStatus.Idle.INSTANCE, PaymentStatus.Companion.of(List.of(), now));
        // An ended rent (expired at now − 2 h) counts as nothing, so the result stays Idle.
        assertEquals(PaymentStatus.Idle.INSTANCE, PaymentStatus.Companion.of(List.of(endedRent), now));
        assertEquals(new PaymentStatus.Pending("buy"), PaymentStatus.Companion.of(List.of(endedRent, pending), now));
        // With both a pending and a failed purchase, the result is the Error with its message.
        assertEquals(new PaymentStatus.Error("Declined"), PaymentStatus.Companion.of(List.of(pending, failed), now));
        // A rent still running (it expires at now + 47 h) outweighs the failed purchase.
        assertEquals(PaymentStatus.Purchased.INSTANCE, PaymentStatus.Companion.of(List.of(rent, failed), now));

        SubscriptionItem subscription = new SubscriptionItem("s1", "sport", "Sport", null);
        // The sport purchase made now comes ahead of the cinema purchase made an hour earlier.
        List<PurchaseItem> newestFirst = List.of(purchase("month", "sport", PurchaseItem.PENDING, now, null),
                purchase("month", "cinema", PurchaseItem.ERROR, now - HOUR, null));
        // An existing subscription to the product wins over its pending purchase. Without it, the
        // pending purchase shows its plan 'month'.
        assertEquals(new ProductStatus.Subscribed(subscription), ProductStatus.Companion.of("sport", List.of(subscription), newestFirst));
        assertEquals(new ProductStatus.PurchaseInProgress("month"), ProductStatus.Companion.of("sport", List.of(), newestFirst));
        // The cinema product has only a failed purchase, so it is open for subscription again and
        // carries the failure message. A product with no purchases carries none.
        assertEquals(new ProductStatus.AvailableForSubscription("Declined"), ProductStatus.Companion.of("cinema", List.of(subscription), newestFirst));
        assertEquals(new ProductStatus.AvailableForSubscription(null), ProductStatus.Companion.of("no-ads", List.of(), newestFirst));
    }
}
