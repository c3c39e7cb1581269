/*
 * Holds a product's billing data bound from JSON through the @Value keys: completed purchases,
 * pending purchases, purchase options on offer and price ranges. Static factories build instances,
 * and merge folds a second instance into the first. The query methods scan these arrays to answer
 * what is bought or offered, which option is cheapest and what discount applies. The cheapest and
 * dearest options per payment method are computed once and kept in a SparseArray keyed by the enum
 * ordinal. Most scans treat an empty array as absence and return null, false or 0.
 */
package ru.valvonex.models.billing;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.valvonex.models.BaseValue;
import ru.valvonex.models.content.ContentPaidType;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.StringUtils;

public final class ProductOptions extends BaseValue {
    private static final String PRICE_RANGES = "price_ranges";
    private static final String PURCHASES = "purchases";
    private static final String PENDING_PURCHASES = "pending_purchases";
    private static final String PURCHASE_OPTIONS = "purchase_options";

    @Value(jsonKey = PURCHASES)
    public IviPurchase[] purchases;

    @Value(jsonKey = PENDING_PURCHASES)
    public IviPurchase[] pending_purchases;

    @Value(jsonKey = PURCHASE_OPTIONS)
    public PurchaseOption[] purchase_options;

    @Value(jsonKey = PRICE_RANGES)
    public PriceRanges price_ranges;

    private final SparseArray<Pair<PurchaseOption, PurchaseOption>> mMinMaxOptionsForPsMethod = new SparseArray<>();

    /**
     * Returns the other argument when either one is null. Otherwise it unions each of the three
     * arrays into options1 through a HashSet and returns options1 itself, so the first argument is
     * mutated. Duplicates collapse according to the element types' equals and hashCode, and
     * element order afterwards follows HashSet iteration, not input order. price_ranges and the
     * memo of options1 are left unchanged.
     */
    public static ProductOptions merge(ProductOptions options1, ProductOptions options2) {
        if (options2 == null) {
            return options1;
        } else if (options1 == null) {
            return options2;
        }

        {
            // Each block uses its own set, so duplicates are removed only within one kind of
            // array.
            final Set<PurchaseOption> set = new HashSet<>();
            Collections.addAll(set, options1.purchase_options);
            Collections.addAll(set, options2.purchase_options);
            options1.purchase_options = ArrayUtils.toArray(set, PurchaseOption.class);
        }

        {
            final Collection<IviPurchase> set = new HashSet<>();
            Collections.addAll(set, options1.purchases);
            Collections.addAll(set, options2.purchases);
            options1.purchases = ArrayUtils.toArray(set, IviPurchase.class);
        }

        {
            final Collection<IviPurchase> set = new HashSet<>();
            Collections.addAll(set, options1.pending_purchases);
            Collections.addAll(set, options2.pending_purchases);
            options1.pending_purchases = ArrayUtils.toArray(set, IviPurchase.class);
        }

        return options1;
    }


    /**
     * Wraps one purchase. The option arrays and price_ranges stay unset.
     */
    public static ProductOptions createPurchase(IviPurchase purchase) {
        final ProductOptions opts = new ProductOptions();
        opts.purchases = new IviPurchase[]{purchase};
        return opts;
    }

    /**
     * The test factories build instances holding one purchase or one or two options and no price
     * ranges.
     */
    public static ProductOptions createTestSubscription() {
        return createPurchase(IviPurchase.createTestSubscription());
    }

    public static ProductOptions createTestSubscriptionOptions() {
        final ProductOptions opts = new ProductOptions();
        opts.purchase_options = new PurchaseOption[]{PurchaseOption.createTestSubscriptionOption(false)};
        return opts;
    }

    public static ProductOptions createTestOptions() {
        final ProductOptions opts = new ProductOptions();
        opts.purchase_options = new PurchaseOption[]{PurchaseOption.createTestOption(false)};
        return opts;
    }

    /**
     * Puts a subscription test option and a plain test option in the same array.
     */
    public static ProductOptions createTestMultiplePaidTypesOptions() {
        final ProductOptions opts = new ProductOptions();
        opts.purchase_options = new PurchaseOption[]{
            PurchaseOption.createTestSubscriptionOption(false),
            PurchaseOption.createTestOption(false),
        };
        return opts;
    }

