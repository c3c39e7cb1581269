/*
 * Models one purchase of content, a season, a collection or a subscription, with fields tied to
 * JSON keys through @Value. The custom read and write methods convert the six timestamps between
 * ISO-8601 strings and epoch milliseconds, and keep object_info as raw JSON text. The predicates
 * combine ownership_type, object_type, finish_time, renew_enabled and next_renewal_try_time with
 * LegacyTime.currentTimeMillis() to classify the purchase and its renewal state. The payment
 * accessors read through paymentInfo and return null when it is absent. Status and comment texts
 * are looked up in page_elements by element type.
 */
package ru.valvonex.models.billing;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.appcore.entity.LegacyTime;
import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.CustomSerializable;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.mapping.SerializableReader;
import ru.valvonex.mapping.SerializableWriter;
import ru.valvonex.models.BaseValue;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.billing.subscription.ElementType;
import ru.valvonex.models.billing.subscription.PageElement;
import ru.valvonex.models.billing.subscription.TextType;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.DateUtils;

public final class IviPurchase extends BaseValue implements CustomJsonable, CustomSerializable {
    private static final String RENEW_PERIOD_SECONDS = "renew_period_seconds";
    private static final String RENEWAL_PRICE = "renewal_price";
    private static final String RENEWAL_INITIAL_PERIOD = "renewal_initial_period";
    private static final String RENEW_ENABLED = "renew_enabled";
    private static final String OWNERSHIP_TYPE = "ownership_type";
    private static final String OBJECT_TYPE = "object_type";
    private static final String OPTIONS = "options";
    private static final String STATUS = "status";
    private static final String QUALITY_CUSTOM_PARAM = "quality";
    private static final String ID = "id";
    private static final String TRIAL_ID = "trial_id";
    private static final String OBJECT_ID = "object_id";
    private static final String USER_ID = "user_id";

    private static final String EXPIRED = "expired";

    private static final String OBJECT_TITLE = "object_title";
    private static final String IS_TRIAL_ACTIVE = "is_trial_active";
    private static final String IS_OVERDUE = "is_overdue";
    private static final String OBJECT_INFO = "object_info";
    private static final String PAYMENT_INFO = "payment_info";
    private static final String FINISH_TIME = "finish_time";
    private static final String PURCHASE_TIME = "purchase_time";
    private static final String UPDATE_TIME = "update_time";
    private static final String FIRST_WATCH_TIME = "first_watch_time";
    private static final String START_TIME = "start_time";
    private static final String IS_PREORDER = "is_preorder";
    private static final String NEXT_RENEWAL_TRY_TIME = "next_renewal_try_time";

    private static final String OBJECT_INFO_COMPILATION = "compilation";
    private static final String RENEWAL_STATUS_CHANGE = "renewal_status_change";

    private static final String PAGE_ELEMENTS = "page_elements";

