/*
 * Adds payment and pricing props to content events, with constructors for a single IviPurchase, a
 * single IPurchaseItem, or a list of purchase items with or without a params map. The item-based
 * constructors pass each item through addMonetization, which picks the price key from the item's
 * paid type and quality, and the list constructors also record whether any item is a preorder.
 */
package ru.valvonex.models.groot.payment;

import java.util.Map;

import ru.valvonex.models.billing.IPurchaseItem;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.ObjectType;
import ru.valvonex.models.billing.ProductQuality;
import ru.valvonex.models.billing.PsMethod;
import ru.valvonex.models.content.GrootContentContext;
import ru.valvonex.models.groot.BaseContentGrootData;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

public abstract class BasePaymentGrootData extends BaseContentGrootData {

    protected BasePaymentGrootData(final String eventName, final Map<String, Object> params, final GrootContentContext grootContentContext, IviPurchase iviPurchase) {
        super(eventName, grootContentContext, params);
        Assert.assertNotNull(iviPurchase);
        Assert.assertNotNull(params);
        Assert.assertTrue(params.containsKey("from"));
        putPropsParam("object_type", iviPurchase.object_type.getToken());
        putPropsParam("payment_method", iviPurchase.getPaymentMethod());
        putPropsParam("currency", iviPurchase.getCurrency());
        ProductQuality quality = iviPurchase.getQuality();
        final String readablePrice = iviPurchase.getReadablePrice();
        // The IviPurchase path never looks at a paid type: HD and SD write EST price keys, and any
        // other quality adds no price.
        switch (quality) {
            case HD:
                putPropsParam("price_est_hd", readablePrice);
                break;
            case SD:
                putPropsParam("price_est_sd", readablePrice);
                break;
        }
    }

    protected BasePaymentGrootData(final String eventName, final Map<String, Object> params, final GrootContentContext grootContentContext, final IPurchaseItem iPurchaseItem) {
        super(eventName, grootContentContext, params);
        Assert.assertNotNull(iPurchaseItem);
        if (iPurchaseItem != null) {
            // Takes object_type from getToken, while the list constructors write the lower-cased
            // enum name instead.
            putPropsParam("object_type", iPurchaseItem.getObjectType().getToken());

            addMonetization(iPurchaseItem);

            // Written as 1 when the item has active card payment options and as 0 otherwise.
            putPropsParam("hascard", iPurchaseItem.hasActivePaymentOptions(PsMethod.CARD) ? 1 : 0);
        }
    }

    protected BasePaymentGrootData(final String eventName, final int subSiteId, final int catalogType, final GrootContentContext grootContentContext, IPurchaseItem... purchaseitems) {
        // GrootCardContentData reaches this constructor with no items, so its events carry no
        // payment props; the isEmpty check skips the whole block.
        super(eventName, subSiteId, catalogType, grootContentContext);
        if (!ArrayUtils.isEmpty(purchaseitems)) {
            // The first item alone decides object_type; later items of another type do not change
            // it.
            putPropsParam("object_type", purchaseitems[0].getObjectType().toString().toLowerCase());
            boolean isPreorder = false;
            for (IPurchaseItem item : purchaseitems) {
                if (item.isPreorder()) {
                    isPreorder = true;
                }
                // Each item goes through addMonetization, so a mix of HD and SD, or EST and TVOD,
                // items writes a price key for each combination present.
                addMonetization(item);
            }
            if (isPreorder) {
                putPropsParam("is_preorder", 1);
            }
        }
    }

    protected BasePaymentGrootData(final String eventName, final Map<String, Object> params, final GrootContentContext grootContentContext, IPurchaseItem... purchaseItems) {
        super(eventName, grootContentContext, params);

        Assert.assertNotNull(purchaseItems);
        Assert.assertNotNull(params);
        Assert.assertTrue(params.containsKey("from"));
        boolean isPreorder = false;
        boolean hasCard = false;

        // Null entries are skipped instead of failing, and a null first item or object type only
        // leaves out object_type.
        if (!ArrayUtils.isEmpty(purchaseItems)) {
            final IPurchaseItem firstItem = purchaseItems[0];
            if (firstItem != null) {
                final ObjectType objectType = firstItem.getObjectType();
                if (objectType != null) {
                    putPropsParam("object_type", objectType.toString().toLowerCase());
                }
            }
            for (IPurchaseItem item : purchaseItems) {
                if (item != null) {
                    if (item.isPreorder()) {
                        isPreorder = true;
                    }
                    if (item.hasActivePaymentOptions(PsMethod.CARD)) {
                        hasCard = true;
                    }
                    addMonetization(item);
                }
            }
        }
        if (isPreorder) {
            putPropsParam("is_preorder", 1);
        }
        // Written in every case, as 0 when no non-null item has card options, for example when the
        // array is empty or every entry is null.
        putPropsParam("hascard", hasCard ? 1 : 0);
    }

    /**
     * Example: a TVOD item of HD quality with price p writes currency and price_tvod_hd = p, while
     * an SVOD trial item writes price_svod and is_trybuy = 1.
     */
    private void addMonetization(IPurchaseItem iPurchaseItem) {
        final ProductQuality quality = iPurchaseItem.getQuality();
        final String readablePrice = iPurchaseItem.getReadablePrice();
        putPropsParam("currency", iPurchaseItem.getCurrency());
        // For EST and TVOD a quality other than HD or SD writes only the currency; any other paid
        // type falls to the assertion in default.
        switch (iPurchaseItem.getPaidType()) {
            case EST:
                if (quality == ProductQuality.HD) {
                    putPropsParam("price_est_hd", readablePrice);
                } else if (quality == ProductQuality.SD) {
                    putPropsParam("price_est_sd", readablePrice);
                }
                break;
            case TVOD:
                if (quality == ProductQuality.HD) {
                    putPropsParam("price_tvod_hd", readablePrice);
                } else if (quality == ProductQuality.SD) {
                    putPropsParam("price_tvod_sd", readablePrice);
                }
                break;
            case SVOD:
                putPropsParam("price_svod", readablePrice);
                if (iPurchaseItem.isTrial()) {
                    putPropsParam("is_trybuy", 1);
                }
                break;
            default:
                Assert.assertTrue(false);
                break;
        }
    }
}
