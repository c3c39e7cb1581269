/*
 * Describes one way to buy an item: what is bought, under which paid model and quality, at what
 * price, and which payment methods can pay for it. The price is stored as text; the float getters
 * parse it and fall back to 0. Per-method lookups search payment_options and skip null entries.
 * Two factories build fixed options priced "299" RUB for test screens.
 */
package ru.valvonex.models.billing;

import ru.valvonex.models.BaseValue;
import ru.valvonex.models.content.ContentPaidType;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

public class PurchaseOption extends BaseValue implements IPurchaseItem {
    @Value
    public ObjectType object_type;
    @Value
    public OwnershipType ownership_type;
    @Value
    public ContentPaidType paid_type;
    @Value
    public ProductQuality quality;
    /**
     * Kept as text; getPriceValue reads "299" as 299.0, while both null and "abc" become 0.
     */
    @Value
    public String price;
    @Value
    public String currency;
    @Value
    public boolean trial;
    @Value
    public boolean preorder;
    @Value
    public boolean isChangeCard;
    @Value
    public PaymentOption[] payment_options;

    /** A content option for test screens. */
    public static PurchaseOption createTestOption(boolean trial) {
        final PurchaseOption option = new PurchaseOption();
        option.object_type = ObjectType.CONTENT;
        option.paid_type = ContentPaidType.EST;
        option.quality = ProductQuality.HD;
        option.price = "299";
        option.currency = "RUB";
        option.trial = trial;
        return option;
    }

    /** A subscription option for test screens. */
    public static PurchaseOption createTestSubscriptionOption(boolean trial) {
        // Starts from the content option, then switches it to a subscription with SVOD. The price
        // stays "299" and the currency stays RUB.
        final PurchaseOption option = createTestOption(trial);
        option.object_type = ObjectType.SUBSCRIPTION;
        option.paid_type = ContentPaidType.SVOD;
        return option;
    }

    public boolean isSubscription() {
        return object_type == ObjectType.SUBSCRIPTION;
    }

    /** The price as a number, 0 when there is none. */
    public float getPriceValue() {
        return parse(price);
    }

    /** The user's price with that payment method, else the option's price. */
    public float getPriceValueForPsMethod(PsMethod psMethod) {
        // Uses the user_price of an option whose method matches. For example, a CARD entry with
        // "249" gives 249 even when price is "299". If no option matches, or the matching option's
        // user_price is null, the option's own price is used instead.
        final PaymentOption option = ArrayUtils.find(payment_options, o -> o != null && o.ps_method == psMethod);
        return option != null && option.user_price != null ? parse(option.user_price) : getPriceValue();
    }

    /** True when a payment method other than the ignored ones can pay. */
    public boolean hasPaymentOptions(PsMethod[] ignoredPsMethods) {
        // An option counts when its method is not in ignoredPsMethods. For example, with CARD
        // ignored, options for CARD and SMS still give true because of SMS.
        return ArrayUtils.any(payment_options, o -> o != null && ArrayUtils.indexOfAccepted(ignoredPsMethods, m -> m == o.ps_method) < 0);
    }

    @Override
    public boolean hasActivePaymentOptions(PsMethod psMethod) {
        // Unlike hasPaymentOptions, this asks about one specific method, not about any method
        // outside an ignore list.
        return ArrayUtils.any(payment_options, o -> o != null && o.ps_method == psMethod);
    }

    @Override
    public ContentPaidType getPaidType() {
        return paid_type;
    }

    @Override
    public ObjectType getObjectType() {
        return object_type;
    }

    @Override
    public ProductQuality getQuality() {
        return quality;
    }

    @Override
    public String getReadablePrice() {
        return price;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public boolean isPreorder() {
        return preorder;
    }

    @Override
    public boolean isTrial() {
        return trial;
    }

    /**
     * Both null and unparsable text become 0, so a result of 0 may mean a zero price, no price, or
     * text that is not a number.
     */
    private static float parse(String value) {
        try {
            return value == null ? 0 : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
