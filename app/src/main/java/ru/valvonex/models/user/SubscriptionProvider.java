/*
 * Declares read-only queries over the user's subscription. It answers with its product options,
 * one purchase option and all purchases, plus the active purchase and whether one exists.
 */
package ru.valvonex.models.user;

import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.billing.PsMethod;
import ru.valvonex.models.billing.PurchaseOption;

/** The current user's subscription: its options, purchases and the active one. */
public interface SubscriptionProvider {
    ProductOptions getSubscriptionOptions();

    /**
     * The caller supplies the payment methods to check against the subscription's options.
     */
    boolean hasSubscriptionPaymentOptions(PsMethod[] paymentMethods);

    PurchaseOption getSubscriptionPurchaseOption();

    IviPurchase[] getSubscriptionPurchases();

    IviPurchase getActiveSubscription();

    boolean hasActiveSubscription();
}
