/*
 * Holds a signed-in account built from JSON: identity and contact fields, login links grouped by
 * type, balance, saved payment-system accounts, subscription options and profiles. Fields tagged
 * @Value carry their JSON keys, while read() and write() handle login links, properties, payment
 * credentials and the creation time by hand. Billing data is set from outside through setters and
 * combined on demand into CreditCard objects and sorted purchase-option lists. Profiles are kept
 * as an array plus a stored active id; the matching Profile is resolved lazily and cached. Session
 * and active id lookups fall back to the master account when no profile is active.
 */
package ru.valvonex.models.user;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.models.BankCatalog;
import ru.valvonex.models.BaseValue;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.ObjectType;
import ru.valvonex.models.billing.PaymentOption;
import ru.valvonex.models.billing.PaymentSystemAccount;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.billing.PsKey;
import ru.valvonex.models.billing.PsMethod;
import ru.valvonex.models.billing.PurchaseOption;
import ru.valvonex.models.profile.Profile;
import ru.valvonex.models.profile.ProfileType;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

public class User extends BaseValue implements CustomJsonable {
    private static final String JOINED = "joined";
    private static final String PROPERTIES = "properties";
    private static final String SESSION = "session";
    private static final String CONFIRMED = "confirmed";
    private static final String FIRST_CREATED = "first_created";
    private static final String PAYMENT_CREDENTIALS = "payment_credentials";
    private static final String MASTER_UID = "master_uid";
    private static final String BASIC = "basic";
    private static final String BASIC_CURRENCY = "basic_currency";
    private static final String BONUS = "bonus";
    private static final String SUBSCRIBED = "subscribed";
    private static final String PERSONALIZABLE = "is_personalizable";
    private static final String IS_DEBUG = "is_debug";
    /**
     * Login links keyed by the LoginJoinType ordinal; each key holds a list, so several links of
     * one type can coexist, and a type whose list is empty is reported as absent by getJoined.
     */
    public final SparseArray<Collection<LoginJoin>> joined = new SparseArray<>();

    //uid нулевого профиля. Возьмется из json
    @Value(jsonKey = MASTER_UID)
    public long master_uid = 0;

    @Value(jsonKey = "id")
    public long id = 0;

    @Value(jsonKey = "firstname")
    public String firstname = null;

    @Value(jsonKey = "lastname")
    public String lastname = null;

    @Value(jsonKey = "email")
    public String email = null;

    @Value(jsonKey = "email_real")
    public int email_real = 0;

    @Value(jsonKey = "msisdn")
    public String msisdn = null;

    @Value(jsonKey = CONFIRMED)
    public int confirmed = 0;

    @Value(jsonKey = "gender")
    public int gender = 0;

    @Value(jsonKey = "birthday")
    public String birthday = null;

    @Value(jsonKey = SESSION)
    public String session = null;

    private static final String AVATAR = "avatar";

    @Value(jsonKey = AVATAR)
    public String avatar = null;

    @Value(jsonKey = BASIC)
    public float basic;

    @Value(jsonKey = BASIC_CURRENCY)
    public String basic_currency;

    @Value(jsonKey = BONUS)
    public float bonus;

    @Value(jsonKey = SUBSCRIBED)
    public boolean subscribed = false;

    @Value(jsonKey = PERSONALIZABLE)
    public boolean is_personalizable = false;

    @Value(jsonKey = IS_DEBUG)
    public boolean is_debug = false;

    @Value
    public Properties properties;

    @Value
    public PaymentCredentials payment_credentials;

    @Value
    public Profile[] mProfiles;

    /**
     * -1 means no profile is chosen; the constructor sets it, and applyActiveProfile puts it back
     * to -1 whenever the id matches no entry in mProfiles.
     */
    @Value
    public long mActiveProfileId;

    /** When the account was made, in milliseconds; read from its ISO 8601 form. */
    @Value(serverField = true)
    public long first_created;