    @Value(jsonKey = USER_ID)
    public int user_id;

    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = OBJECT_ID)
    public int object_id;

    @Value(fieldIsEnum = true, jsonKey = OBJECT_TYPE)
    public ObjectType object_type;

    @Value(fieldIsEnum = true, jsonKey = STATUS)
    public BillingObjectStatus status;

    @Value(fieldIsEnum = true, jsonKey = OWNERSHIP_TYPE)
    public OwnershipType ownership_type;

    @Value(jsonKey = IS_PREORDER)
    public boolean is_preorder;

    @Value(jsonKey = OBJECT_TITLE)
    public String object_title;

    @Value(jsonKey = IS_TRIAL_ACTIVE)
    public boolean is_trial_active;

    @Value(jsonKey = IS_OVERDUE)
    public boolean is_overdue;

    @Value(jsonKey = PAYMENT_INFO)
    public PaymentInfo paymentInfo;

    @Value(jsonKey = RENEW_ENABLED)
    public boolean renew_enabled;

    @Value(jsonKey = RENEW_PERIOD_SECONDS)
    public int renew_period_seconds;

    @Value(jsonKey = RENEWAL_PRICE)
    public float renewal_price;

    @Value(jsonKey = RENEWAL_INITIAL_PERIOD)
    public int renewal_initial_period;

    @Value(jsonKey = EXPIRED)
    public boolean expired;

    @Value(jsonKey = PAGE_ELEMENTS)
    public PageElement[] page_elements;

    /**
     * Holds the object_info JSON as text; the read and write methods below fill and emit it by
     * hand.
     */
    @Value(jsonKey = OBJECT_INFO, skipReadWrite = true)
    public String object_info;

    /**
     * This and the next five timestamps are epoch milliseconds, filled by read(JsonableReader)
     * from ISO-8601 strings; a value of 0 means not set, and write leaves it out.
     */
    @Value(serverField = true)
    public long finish_time;

    @Value(serverField = true)
    public long purchase_time;

    @Value(serverField = true)
    public long update_time;

    @Value(serverField = true)
    public long first_watch_time;

    @Value(serverField = true)
    public long start_time;

    @Value(serverField = true)
    public long next_renewal_try_time;

    @Value(jsonKey = OPTIONS)
    public CustomParams options;

    /**
     * Precondition: status must be non-null, because it is dereferenced directly.
     */
    public boolean isSuccessful() {
        return status.isSuccessful();
    }

    @Override
    public void read(SerializableReader sr) throws IOException {
        // object_info is the only value this class puts through the SerializableReader/Writer path
        // itself.
        object_info = sr.readString(OBJECT_INFO);
    }

    @Override
    public void write(SerializableWriter sw) {
        sw.writeString(OBJECT_INFO, object_info);
    }

    @Override
    public void read(JsonableReader jr) throws IOException {
        // Each timestamp is read as a string and parsed to milliseconds, so the time fields never
        // come straight from the annotated mapping.
        finish_time = JacksonJsoner.tryParseIso8601Timestamp(jr.readString(FINISH_TIME));
        purchase_time = JacksonJsoner.tryParseIso8601Timestamp(jr.readString(PURCHASE_TIME));
        update_time = JacksonJsoner.tryParseIso8601Timestamp(jr.readString(UPDATE_TIME));
        first_watch_time = JacksonJsoner.tryParseIso8601Timestamp(jr.readString(FIRST_WATCH_TIME));
        start_time = JacksonJsoner.tryParseIso8601Timestamp(jr.readString(START_TIME));
        next_renewal_try_time = JacksonJsoner.tryParseIso8601Timestamp(jr.readString(NEXT_RENEWAL_TRY_TIME));
        // Keeps the raw node's JSON text whatever its shape; if the key is absent, object_info
        // keeps its previous value.
        JsonNode object = jr.getData().get(OBJECT_INFO);
        if (object != null) {
            object_info = object.toString();
        }
    }

    @Override
    public void write(JsonableWriter jw) throws JSONException {
        // Nothing is written here when AllFields is set. Otherwise each non-zero timestamp goes
        // out as an ISO-8601 string, so an unset time of 0 is omitted rather than written as the
        // epoch.
        if (!jw.AllFields) {
            if (finish_time != 0) jw.writeString(FINISH_TIME, DateUtils.formatIso8601Date(finish_time));
            if (purchase_time != 0) jw.writeString(PURCHASE_TIME, DateUtils.formatIso8601Date(purchase_time));
            if (update_time != 0) jw.writeString(UPDATE_TIME, DateUtils.formatIso8601Date(update_time));
            if (first_watch_time != 0)
                jw.writeString(FIRST_WATCH_TIME, DateUtils.formatIso8601Date(first_watch_time));
            if (start_time != 0) jw.writeString(START_TIME, DateUtils.formatIso8601Date(start_time));
            if (next_renewal_try_time != 0)
                jw.writeString(NEXT_RENEWAL_TRY_TIME, DateUtils.formatIso8601Date(next_renewal_try_time));
            // Written through writeObject, which mirrors how read stores the node's JSON text.
            if (object_info != null) jw.writeObject(OBJECT_INFO, object_info);
        }
    }

    /**
     * Strictly positive, so an unset value of 0 counts as no first watch.
     */
    public boolean hasFirstWatchTime() {
        return first_watch_time > 0;
    }

    public boolean isTemporal() {
        return OwnershipType.TEMPORAL.equals(ownership_type);
    }

    public boolean isExpired() {
        return isExpired(LegacyTime.currentTimeMillis());
    }

    /**
     * Only temporal purchases can expire, and they count as expired one minute early. For example,
     * with finish_time = time + 30000, 30000 <= time + 60000 gives true.
     */
    public boolean isExpired(final long time) {
        return isTemporal() && finish_time <= (time + 60 * 1000L);
    }

    /**
     * True while renewal is on, a retry is scheduled in the future, the purchase is expired by
     * isExpired (so it is temporal, with the one-minute margin) and versionInfo is given without
     * disabled_rebilling.
     */
    public boolean isOnRenewalRetryPhase(final VersionInfo versionInfo) {
        return renew_enabled && next_renewal_try_time > LegacyTime.currentTimeMillis() && isExpired() && versionInfo != null && !versionInfo.disabled_rebilling;
    }

    /**
     * Unlike isOnRenewalRetryPhase, this checks finish_time strictly against now, ignores
     * ownership_type and needs no VersionInfo.
     */
    public boolean isRenewalRetryPhase() {
        return renew_enabled && next_renewal_try_time > LegacyTime.currentTimeMillis() && finish_time < LegacyTime.currentTimeMillis();
    }

    /**
     * Renewal counts as enabled while the purchase is not yet expired, or after expiry while a
     * retry time is still ahead.
     */
    public boolean isRenewEnable() {
        return renew_enabled && (!isExpired() || (next_renewal_try_time > LegacyTime.currentTimeMillis()));
    }

    /**
     * Permanent ownership of content, a season or a collection; temporal ones of the first two are
     * TVOD instead.
     */
    public boolean isEst() {
        return !isTemporal() && (ObjectType.CONTENT.equals(object_type) || ObjectType.SEASON.equals(object_type) ||
                ObjectType.COLLECTION.equals(object_type));
    }

    public boolean isTvod() {
        return isTemporal() && (ObjectType.CONTENT.equals(object_type) || ObjectType.SEASON.equals(object_type));
    }

    /**
     * Depends on object_type alone, whatever the ownership type.
     */
    public boolean isSvod() {
        return ObjectType.SUBSCRIPTION.equals(object_type);
    }

    /**
     * Test fixture: a temporal subscription that finishes one day (86400000 ms) from now, paid by
     * a test card.
     */
    public static IviPurchase createTestSubscription() {
        IviPurchase iviPurchase = new IviPurchase();
        iviPurchase.object_type = ObjectType.SUBSCRIPTION;
        iviPurchase.ownership_type = OwnershipType.TEMPORAL;
        iviPurchase.finish_time = LegacyTime.currentTimeMillis() + 24 * 60 * 60 * 1000L;
        iviPurchase.paymentInfo = PaymentInfo.createTestCardPaymentInfo();
        return iviPurchase;
    }

    public static IviPurchase createTestTvodContent() {
        IviPurchase iviPurchase = new IviPurchase();
        iviPurchase.object_type = ObjectType.CONTENT;
        iviPurchase.ownership_type = OwnershipType.TEMPORAL;
        iviPurchase.finish_time = LegacyTime.currentTimeMillis() + 24 * 60 * 60 * 1000L;
        iviPurchase.paymentInfo = PaymentInfo.createTestCardPaymentInfo();
        return iviPurchase;
    }

    /**
     * Test fixture: finish_time is now and next_renewal_try_time is a day later. So isExpired and
     * isRenewEnable are true, and isRenewalRetryPhase becomes true once the clock moves past
     * finish_time.
     */
    public static IviPurchase createTestRenewalSubscription() {
        IviPurchase iviPurchase = new IviPurchase();
        iviPurchase.renew_enabled = true;
        iviPurchase.object_type = ObjectType.SUBSCRIPTION;
        iviPurchase.ownership_type = OwnershipType.TEMPORAL;
        iviPurchase.finish_time = LegacyTime.currentTimeMillis();
        iviPurchase.next_renewal_try_time = iviPurchase.finish_time + 24 * 60 * 60 * 1000L;
        iviPurchase.paymentInfo = PaymentInfo.createTestCardPaymentInfo();
        return iviPurchase;
    }

    @Override
    public boolean equals(Object o) {
        // Two purchases are equal when their ids match; no other field is compared.
        return o instanceof IviPurchase && ((IviPurchase) o).id == this.id;
    }

    @Override
    public int hashCode() {
        int result;
        result = id;
        // Folds the 64-bit first_watch_time into an int by XOR-ing its high and low halves, the
        // same way Long.hashCode does.
        result = 31 * result + (int) (first_watch_time ^ (first_watch_time >>> 32));
        return result;
    }

    public boolean isPaydByCard() {
        // Counts as card payment when ps_key is CARDS, or when there is a positive account_id and
        // the method is IVI or CERTIFICATE.
        return paymentInfo != null && (paymentInfo.ps_key == PsKey.CARDS ||
                (paymentInfo.account_id > 0 &&
                        (paymentInfo.ps_method == PsMethod.IVI || paymentInfo.ps_method == PsMethod.CERTIFICATE)));
    }

    public ProductQuality getQuality() {
        // Returns null when options or its Params map is missing. Otherwise the "quality" entry,
        // which may itself be absent, goes to ProductQuality.fromString.
        return options != null && options.Params != null ? ProductQuality.fromString(options.Params.get(QUALITY_CUSTOM_PARAM)) : null;
    }

    public String getReadablePrice() {
        // Converts the price with String.valueOf, so a numeric price such as 299.0 becomes
        // "299.0".
        return paymentInfo != null ? String.valueOf(paymentInfo.price) : null;
    }

    public String getCurrency() {
        return paymentInfo != null ? paymentInfo.currency : null;
    }

    public String getPaymentMethod() {
        return paymentInfo != null ? paymentInfo.ps_type : null;
    }

    // Never returns null: falls back to an empty PageElement
    public PageElement getSubscriptionStatus() {
        return getSubscriptionPageElement(ElementType.STATUS);
    }

    public PageElement getSubscriptionComment() {
        return getSubscriptionPageElement(ElementType.COMMENT);
    }

    /**
     * Returns the first non-null element whose type matches, skipping null entries. With no match
     * or no array, it returns a fresh PageElement, whose text_type is left at its default.
     */
    private PageElement getSubscriptionPageElement(ElementType elementType) {
        if (page_elements != null) {
            for (PageElement element : page_elements) {
                if (element != null && element.element_type == elementType) {
                    return element;
                }
            }
        }
        return new PageElement();
    }


    public int getRenewPeriodInMonth() {
        // Uses whole 30-day months of 86400 seconds each, truncated. For example, 7776000 seconds
        // gives 3 months, and 2591999 gives 0.
        return renew_period_seconds / 2592000;
    }

    public int getRenewPeriodInDay() {
        // Truncates to whole days: 7776000 seconds gives 90, and 86399 gives 0.
        return renew_period_seconds / 86400;
    }

    public int getRenewalPeriodInMonth() {
        // Same 30-day scale as getRenewPeriodInMonth, applied to renewal_initial_period instead of
        // renew_period_seconds.
        return renewal_initial_period / 2592000;
    }

    public int getRenewalPeriodInDay() {
        return renewal_initial_period / 86400;
    }

    public boolean hasSubscriptionProblem() {
        // A subscription has a problem when its comment page element is a WARNING; a missing
        // comment yields an empty PageElement, which does not match.
        return object_type == ObjectType.SUBSCRIPTION && getSubscriptionComment() != null && getSubscriptionComment().text_type == TextType.WARNING;
    }
}
