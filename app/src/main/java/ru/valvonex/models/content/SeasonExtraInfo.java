/*
 * Holds per-season data read from JSON: download flags, release info, episode range, title, paid
 * types, product options, and fake and purchase markers. The paid checks build on each other.
 * hasPaid is true when any SVOD, EST or TVOD type is listed, hasFree is its negation, and isFree
 * also accepts a purchase found in the product options. The download rules combine these checks
 * with the three download flags and, for one rule, a subscription state the caller passes in.
 */
package ru.valvonex.models.content;

import androidx.annotation.Nullable;

import ru.valvonex.models.BaseValue;
import ru.valvonex.models.billing.OwnershipType;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.billing.ProductQuality;
import ru.valvonex.models.billing.PurchaseOption;
import ru.valvonex.processor.Value;

public final class SeasonExtraInfo extends BaseValue {

    private static final String ALLOW_DOWNLOAD = "allow_download";
    private static final String ER_ALLOW_DOWNLOAD = "er_allow_download";
    private static final String VR_ALLOW_DOWNLOAD = "vr_allow_download";
    private static final String IVI_RELEASE_INFO = "ivi_release_info";
    private static final String MAX_EPISODE = "max_episode";
    private static final String MIN_EPISODE = "min_episode";
    private static final String SEASON_ID = "season_id";
    private static final String TITLE = "title";
    private static final String FAKE = "fake";
    private static final String PURCHASED = "purchased";
    private static final String USED_TO_BE_PAID = "used_to_be_paid";
    private static final String PURCHASABLE = "purchasable";


    @Value(jsonKey = ALLOW_DOWNLOAD)
    public boolean allow_download;
    @Value(jsonKey = ER_ALLOW_DOWNLOAD)
    public boolean er_allow_download;
    @Value(jsonKey = VR_ALLOW_DOWNLOAD)
    public boolean vr_allow_download;
    @Value(jsonKey = IVI_RELEASE_INFO)
    public ReleaseInfo ivi_release_info;
    /**
     * -1 marks an absent value, as it does for min_episode and season_id.
     */
    @Value(jsonKey= MAX_EPISODE)
    public int max_episode = -1;
    @Value(jsonKey = MIN_EPISODE)
    public int min_episode = -1;
    @Value(jsonKey= SEASON_ID)
    public int season_id = -1;
    @Value(jsonKey = TITLE)
    public String title;

    /**
     * Read as enum values, and tested by hasEst, hasTvod and hasSvod.
     */
    @Value(fieldIsEnum = true)
    public ContentPaidType[] contentPaidTypes;
    @Value
    public ProductOptions productOptions;
    @Value(jsonKey = FAKE)
    public boolean fake;
    @Value(jsonKey = PURCHASED)
    public boolean purchased;
    @Value(jsonKey = USED_TO_BE_PAID)
    public boolean used_to_be_paid;
    @Value(jsonKey = PURCHASABLE)
    public boolean purchasable;

    public boolean isAvailable() {
        // Available when not fake, when purchased, or when release info has at least one date
        // string, so a fake season with a known release interval still counts.
        return !fake || purchased || (ivi_release_info != null && ivi_release_info.isPresent());
    }

    public boolean isAvailableFake() {
        return fake && used_to_be_paid;
    }

    public boolean hasBlockbuster() {
        return false;
    }

    public int getId() {
        return season_id;
    }

    /**
     * Gives the same result as hasFree, which is true whenever no paid type is listed.
     */
    public boolean hasAvod() {
        return hasFree();
    }

    public boolean hasEst() {
        return ContentPaidType.hasEst(contentPaidTypes);
    }

    public boolean hasTvod() {
        return ContentPaidType.hasTvod(contentPaidTypes);
    }

    public boolean hasSvod() {
        return ContentPaidType.hasSvod(contentPaidTypes);
    }

    public boolean hasFree() {
        return !hasPaid();
    }

    public boolean hasPaid() {
        return hasSvod() || hasEst() || hasTvod();
    }

    public boolean hasMultiplePaidTypes() {
        return (productOptions != null && productOptions.hasMultiplePaidTypes());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SeasonExtraInfo)) return false;
        final SeasonExtraInfo seasonExtraInfo = (SeasonExtraInfo) obj;
        // Compares only the season id and the fake flag, so title, product options and the other
        // fields do not affect equality.
        return (seasonExtraInfo.getId() == season_id && seasonExtraInfo.fake == fake);
    }

    /**
     * Scans the purchase options for a match on both quality and ownership type, and null options
     * or a null list give false.
     */
    public boolean hasPurchaseOption(ProductQuality quality, OwnershipType ownershipType) {
        if (productOptions != null && productOptions.purchase_options != null) {
            for (PurchaseOption purchaseOption : productOptions.purchase_options) {
                if (purchaseOption.getQuality() == quality && purchaseOption.ownership_type == ownershipType) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public PurchaseOption findPurchaseOption(ProductQuality quality, OwnershipType ownershipType) {
        if (productOptions != null && productOptions.purchase_options != null) {
            for (PurchaseOption purchaseOption : productOptions.purchase_options) {
                if (purchaseOption.getQuality() == quality && purchaseOption.ownership_type == ownershipType) {
                    return purchaseOption;
                }
            }
        }
        return null;
    }


    public boolean isFree() {
        return hasFree() || isPurchased();
    }

    public boolean isPurchased() {
        return productOptions != null && productOptions.isPurchased();
    }

    public boolean isEnableDownload() {
        // Requires either a season that is not fake, or a fake one that used to be paid and is
        // purchased, plus allow_download and at least one of the vr and er flags. For example,
        // fake, used_to_be_paid, purchased, allow_download and er_allow_download together give
        // true.
        return (!fake || (isAvailableFake() && isPurchased())) && allow_download && (vr_allow_download || er_allow_download);
    }

    /**
     * True when only the er flag permits download and the EST type is listed, and the three rules
     * below split on this case.
     */
    public boolean isOnlyForESTEnableDownload() {
        return !vr_allow_download && er_allow_download && hasEst();
    }

    public boolean isTvodDownloadRuleAllow() {
        // Outside the EST-only case, this needs the vr flag, the TVOD type and a TVOD purchase in
        // the product options.
        return !isOnlyForESTEnableDownload() && vr_allow_download && hasTvod() && productOptions != null && productOptions.hasTvodPurchase();
    }

    public boolean isEstDownloadRuleAllow() {
        // In the EST-only case, download is allowed only with an EST purchase in the product
        // options.
        return isOnlyForESTEnableDownload() && productOptions != null && productOptions.hasEstPurchase();
    }

    public boolean isAvodSvodDownloadRuleAllow(boolean isSubscribed) {
        // Outside the EST-only case, this needs the vr flag, a subscribed caller, and either a
        // free or purchased season or the SVOD type.
        return !isOnlyForESTEnableDownload() && vr_allow_download && (isFree() || hasSvod()) && isSubscribed;
    }
}