    /**
     * Guards only the master session field through setSession and getMasterSession; code touching
     * session directly does not take it.
     */
    public final Object SessionLock = new Object();

    private volatile Balance mBalance;
    private volatile PaymentSystemAccount[] mPsAccounts;
    private volatile ProductOptions mSubscriptionOptions;
    private volatile BankCatalog mBankCatalog;
    /**
     * Cache of the mProfiles entry whose id is mActiveProfileId; setProfiles leaves it as is, and
     * only setActiveProfileId or a lazy lookup in getActiveProfile refreshes it.
     */
    private volatile Profile mActiveProfile;

    public User() {
        properties = null;
        payment_credentials = null;
        mProfiles = null;
        mActiveProfileId = -1;
    }

    public LoginJoin addJoin(final LoginJoinType type) {
        return addJoin(type, null);
    }

    /**
     * A null type adds nothing and returns null; otherwise a new link is appended, even if one
     * with the same type and key already exists.
     */
    public LoginJoin addJoin(final LoginJoinType type, final String key) {
        LoginJoin join = null;
        if (type != null) {
            join = new LoginJoin(type, key);
            addJoinInner(join);
        }
        return join;
    }

    /**
     * Creates the per-type list on first use of an ordinal, so later links of that type share it.
     */
    private void addJoinInner(LoginJoin join) {
        Assert.assertNotNull(join);
        Assert.assertNotNull(join.type);

        Collection<LoginJoin> coll = joined.get(join.type.ordinal());
        if (coll == null) {
            coll = new ArrayList<>();
            joined.put(join.type.ordinal(), coll);
        }
        coll.add(join);
    }

    /**
     * Parses the JSON object into a LoginJoin and stores it; returns null for a null node or when
     * the parsed link has no type.
     */
    private LoginJoin readJoin(final JSONObject node) throws JSONException, IOException {
        final LoginJoin newJoin;
        if (node != null) {
            newJoin = JacksonJsoner.read(node.toString(), LoginJoin.class);
            if (addJoin(newJoin)) {
                return newJoin;
            }
        }
        return null;
    }

    /**
     * Rejects null or typeless links by returning false instead of throwing, so one bad array
     * entry does not stop read().
     */
    private boolean addJoin(final LoginJoin join) {
        final boolean joinAdded;
        if (join != null && join.type != null) {
            addJoinInner(join);
            joinAdded = true;
        } else {
            joinAdded = false;
        }
        return joinAdded;
    }

    @Override
    public void read(JsonableReader node) throws IOException {
        // Cleared first so that reading the same object again replaces the links rather than
        // appending to them.
        joined.clear();
        final LoginJoin[] loginJoins = node.readObjectArray(JOINED, LoginJoin.class);
        if (!ArrayUtils.isEmpty(loginJoins)) {
            for (LoginJoin loginJoin : loginJoins) {
                addJoin(loginJoin);
            }
        }

        properties = node.readObject(PROPERTIES, Properties.class);
        payment_credentials = node.readObject(PAYMENT_CREDENTIALS, PaymentCredentials.class);

        // The ISO 8601 text is turned into the millisecond value kept in first_created.
        first_created = JacksonJsoner.tryParseIso8601Timestamp(node.readString(FIRST_CREATED));
    }

