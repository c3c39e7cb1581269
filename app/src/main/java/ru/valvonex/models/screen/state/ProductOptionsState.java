/*
 * Holds the purchasable subscription options shown on a product screen. Each SubscriptionOption
 * pairs a PurchaseOption with its fixed display strings. Discount details are attached afterwards
 * through withDiscount, which also raises hasDiscount.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.models.billing.PurchaseOption;
import ru.valvonex.processor.Value;

public class ProductOptionsState extends ScreenState {

    public static class SubscriptionOption {

        public final PurchaseOption purchaseOption;
        public final String title;
        public final String subtitle;
        public final String price;
        public final String bonus;
        public String strikeOut;
        public String discount;
        public int discountPercent;
        public boolean hasDiscount;

        public SubscriptionOption(PurchaseOption option, String title, String subtitle, String price, String bonus) {
            this.purchaseOption = option;
            this.title = title;
            this.subtitle = subtitle;
            this.price = price;
            this.bonus = bonus;
        }

        /**
         * Sets hasDiscount together with the three discount values, so readers can test the flag
         * before using them; no method in this class clears it again.
         */
        public void withDiscount(String strikeOut, String discount, int discountPercent) {
            hasDiscount = true;
            this.strikeOut = strikeOut;
            this.discount = discount;
            this.discountPercent = discountPercent;
        }
    }

    @Value
    public SubscriptionOption[] subscriptionOptions;

    /**
     * Returns false both when the array was never set and when it has zero entries.
     */
    public boolean isNotEmpty() {
        return subscriptionOptions != null && subscriptionOptions.length > 0;
    }
}