    /**
     * Linear scan that returns the first option whose paid type matches by identity. It returns
     * null when nothing matches or the array is empty.
     */
    private IPurchaseItem optProductByType(ContentPaidType type) {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (IPurchaseItem item : purchase_options) {
                if (item.getPaidType() == type) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean isContainProduct(ContentPaidType type) {
        return optProductByType(type) != null;
    }

    /**
     * Counts options that are neither trial nor subscription. The result is true only when at
     * least two such options exist.
     */
    public boolean hasSeveralPricesExcludeTrialSvod() {
        int count = 0;
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (int i = 0; i < purchase_options.length; i++) {
                if (!purchase_options[i].isTrial() && !purchase_options[i].isSubscription()) {
                    count++;
                }
            }
        }
        return count > 1;
    }

    /**
     * Keeps the first option with the strictly lowest getPriceValue, so on equal prices the
     * earlier option wins. Returns null for an empty array.
     */
    public PurchaseOption getCheapestProduct() {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            PurchaseOption result = purchase_options[0];
            for (int i = 1; i < purchase_options.length; i++) {
                if (purchase_options[i].getPriceValue() < result.getPriceValue()) {
                    result = purchase_options[i];
                }
            }
            return result;
        }
        return null;
    }

    /**
     * The first option is taken as the seed as it is. Each later option replaces it only when it
     * is cheaper and is neither a trial nor a subscription.
     */
    public PurchaseOption getCheapestProductExcludeTrialSvod() {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            PurchaseOption result = purchase_options[0];
            for (int i = 1; i < purchase_options.length; i++) {
                if (purchase_options[i].getPriceValue() < result.getPriceValue()
                        && !purchase_options[i].isTrial()
                        && !purchase_options[i].isSubscription()) {
                    result = purchase_options[i];
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Starts from null and skips subscriptions entirely, so the result is null when every option
     * is a subscription. Trials are still allowed.
     */
    public PurchaseOption getCheapestProductExcludeSvod() {
        PurchaseOption result = null;
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption purchaseOption : purchase_options) {
                if (!purchaseOption.isSubscription()
                        && (result == null || purchaseOption.getPriceValue() < result.getPriceValue())) {
                    result = purchaseOption;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first trial option in array order, skipping null entries.
     */
    public PurchaseOption getTrialPurchaseOption() {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption purchaseOption : purchase_options) {
                if (purchaseOption != null && purchaseOption.isTrial()) {
                    return purchaseOption;
                }
            }
        }
        return null;
    }

    /**
     * True when the purchases array has a first element. A null first element counts as not
     * purchased.
     */
    public boolean isPurchased() {
        return getPurchase() != null;
    }

    /**
     * В ответе будет возвращена первая покупка.
     */
    public IviPurchase getPurchase() {
        return !ArrayUtils.isEmpty(purchases) ? purchases[0] : null;
    }

    /**
     * В ответе будет возвращена первая неистёкшая покупка.
     */
    public IviPurchase getNotExpiredPurchase() {
        // Skips null entries and returns the first purchase in array order whose isExpired is
        // false.
        if (!ArrayUtils.isEmpty(purchases)) {
            for (IviPurchase purchase : purchases) {
                if (purchase != null && !purchase.isExpired()) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * After the null and expiry checks, the payment method is matched by identity on
     * paymentInfo.ps_method.
     */
    @Nullable
    public IviPurchase getNotExpiredPurchaseByPsMethod(PsMethod method) {
        if (!ArrayUtils.isEmpty(purchases)) {
            for (IviPurchase purchase : purchases) {
                if (purchase != null && !purchase.isExpired() && purchase.paymentInfo.ps_method == method) {
                    return purchase;
                }
            }
        }
        return null;
    }

    public boolean haveNotExpiredPurchase() {
        return getNotExpiredPurchase() != null;
    }

    /**
     * Same scan, fixed to the CARD method.
     */
    public boolean haveNotExpiredPurchaseByCard() {
        return getNotExpiredPurchaseByPsMethod(PsMethod.CARD) != null;
    }


    /**
     * The ignored-method list is passed through unchanged, and the first option that answers true
     * ends the scan.
     */
    public boolean hasPaymentOptions(PsMethod[] ignoredPsMethods) {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption purchaseOption : purchase_options) {
                if (purchaseOption.hasPaymentOptions(ignoredPsMethods))
                    return true;
            }
        }
        return false;
    }

    /**
     * Defined as the inverse of isPurchased, so it only checks whether a first purchase exists,
     * not its finish time.
     */
    public boolean isExpired() {
        return !isPurchased();
    }

    /**
     * Returns true on the first purchase flagged as EST.
     */
    public boolean hasEstPurchase() {
        if (!ArrayUtils.isEmpty(purchases)) {
            for (IviPurchase purchase : purchases) {
                if (purchase.isEst()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasTvodPurchase() {
        return getTvodPurchase() != null;
    }

    /**
     * Checks EST and TVOD in a single pass instead of combining hasEstPurchase and
     * hasTvodPurchase.
     */
    public boolean hasEstOrTvodPurchase() {
        if (!ArrayUtils.isEmpty(purchases)) {
            for (IviPurchase purchase : purchases) {
                if (purchase.isEst() || purchase.isTvod()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public IviPurchase getTvodPurchase() {
        if (!ArrayUtils.isEmpty(purchases)) {
            for (IviPurchase purchase : purchases) {
                if (purchase.isTvod()) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * Доступна ли подписка.
     */
    public boolean isSubscription() {
        // Options take priority. If any option exists, the answer comes from the options alone and
        // purchases are not examined. An SVOD purchase counts only when there are no options.
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption option : purchase_options) {
                if (option.isSubscription()) {
                    return true;
                }
            }
            return false;
        } else if (!ArrayUtils.isEmpty(purchases)) {
            for (IviPurchase purchase : purchases) {
                if (purchase.isSvod()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * First element of the memoized pair for this payment method.
     */
    public PurchaseOption getLowestNonTrialPurchaseOption(PsMethod adyenPsMethod) {
        return getMinMaxOptionsForPsMethod(adyenPsMethod).first;
    }

    /**
     * Second element of the memoized pair, which is null when the lowest and highest are the same
     * option.
     */
    public PurchaseOption getHighestNonTrialPurchaseOption(PsMethod adyenPsMethod) {
        return getMinMaxOptionsForPsMethod(adyenPsMethod).second;
    }

    /**
     * Computes, once per payment method, the cheapest and dearest non-trial options by
     * getPriceValueForPsMethod. The pair is stored under the method's ordinal, so later calls
     * return the same Pair without rescanning.
     */
    @NonNull
    public Pair<PurchaseOption, PurchaseOption> getMinMaxOptionsForPsMethod(PsMethod adyenPsMethod) {
        Pair<PurchaseOption, PurchaseOption> result = mMinMaxOptionsForPsMethod.get(adyenPsMethod.ordinal());
        // A stored Pair is never null, so null here means this method has not been computed yet.
        if (result == null) {
            PurchaseOption lowest = null;
            PurchaseOption highest = null;
            if (!ArrayUtils.isEmpty(purchase_options)) {
                // Strict comparisons keep the earlier option on ties, for both the lowest and the
                // highest end.
                float lowestPrice = Float.MAX_VALUE;
                float highestPrice = Float.MIN_VALUE;
                for (PurchaseOption option : purchase_options) {
                    if (option.isTrial()) {
                        continue;
                    }
                    final float price = option.getPriceValueForPsMethod(adyenPsMethod);
                    if (price < lowestPrice) {
                        lowestPrice = price;
                        lowest = option;
                    }
                    if (price > highestPrice) {
                        highestPrice = price;
                        highest = option;
                    }
                }
            }
            // The second slot is null when one option is both lowest and highest. Example:
            // non-trial prices 100 and 300 give (the 100 option, the 300 option). A single
            // non-trial option at 100 gives (that option, null), and no non-trial options give
            // (null, null).
            result = new Pair<PurchaseOption, PurchaseOption>(lowest, lowest == highest ? null : highest);
            // The pair is stored even when both ends are null, so an empty result is also computed
            // only once.
            mMinMaxOptionsForPsMethod.put(adyenPsMethod.ordinal(), result);
        }
        return result;
    }

    @Nullable
    public PurchaseOption[] findPurchaseOptions(ContentPaidType... contentPaidTypes) {
        // Returns null rather than an empty array when there are no options or no filter types.
        // Otherwise the returned array may be empty.
        if (purchase_options == null || contentPaidTypes == null || ArrayUtils.isEmpty(contentPaidTypes)) {
            return null;
        }

        final List<PurchaseOption> list = new ArrayList<>(purchase_options.length);
        for (PurchaseOption pOption : purchase_options) {
            final ContentPaidType optionPaidType = pOption.getPaidType();
            // An option is added once per matching filter entry, so a type passed twice adds the
            // option twice.
            for (ContentPaidType filterType : contentPaidTypes) {
                if (optionPaidType == filterType) {
                    list.add(pOption);
                }
            }
        }
        return list.toArray(new PurchaseOption[list.size()]);
    }

    /**
     * Returns the first option matching both quality and ownership type by identity.
     */
    @Nullable
    public PurchaseOption findPurchaseOption(ProductQuality quality, OwnershipType ownershipType) {
        if (purchase_options != null) {
            for (PurchaseOption po : purchase_options) {
                if (po.getQuality() == quality && po.ownership_type == ownershipType) {
                    return po;
                }
            }
        }
        return null;
    }

    /**
     * Existing purchases take priority. If the purchases array has any element, options are not
     * examined and the result is false, whether or not the loop finds a match. Only when there are
     * no purchases are the options checked for both a content-or-season option and a subscription
     * option. Example: options [CONTENT, SUBSCRIPTION] with no purchases give true, and the same
     * options with any purchase give false.
     */
    public boolean hasMultiplePaidTypes() {
        boolean purchased = false;
        boolean subscription = false;
        boolean content = false;
        if (!ArrayUtils.isEmpty(purchases)) {
            // any purchase of content, season or subscription rules out a choice of paid types
            for (IviPurchase purchase : purchases) {
                if (purchase.object_type == ObjectType.CONTENT
                        || purchase.object_type == ObjectType.SEASON
                        || purchase.object_type == ObjectType.SUBSCRIPTION) {
                    purchased = true;
                    break;
                }
            }
        } else if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption option : purchase_options) {
                if (option.object_type == ObjectType.CONTENT
                        || option.object_type == ObjectType.SEASON) {
                    content = true;
                } else if (option.object_type == ObjectType.SUBSCRIPTION) {
                    subscription = true;
                }
            }
        }
        return !purchased && subscription && content;
    }

    /**
     * Compares through getObjectType(), while hasMultiplePaidTypes reads the object_type field
     * directly.
     */
    public boolean hasObjectType(ObjectType objectType) {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption option : purchase_options) {
                if (option.getObjectType() == objectType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first option with the isChangeCard flag set, or null.
     */
    public PurchaseOption getChangeCardPurchaseOption() {
        if (purchase_options != null) {
            for (PurchaseOption option : purchase_options) {
                if (option.isChangeCard) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * A positive discount_on_cheapest_price wins outright. Otherwise the minimum user price and
     * minimum base price strings are parsed, and the gap is taken relative to the larger value and
     * rounded to a whole percent. Example: user_price.min "80" and price.min "100" give
     * (100-80)/100 = 0.2, which returns 20.
     */
    public int calcDiscountPercentage() {
        if (price_ranges != null) {
            if (price_ranges.discount_on_cheapest_price > 0) {
                return price_ranges.discount_on_cheapest_price;
            }

            if (price_ranges.user_price != null && price_ranges.price != null) {
                try {
                    final float userPrice = Float.parseFloat(price_ranges.user_price.min);
                    final float price = Float.parseFloat(price_ranges.price.min);
                    final float min = Math.min(userPrice, price);
                    final float max = Math.max(userPrice, price);
                    // Yields 0 when the smaller price is zero or negative, or when both prices are
                    // equal.
                    if (min > 0 && min < max) {
                        final float discount = (max - min) / max;
                        final int percentage = Math.round(discount * 100);
                        // Example: 0.1 against 100 gives 0.999, which rounds to 100, so the method
                        // falls through to 0.
                        if (percentage < 100) {
                            return percentage;
                        }
                    }
                } catch (Exception ex) {
                    // Parse failures, including a null min string, are reported as non-fatal and
                    // the method returns 0.
                    Assert.nonFatal("failed to parse userprice" + ex);
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first non-blank discount_program_finish_time across all payment options of all
     * purchase options, in array order, as the raw string.
     */
    @Nullable
    public String findDiscountExpiresDateFromPaymentOption() {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption purchaseOption : purchase_options) {
                if (!ArrayUtils.isEmpty(purchaseOption.payment_options)) {
                    for (PaymentOption paymentOption : purchaseOption.payment_options) {
                        final String date = paymentOption.discount_program_finish_time;
                        if (!StringUtils.isBlank(date)) {
                            return date;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProductOptions)) {
            return false;
        }

        final ProductOptions options = (ProductOptions) o;

        // Equality compares only the three arrays, element by element. price_ranges and the memo
        // are ignored, so instances that differ only in price ranges are equal.
        return Arrays.equals(this.purchases, options.purchases) &&
                Arrays.equals(this.pending_purchases, options.pending_purchases) &&
                Arrays.equals(this.purchase_options, options.purchase_options);
    }

    @Override
    public int hashCode() {
        // Sums the same three array hashes that equals compares, which keeps hashCode consistent
        // with equals.
        return Arrays.hashCode(purchases) + Arrays.hashCode(pending_purchases) + Arrays.hashCode(purchase_options);
    }

    /**
     * Seeds the result with the first payment option of the first purchase option, whatever its
     * object type. It then scans the payment options of the non-subscription options for a
     * strictly lower parsed user_price.
     */
    public PaymentOption findMinimumUserPrice() {
        PaymentOption paymentOption = null;
        if (!ArrayUtils.isEmpty(purchase_options)) {
            final List<PurchaseOption> purchaseOptionList = filterPurchaseOptions();

            if (purchase_options[0].payment_options != null) {
                paymentOption = purchase_options[0].payment_options[0];
            }


            for (PurchaseOption purchaseOption : purchaseOptionList) {

                final PaymentOption[] paymentOptionsList = purchaseOption.payment_options;
                for (PaymentOption anPaymentOptionsList : paymentOptionsList) {
                    // user_price is parsed on every comparison, and a non-numeric value throws
                    // NumberFormatException out of this method.
                    if (Float.parseFloat(anPaymentOptionsList.user_price) < Float.parseFloat(paymentOption.user_price)) {
                        paymentOption = anPaymentOptionsList;
                    }
                }

            }
        }

        return paymentOption;
    }

    /**
     * Keeps every option whose object_type field is not SUBSCRIPTION, in array order. Returns an
     * empty list when there are no options.
     */
    private List<PurchaseOption> filterPurchaseOptions() {
        final List<PurchaseOption> result = new ArrayList<>();
        if (ArrayUtils.notEmpty(purchase_options)) {
            for (PurchaseOption purchaseOption : purchase_options) {
                if (purchaseOption.object_type != ObjectType.SUBSCRIPTION) {
                    result.add(purchaseOption);
                }
            }
        }
        return result;
    }

    /**
     * True on the first non-null option that has active payment options for CARD.
     */
    public boolean hasActiveSavedCards() {
        if (ArrayUtils.notEmpty(purchase_options)) {
            for (PurchaseOption purchaseOption : purchase_options) {
                if (purchaseOption != null && purchaseOption.hasActivePaymentOptions(PsMethod.CARD))
                    return true;
            }
        }
        return false;
    }

    /**
     * Получить дату окончания покупки, если покупка куплена
     * @return время окончания покупки, если покупка есть, иначе 0.
     */
    public long getPurchaseFinishTime() {
        // Uses only the first purchase, the same one getPurchase returns, rather than the first
        // unexpired one.
        IviPurchase purchase = getPurchase();
        return purchase != null ? purchase.finish_time : 0;
    }
}