    @Override
    public void write(JsonableWriter node) throws JSONException {
        //joined сериализуется здесь, даже если стоит аннотация @Value.
        //Здесь не написано, как его полноценно сериализовать.
        //так что делаем руками
        if (node.AllFields) {
            Collection<LoginJoin> array = new ArrayList<>();
            for (int i = 0; i < joined.size(); i++) {
                Collection<LoginJoin> coll = joined.valueAt(i);
                Assert.assertNotNull(array);
                array.addAll(coll);
            }

            if (array.size() > 0) {
                node.writeObjectArray(JOINED, array.toArray(new LoginJoin[array.size()]));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on id alone, so two objects with different sessions, balances or
        // profiles still compare equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        return id == user.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits to match equals; for id = 2^32 + 1 the high word 1 XOR
        // the low word 1 gives 0.
        return (int) (id ^ (id >>> 32));
    }

    public boolean isConfirmed() {
        // Only the exact value 1 counts as confirmed.
        return confirmed == 1;
    }

    /**
     * Builds "first last" when both are set, either one alone otherwise, then falls back to email
     * and finally "User"; firstname "A" with empty lastname yields "A", and all three empty yields
     * "User".
     */
    public String getUserName() {
        String name = "";
        if (!TextUtils.isEmpty(firstname)) {
            name = firstname;
        }
        if (!TextUtils.isEmpty(lastname)) {
            if (!TextUtils.isEmpty(name)) {
                name += " " + lastname;
            } else {
                name = lastname;
            }
        }
        if (TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(email)) {
                name = email;
            } else {
                name = "User";
            }
        }
        return name;
    }

    public Balance getBalance() {
        return mBalance;
    }

    /**
     * Also copies the amount and currency into basic and basic_currency so those fields match the
     * new balance; the argument must not be null.
     */
    public void setBalance(Balance balance) {
        mBalance = balance;
        basic = balance.balance;
        basic_currency = balance.currency;
    }

    public PaymentSystemAccount[] getPsAccounts() {
        return mPsAccounts;
    }

    public void setPsAccounts(PaymentSystemAccount[] psAccounts) {
        mPsAccounts = psAccounts;
    }

    /**
     * When no change-card option exists the stored object itself is returned. Otherwise a new
     * ProductOptions is built: the stored data is merged in, then its option list is replaced by
     * the stored options not flagged isChangeCard, so [A, C(change card), B] becomes [A, B].
     * getChangeCardPurchaseOptions still reads the stored object.
     */
    public ProductOptions getSubscriptionOptions() {
        if (mSubscriptionOptions == null || mSubscriptionOptions.getChangeCardPurchaseOption() == null) {
            return mSubscriptionOptions;
        }
        final ProductOptions copySubscriptionOptions = new ProductOptions();
        copySubscriptionOptions.purchase_options = new PurchaseOption[0];
        copySubscriptionOptions.purchases = new IviPurchase[]{};
        copySubscriptionOptions.pending_purchases = new IviPurchase[]{};
        Collection<PurchaseOption> validPurchaseOptions = new ArrayList<>();
        for (int i = 0; i < mSubscriptionOptions.purchase_options.length; i++) {
            if (!mSubscriptionOptions.purchase_options[i].isChangeCard) {
                validPurchaseOptions.add(mSubscriptionOptions.purchase_options[i]);
            }
        }
        ProductOptions.merge(copySubscriptionOptions, mSubscriptionOptions);
        copySubscriptionOptions.purchase_options = ArrayUtils.toArray(validPurchaseOptions, PurchaseOption.class);
        return copySubscriptionOptions;
    }

    public void setSubscriptionOptions(ProductOptions subscriptionOptions) {
        mSubscriptionOptions = subscriptionOptions;
    }

    public boolean hasSubscriptionPaymentOptions(PsMethod[] psMethods) {
        return (mSubscriptionOptions != null) && (mSubscriptionOptions.hasPaymentOptions(psMethods));
    }

    /**
     * True only when the first subscription purchase exists and is not expired; a later, unexpired
     * subscription in the array is not considered.
     */
    public boolean hasActiveSubscription() {
        IviPurchase activeSubscription = getActiveSubscription();
        return activeSubscription != null && !activeSubscription.isExpired();
    }

    /**
     * Returns the first non-null purchase whose object type is SUBSCRIPTION, expired or not, so
     * the order of the purchases array decides.
     */
    public IviPurchase getActiveSubscription() {
        IviPurchase[] subscriptionPurchases = getSubscriptionPurchases();
        if (!ArrayUtils.isEmpty(subscriptionPurchases)) {
            for (IviPurchase subscriptionPurchase : subscriptionPurchases) {
                if (subscriptionPurchase != null && subscriptionPurchase.object_type == ObjectType.SUBSCRIPTION) {
                    return subscriptionPurchase;
                }
            }
        }
        return null;
    }

    public IviPurchase[] getSubscriptionPurchases() {
        return mSubscriptionOptions != null ? mSubscriptionOptions.purchases : null;
    }

    /**
     * Does nothing when no subscription options are stored yet.
     */
    public void setSubscriptionPurchases(IviPurchase[] subscriptionPurchases) {
        if (mSubscriptionOptions != null) {
            mSubscriptionOptions.purchases = subscriptionPurchases;
        }
    }

    public boolean hasJoined(final LoginJoinType type) {
        return getJoined(type) != null;
    }

    /**
     * Returns null for a null type, a type never added or a type whose list is empty, so hasJoined
     * is true only when at least one link exists.
     */
    public Collection<LoginJoin> getJoined(final LoginJoinType type) {
        Collection<LoginJoin> coll = null;
        if (type != null) {
            coll = joined.get(type.ordinal());
            if (coll != null && coll.size() <= 0) {
                coll = null;
            }
        }
        return coll;
    }

    /**
     * The card comes from the active subscription's payment info rather than from the saved
     * accounts, unlike getMainCard.
     */
    public CreditCard getSubscriptionPaydCard() {
        IviPurchase activeSubscription = getActiveSubscription();
        if (activeSubscription != null && activeSubscription.isPaydByCard()) {
            return new CreditCard(PaymentSystemAccount.convertFromPaymentInfo(activeSubscription.paymentInfo), mBankCatalog);
        }
        return null;
    }

    /**
     * Only CARDS accounts are matched; the first one with the given id wins.
     */
    public CreditCard getCardById(long id) {
        if (mPsAccounts != null && mPsAccounts.length > 0) {
            for (PaymentSystemAccount psAccount : mPsAccounts) {
                if (psAccount.ps_key == PsKey.CARDS && psAccount.id == id) {
                    return new CreditCard(psAccount, mBankCatalog);
                }
            }
        }
        return null;
    }

    @Nullable
    public List<CreditCard> getCreditCards() {
        if (mPsAccounts == null || mPsAccounts.length == 0) {
            return null;
        }
        List<CreditCard> cards = new ArrayList<>();
        for (PaymentSystemAccount psAccount : mPsAccounts) {
            if (psAccount.ps_key == PsKey.CARDS) {
                cards.add(new CreditCard(psAccount, mBankCatalog));
            }
        }
        return cards;
    }

    public boolean hasActiveCard() {
        return getMainCard() != null;
    }

    /**
     * Null unless there is an active subscription paid by card and saved accounts exist; the card
     * is the CARDS account whose id equals the subscription's payment account_id. hasActiveCard
     * depends on this.
     */
    public CreditCard getMainCard() {
        IviPurchase subscription = getActiveSubscription();
        if (subscription == null || !subscription.isPaydByCard() || mPsAccounts == null) {
            return null;
        }
        for (PaymentSystemAccount psAccount : mPsAccounts) {
            if (psAccount.ps_key == PsKey.CARDS && psAccount.id == subscription.paymentInfo.account_id) {
                return new CreditCard(psAccount, mBankCatalog);
            }
        }
        return null;
    }

    @Nullable
    public PurchaseOption getTrialPurchaseOption() {
        if (mSubscriptionOptions != null && !ArrayUtils.isEmpty(mSubscriptionOptions.purchase_options)) {
            PurchaseOption po;
            for (int i = 0; i < mSubscriptionOptions.purchase_options.length; i++) {
                po = mSubscriptionOptions.purchase_options[i];
                if (po != null && po.isTrial()) {
                    return po;
                }
            }
        }
        return null;
    }

    @Nullable
    public PurchaseOption getMinSubscriptionOption() {
        List<PurchaseOption> purchaseOptions = getBuySubscriptionPurchaseOptions();
        if (purchaseOptions.size() > 0) {
            return purchaseOptions.get(0); //отсортировано
        }
        return null;
    }

    /**
     * Keeps options that are neither trials nor change-card options and sorts them by ascending
     * price. The comparator takes the sign of the difference, so prices 299.0 and 199.5 differ by
     * 99.5 and give 1 instead of a value truncated toward zero.
     */
    public List<PurchaseOption> getBuySubscriptionPurchaseOptions() {
        List<PurchaseOption> purchaseOptions = new ArrayList<>();
        if (mSubscriptionOptions != null && !ArrayUtils.isEmpty(mSubscriptionOptions.purchase_options)) {
            PurchaseOption po;
            for (int i = 0; i < mSubscriptionOptions.purchase_options.length; i++) {
                po = mSubscriptionOptions.purchase_options[i];
                if (!po.isTrial() && !po.isChangeCard) {
                    purchaseOptions.add(po);
                }
            }
            if (purchaseOptions.size() > 1) {
                Collections.sort(purchaseOptions, (po1, po2) -> (int) Math.signum(po1.getPriceValue() - po2.getPriceValue()));
            }
        }

        return purchaseOptions;
    }

    @Nullable
    public PaymentOption getAddWithChangeMainCardPaymentOption() {
        PurchaseOption po = getChangeCardPurchaseOptions();
        if (po == null || po.payment_options == null || po.payment_options.length == 0) {
            return null;
        }
        for (PaymentOption o : po.payment_options) {
            if (o.payment_system_account == null && o.ps_key == PsKey.CARDS) {
                return o;
            }
        }
        return null;
    }

    public PurchaseOption getChangeCardPurchaseOptions() {
        if (mSubscriptionOptions != null) {
            return mSubscriptionOptions.getChangeCardPurchaseOption();
        }
        return null;
    }

    public BankCatalog getBankCatalog() {
        return mBankCatalog;
    }

    public void setBankCatalog(BankCatalog bankCatalog) {
        mBankCatalog = bankCatalog;
    }

    /**
     * Falls back to the account's own id when no profile is active; calling it may trigger the
     * lazy profile lookup.
     */
    public long getActiveProfileId() {
        Profile profile = getActiveProfile();
        return profile != null ? profile.id : getUserId();
    }

    public long getUserId() {
        return id;
    }

    public long getMasterProfileId() {
        return master_uid;
    }

    /**
     * Uses the active profile's session when one is resolved, otherwise the master session read
     * under SessionLock.
     */
    public String getSession() {
        Profile profile = getActiveProfile();
        return profile != null ? profile.session : getMasterSession();
    }

    public void setSession(final String session) {
        synchronized (SessionLock) {
            this.session = session;
        }
    }

    public boolean isActiveProfileChild() {
        Profile profile = getActiveProfile();
        return profile != null && profile.kind == ProfileType.CHILD;
    }

    public String getMasterSession() {
        synchronized (SessionLock) {
            return session;
        }
    }

    public boolean isIviUser() {
        return true;
    }

    /**
     * Resolves the active profile lazily. The assertion requires that, whenever profiles exist,
     * the stored id matches one of them; after a failed match the id is -1, so each call repeats
     * the lookup until a valid id is set.
     */
    public Profile getActiveProfile() {
        if (mActiveProfile == null) {
            applyActiveProfile();
        }
        Assert.assertFalse("profile must be selected", ArrayUtils.notEmpty(mProfiles) && mActiveProfile == null);
        return mActiveProfile;
    }

    @Nullable
    public Profile getProfileById(final long id) {
        int ind = getProfileInd(id);
        return ind == -1 ? null : ArrayUtils.get(mProfiles, ind);
    }

    /**
     * Returns -1 when no profile has the id, which getProfileById turns into null.
     */
    private int getProfileInd(final long id) {
        return ArrayUtils.indexOfAccepted(mProfiles, p -> p.id == id);
    }

    private void applyActiveProfile() {
        mActiveProfile = getProfileById(mActiveProfileId);
        //сбрасываем профиль, если не нашли его сохраненный идентификатор
        if (mActiveProfile == null) mActiveProfileId = - 1;
    }

    /**
     * Copies profiles and the active id from another object for the same account, filling only
     * what this one lacks and never overwriting existing values.
     */
    public void migrateProfiles(final User user) {
        if (id == user.id) {
            if (mProfiles == null) setProfiles(user.mProfiles);
            if (mActiveProfileId < 0) setActiveProfileId(user.mActiveProfileId);
        }
    }

    public void setProfiles(final Profile[] profiles) {
        mProfiles = profiles;
    }

    /**
     * Returns false, leaving the stored id at -1 and the cache null, when the id is not among the
     * profiles.
     */
    public boolean setActiveProfileId(long id) {
        mActiveProfileId = id;
        applyActiveProfile();
        return mActiveProfile != null;
    }

    public Profile[] getProfiles() {
        return mProfiles;
    }

    /**
     * Appends the profile at the end; the active profile stays unchanged.
     */
    public void addProfile(Profile profile) {
        setProfiles(ArrayUtils.concat(getProfiles(), new Profile[]{profile}));
    }

    /**
     * When the removed profile was the active one, selection moves to the master through the
     * account id.
     */
    public void removeProfileById(long id) {
        final int ind = getProfileInd(id);
        Profile profile = ArrayUtils.get(mProfiles, ind);
        if (profile != null) {
            Assert.assertNotNull("can't remove profile", profile);
            setProfiles(ArrayUtils.remove(mProfiles, ind));
            if (mActiveProfileId == profile.id) setActiveProfileMaster();
        }
    }

    /**
     * Succeeds only if a profile whose id equals the account id is in the list; otherwise the
     * stored id becomes -1.
     */
    public void setActiveProfileMaster() {
        setActiveProfileId(id);
    }

    /**
     * Chooses the first CHILD profile in array order.
     */
    public void setActiveProfileChild() {
        Profile child = ArrayUtils.find(mProfiles, p -> p.kind == ProfileType.CHILD);
        Assert.assertNotNull("child profile must exist", child);
        if (child != null) setActiveProfileId(child.id);
    }

    public boolean hasChildProfile() {
        Profile child = ArrayUtils.find(mProfiles, p -> p.kind == ProfileType.CHILD);
        return child != null;
    }

    /**
     * True when the new list is longer, or the same length with at least one current id missing;
     * current ids {1,2} against {1,3} give true, against {1} give false. With no current profiles
     * the answer is false.
     */
    public boolean isProfilesUpdated(Profile[] profiles) {
        return mProfiles != null && (profiles.length > mProfiles.length || profilesReplaced(profiles));
    }

    /**
     * True only when a profile is active and its id does not occur in the given array.
     */
    public boolean isCurrentProfileAbsent(Profile[] profiles) {
        return getActiveProfile() != null && isProfileAbsent(getActiveProfile(), profiles);
    }

    public boolean isProfileAbsent(Profile profile, Profile[] profiles) {
        return findProfile(profile.id, profiles) == null;
    }

    private boolean profilesReplaced(Profile[] profiles) {
        if (profiles.length != mProfiles.length) return false;
        return !profilesEquals(profiles);
    }

    /**
     * Checks only that every current id occurs in the new array; with the equal lengths required
     * by profilesReplaced and no repeated ids this means both hold the same ids.
     */
    private boolean profilesEquals(Profile[] profiles) {
        for (Profile profile : mProfiles) {
            if (findProfile(profile.id, profiles) == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the first profile with the given id, or null when none matches.
     */
    private Profile findProfile(final long id, Profile[] profiles) {
        return ArrayUtils.find(profiles, p -> p.id == id);
    }
}
