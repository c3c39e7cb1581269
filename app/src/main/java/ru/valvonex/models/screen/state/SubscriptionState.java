/*
 * Describes the subscription screen and derives from it which actions to show. Chained with* calls
 * on one instance record whether a subscription is active or inactive, renewable or overdue, its
 * payment and renewal methods, and the bound card. The need*, is* and has* methods then combine
 * these flags. A null cardState means no card, and every predicate that reads cardState.expiring
 * or expired checks hasCard() first.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.models.billing.PsIcons;
import ru.valvonex.models.billing.PsMethod;
import ru.valvonex.models.user.Balance;
import ru.valvonex.processor.Value;

public class SubscriptionState extends ScreenState {

    @Value public String title;
    @Value public String status;
    @Value public String extensionMessage;
    @Value public boolean isRenewAvailable;
    @Value public boolean isOverdue;
    @Value public boolean cardEnabled;
    @Value public boolean hasActiveSubscription;
    @Value public boolean hasInactiveSubscription;
    @Value public boolean isLoading;
    @Value(fieldIsEnum = true) public PsMethod psMethod;
    @Value(fieldIsEnum = true) public PsMethod renewalPsMethod;
    @Value public CardState cardState;
    @Value public PsIcons psIcons;
    @Value public Balance balance;
    @Value public String caption;

    public SubscriptionState() {
    }

    public SubscriptionState(String title) {
        this.isLoading = false;
        this.title = title;
    }

    /**
     * Clears isLoading but leaves hasInactiveSubscription untouched, so calling both subscription
     * methods on one instance sets both flags.
     */
    public SubscriptionState withActiveSubscription(boolean isRenewAvailable, String status) {
        this.isLoading = false;
        this.hasActiveSubscription = true;
        this.isRenewAvailable = isRenewAvailable;
        this.status = status;
        return this;
    }

    public SubscriptionState withInactiveSubscription(String status) {
        this.isLoading = false;
        this.hasInactiveSubscription = true;
        this.status = status;
        return this;
    }

    /**
     * Only loading() sets isLoading, and the subscription calls clear it, so whichever call comes
     * last decides the value.
     */
    public SubscriptionState loading() {
        this.isLoading = true;
        return this;
    }

    public SubscriptionState withCaption(String caption) {
        this.caption = caption;
        return this;
    }

    public SubscriptionState withPsMethod(PsMethod psMethod) {
        this.psMethod = psMethod;
        return this;
    }

    public SubscriptionState withRenewalPsMethod(PsMethod renewalPsMethod) {
        this.renewalPsMethod = renewalPsMethod;
        return this;
    }

    public SubscriptionState withCardState(CardState cardState) {
        this.cardState = cardState;
        return this;
    }

    public SubscriptionState withExtensionMessage(String extension) {
        this.extensionMessage = extension;
        return this;
    }

    public SubscriptionState withOverdue(boolean isOverdue) {
        this.isOverdue = isOverdue;
        return this;
    }

    public SubscriptionState withPsIcons(PsIcons psIcons) {
        this.psIcons = psIcons;
        return this;
    }

    public boolean needShowManage() {
        return hasActiveSubscription || hasInactiveSubscription;
    }

    public boolean needShowChangePeriod() {
        return hasActiveSubscription || isOverdue;
    }

    public boolean isGooglePlay() {
        return PsMethod.ANDROID == psMethod;
    }

    public boolean needShowChangeCard() {
        // hasCard() must stay before cardState.expiring so that a missing card yields false
        // instead of dereferencing null.
        return cardEnabled && hasCard() && hasActiveSubscription && !cardState.expiring;
    }

    public boolean hasCard() {
        return null != cardState;
    }

    /**
     * The change is urgent when an inactive subscription is overdue, or when an active one has an
     * expiring card; both cases also need cardEnabled and a card.
     */
    public boolean needShowChangeCardUrgent() {
        return cardEnabled && hasCard() && ((hasInactiveSubscription && isOverdue) || (hasActiveSubscription && cardState.expiring));
    }

    /**
     * A non-renewable subscription counts as expiring even without a card; with a card, an
     * expiring card is enough.
     */
    public boolean isExpiring() {
        return !isRenewAvailable || (hasCard() && cardState.expiring);
    }

    public boolean needShowBindCard() {
        return cardEnabled && null == cardState && psMethodForBindCard();
    }

    /**
     * A null method counts as eligible, so a state with no recorded payment method still offers
     * card binding when cards are enabled and none is bound.
     */
    private boolean psMethodForBindCard() {
        return psMethod == null || PsMethod.CARD == psMethod
                || PsMethod.IVI == psMethod
                || PsMethod.SMS == psMethod
                || PsMethod.CERTIFICATE == psMethod;
    }

    public boolean needShowNotExtendSubscription() {
        // With an active renewable subscription and any card, the first and third terms together
        // give true whatever expiring says. Without a card, the result depends on the renewable
        // payment methods. An inactive overdue subscription with a card also qualifies.
        return  (hasActiveSubscription && hasCard() && isRenewAvailable && !cardState.expiring)
                || (hasActiveSubscription && psMethodForRenewableSubscriptions() && isRenewAvailable)
                || (hasActiveSubscription && hasCard() && cardState.expiring && isRenewAvailable)
                || (hasActiveSubscription && hasCard() && cardState.expired && isRenewAvailable)
                || (hasInactiveSubscription && hasCard() && isOverdue);
    }

    public boolean needShowNotExtendSubscriptionByGP() {
        return hasActiveSubscription && isGooglePlay() && isRenewAvailable;
    }

    public boolean needShowRenewAutorenew() {
        // Needs an active subscription that is not renewable, plus either a card that is not
        // expiring or a method accepted by psMethodForRenewableSubscriptions.
        return (hasActiveSubscription && hasCard() && !cardState.expiring && !isRenewAvailable) ||
                (hasActiveSubscription && psMethodForRenewableSubscriptions() && !isRenewAvailable);
    }

    public boolean needShowSubscriptionItems() {
        // Returns false only for an active subscription with no card and no inactive flag; with
        // neither subscription flag set it returns true.
        return (hasActiveSubscription && hasCard()) || hasInactiveSubscription || !(hasActiveSubscription || hasInactiveSubscription);
    }

    private boolean psMethodForRenewableSubscriptions() {
         return PsMethod.IVI == psMethod
                || PsMethod.APPLE_PAY == psMethod
                || psMethodCertificateWithValidCard()
                || psMethodCertificateWithoutCard();
    }

    private boolean psMethodCertificateWithValidCard() {
        return PsMethod.CERTIFICATE == psMethod && PsMethod.CARD == renewalPsMethod && hasCard() && !cardState.expiring;
    }

    private boolean psMethodCertificateWithoutCard() {
        // Needs a certificate payment with a known renewal method other than CARD; a null renewal
        // method fails the check.
        return (PsMethod.CERTIFICATE == psMethod)
                && (null != renewalPsMethod && renewalPsMethod != PsMethod.CARD);
    }

    public boolean needShowPaymentMethodImage() {
        return !hasCard();
    }

    /**
     * The four isRenewalPsMethodIn* groups share no value, and a null renewalPsMethod matches none
     * of them.
     */
    public boolean isRenewalPsMethodInCardGroup() {
        return PsMethod.CARD == renewalPsMethod || PsMethod.QIWI == renewalPsMethod ||
                PsMethod.YANDEX == renewalPsMethod || PsMethod.APPLE_PAY == renewalPsMethod;
    }

    public boolean isRenewalPsMethodInPersonalAccGroup() {
        return PsMethod.IVI == renewalPsMethod;
    }

    public boolean isRenewalPsMethodInStoreGroup() {
        return PsMethod.IOS == renewalPsMethod || PsMethod.ANDROID == renewalPsMethod ||
                PsMethod.WINDOWS == renewalPsMethod || PsMethod.EXTERNAL == renewalPsMethod;
    }

    public boolean isRenewalPsMethodInNoRenewGroup() {
        return PsMethod.CERTIFICATE == renewalPsMethod || PsMethod.SMS == renewalPsMethod ||
                PsMethod.UNKNOWN == renewalPsMethod;
    }
}
