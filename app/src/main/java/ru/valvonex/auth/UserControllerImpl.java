/*
 * Keeps the signed-in state as two user objects, mIviUser and mVerimatrixUser, inside a lazily
 * created singleton. The constructor restores both from PreferencesManager, and every later change
 * writes them back as JSON. getCurrentUser picks mIviUser first, then mVerimatrixUser, then
 * mVerimatrixUserTemp, and the id, session, subscription and trial queries all read that pick.
 * Setters and profile switches change the in-memory user, save it, copy the active profile id and
 * session into StatisticsLayer and notify the UserEventsListener. setUserEventsListener therefore
 * has to run before any change that notifies. Subscription option changes go out to a set of
 * registered listeners, and mSubscriptionProvider offers the same subscription queries through a
 * separate interface.
 */
package ru.valvonex.auth;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import ru.valvonex.appcore.entity.LegacyTime;
import ru.valvonex.logging.DeviceParametersLogger;
import ru.valvonex.logging.L;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.Jsoner;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.billing.PsMethod;
import ru.valvonex.models.billing.PurchaseOption;
import ru.valvonex.models.profile.Profile;
import ru.valvonex.models.profile.ProfileType;
import ru.valvonex.models.user.LoginJoinType;
import ru.valvonex.models.user.SubscriptionProvider;
import ru.valvonex.models.user.User;
import ru.valvonex.models.user.VerimatrixUser;
import ru.valvonex.statistics.StatisticsLayer;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.PreferencesManager;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

public class UserControllerImpl implements UserController {
    /**
     * Nothing in this class writes this key or the five keys further down; resetIviUser only
     * deletes them on logout.
     */
    private final static String PREF_TIME_UPDATE = "pref_time_update";
    private final static String PREF_CURRENT_USER_JSON = "pref_current_user_json";

    /**
     * Fallback key read by readUserFromPreferences when PREF_CURRENT_USER_JSON is empty. The user
     * found there is moved into PREF_CURRENT_USER_JSON, and this entry is then deleted.
     */
    private final static String PREF_CURRENT_USER_OLD = "pref_current_user";

    private final static String PREF_CURRENT_VK_TOKEN = "pref_current_token";
    private final static String PREF_CURRENT_VK_MY_ID = "pref_current_my_id";
    private final static String PREF_VK_MID = "pref_vk_mid";
    private final static String PREF_VK_SID = "pref_vk_sid";
    private final static String PREF_VK_SECRET = "pref_vk_secret";

    /**
     * initFromPreferences reads this key first and tries the two keys below, in order, only while
     * no VerimatrixUser has been found. The legacy keys are passed as keyNew with no keyOld, so
     * they are read as JSON and left in place.
     */
    private final static String PREF_CURRENT_VERIMATRIX_USER_JSON = "pref_verimatrix_session_json_from_server";
    //old values of shared preferences from old versions on devices
    private final static String PREF_CURRENT_VERIMATRIX_USER_JSON_OLD = "pref_verimatrix_session_json_no_mac";
    private final static String PREF_CURRENT_VERIMATRIX_USER_JSON_OLD_2 = "pref_verimatrix_session_json";

    /**
     * ISO-8859-1 maps each char from U+0000 to U+00FF to exactly one byte, so getBytes yields one
     * byte per char of the stored string.
     */
    private static final String MARSHALL_ENCODING = "ISO-8859-1";

    /**
     * Measured in days. With this default, getTrialRemainingPeriod starts from 14 * 86400 =
     * 1,209,600 seconds.
     */
    private static final int DEFAULT_TRIAL_AVAILABILITY_PERIOD = 14;

    private final static Object INSTANCE_LOCK = new Object();
    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * reference to a partly constructed instance.
     */
    private static volatile UserControllerImpl sInstance = null;
    /**
     * Read only on the constructor path, so it must be set before the first getInstance call to
     * have any effect.
     */
    private static UserReaderForOldModel sUserReaderForOldModel = null;

    /**
     * A HashSet, so a listener added twice is stored and notified once.
     */
    private final Collection<SubscriptionOptionsUpdateListener> mSubscriptionOptionsUpdateListeners = new HashSet<>();

    private volatile User mIviUser = null;
    private volatile VerimatrixUser mVerimatrixUser = null;
    /**
     * Holds the previous mVerimatrixUser after setVerimatrixUser(null), so getCurrentUser still
     * has a user to fall back on. It is cleared as soon as a non-null VerimatrixUser is set.
     */
    private volatile VerimatrixUser mVerimatrixUserTemp = null;
    /**
     * Set by setUserEventsListener. setVerimatrixUser and the profile setters call it without a
     * null check.
     */
    private UserEventsListener mUserEventsListener;

    private UserControllerImpl() {
        initFromPreferences();
    }

    /**
     * A user from the old-model reader takes priority and is simply rewritten under the current
     * JSON keys. Only when the reader yields nothing are the JSON keys and their legacy fallbacks
     * read. StatisticsLayer is updated on that path alone.
     */
    private void initFromPreferences() {
        final PreferencesManager pm = PreferencesManager.getInst();
        readUserFromOldModelIfNeeded(pm);

        // At construction mVerimatrixUserTemp is still null, so this is true only when
        // readUserFromOldModelIfNeeded produced a user.
        if (getCurrentUser() != null) {
            if (mIviUser != null) {
                writeUserToPrefs();
            }
            if (mVerimatrixUser != null) {
                writeVerimatrixToPrefs();
            }
        } else {
            // mIviUser is null on this branch, so setIviUserInner skips migrateProfiles here.
            setIviUserInner(readUserFromPreferences(pm,
                    PREF_CURRENT_USER_JSON, PREF_CURRENT_USER_OLD, User.class));
            setVerimatrixUserInner(readUserFromPreferences(pm,
                    PREF_CURRENT_VERIMATRIX_USER_JSON, null, VerimatrixUser.class));
            if (mVerimatrixUser == null) {
                setVerimatrixUserInner(readUserFromPreferences(pm,
                        PREF_CURRENT_VERIMATRIX_USER_JSON_OLD, null, VerimatrixUser.class));
            }
            if (mVerimatrixUser == null) {
                setVerimatrixUserInner(readUserFromPreferences(pm,
                        PREF_CURRENT_VERIMATRIX_USER_JSON_OLD_2, null, VerimatrixUser.class));
            }

            // Must run after every VerimatrixUser source has been tried, so that whichever one
            // loaded also gets a default profile if it needs one.
            setDefaultProfileForOldVerimatrixUser();

            updateUserInStatisticsLayer();
        }
    }

    /**
     * Gives a VerimatrixUser with no active profile a single ADULT profile and makes it active.
     * The uid is master_uid when non-zero, else id. Example: master_uid 0 and id 42 give a profile
     * with id and master_uid 42 and the user's session, and the active id becomes 42. If both are
     * 0, uid stays -1 and the user is left unchanged.
     */
    private void setDefaultProfileForOldVerimatrixUser() {
        if (mVerimatrixUser != null
                && mVerimatrixUser.mActiveProfileId == -1L) {
            long uid = -1L;
            if (mVerimatrixUser.master_uid != 0) {
                uid = mVerimatrixUser.master_uid;
            } else if (mVerimatrixUser.id != 0) {
                uid = mVerimatrixUser.id;
            }
            if (uid != -1L) {
                final Profile profile = new Profile();
                profile.id = uid;
                profile.master_uid = uid;
                profile.kind = ProfileType.ADULT;
                profile.session = mVerimatrixUser.session;
                mVerimatrixUser.mProfiles = new Profile[]{profile};
                mVerimatrixUser.setActiveProfileId(uid);
            }
        }
    }

    private void readUserFromOldModelIfNeeded(PreferencesManager pm) {
        if (sUserReaderForOldModel != null) {
            // Both users are replaced by whatever the reader returns, null included.
            this.setIviUserInner(sUserReaderForOldModel.tryReadIviUser(pm));
            this.setVerimatrixUserInner(sUserReaderForOldModel.tryReadVerimatrixUser(pm));
        }
    }

    /**
     * Overwrites the whole stored JSON of mIviUser. It is called after each change to that user.
     */
    private void writeUserToPrefs() {
        L.d("User saved: " + mIviUser);
        final PreferencesManager pm = PreferencesManager.getInst();
        pm.put(PREF_CURRENT_USER_JSON, Jsoner.toString(mIviUser));
    }

    private void writeVerimatrixToPrefs() {
        final PreferencesManager pm = PreferencesManager.getInst();
        pm.put(PREF_CURRENT_VERIMATRIX_USER_JSON, Jsoner.toString(mVerimatrixUser));
    }

    /**
     * Unlike setIviUser, this copies only the profile id into StatisticsLayer, not the session. It
     * also neither saves to preferences nor notifies listeners. The user must be non-null because
     * its active profile id is read first.
     */
    public void setIviUserForSdk(User user) {
        StatisticsLayer.sCurrentUserId = user.getActiveProfileId();
        this.setIviUserInner(user);
    }

    /**
     * migrateProfiles runs only when a user replaces an existing one. The first assignment and
     * clearing to null skip it.
     */
    private void setIviUserInner(User newUser) {
        User oldUser = mIviUser;
        L.d("set user: " + newUser);
        if (newUser != null && oldUser != null) {
            newUser.migrateProfiles(oldUser);
        }
        mIviUser = newUser;
    }

    @Override
    public boolean isActiveProfileChild() {
        final User user = getCurrentUser();
        return user != null && user.isActiveProfileChild();
    }

    /**
     * Returns the user stored as JSON under keyNew. Only if keyNew is empty does it try keyOld,
     * first as JSON and then as an old Parcel dump. A user found there is written under keyNew as
     * JSON, otherwise keyNew is removed. keyOld is then always deleted, so the migration runs
     * once. Non-empty keyNew JSON that fails to parse returns null and leaves keyOld untouched.
     */
    private static <T extends User> T readUserFromPreferences(PreferencesManager pm, String keyNew, String keyOld, Class<T> clazz) {
        T user = null;
        String json = pm.get(keyNew, (String) null);
        if (!TextUtils.isEmpty(json)) {
            try {
                user = JacksonJsoner.read(json, clazz);
            } catch (IOException ex) {
                L.e(ex);
            }
        } else if (!TextUtils.isEmpty(keyOld)) {
            String marshalledUser = pm.get(keyOld, (String) null);
            if (!TextUtils.isEmpty(marshalledUser)) {
                try {
                    user = JacksonJsoner.read(marshalledUser, clazz);
                } catch (Exception ex) {
                    L.e(ex);
                }
                // A JSON parse failure leaves user null, which is what triggers the Parcel-format
                // attempt.
                if (user == null) {
                    try {
                        user = unmarshallOld(marshalledUser, clazz);
                    } catch (Exception ex) {
                        L.e(ex);
                    }
                }

                if (user != null) {
                    pm.put(keyNew, Jsoner.toString(user));
                } else {
                    pm.remove(keyNew);
                }
            }
            // Removed even when its value was empty, so a later start never takes this branch
            // again for the same key.
            pm.remove(keyOld);
        }
        return user;
    }

    /**
     * Takes a User but casts it to VerimatrixUser, so callers must pass a VerimatrixUser or null;
     * any other subclass throws ClassCastException.
     */
    private void setVerimatrixUserInner(User newUser) {
        User oldUser = mVerimatrixUser;
        L.d("set verimatrix user: " + newUser);
        if (newUser != null && oldUser != null) {
            newUser.migrateProfiles(oldUser);
        }
        mVerimatrixUser = (VerimatrixUser) newUser;
    }

    /**
     * Rebuilds a user from a string holding raw Parcel bytes, one byte per char. Fields are read
     * in a fixed order that must match how they were written; one field out of order shifts every
     * later read. newInstance needs an accessible no-arg constructor, and its exceptions propagate
     * to readUserFromPreferences, which catches them.
     */
    private static <T extends User> T unmarshallOld(String marshalledUser, Class<T> clazz) throws InstantiationException, IllegalAccessException {
        final T user;
        byte[] bytes;

        try {
            bytes = marshalledUser.getBytes(MARSHALL_ENCODING);
        } catch (UnsupportedEncodingException e1) {
            L.e(e1);
            return null;
        }

        // Parcel.obtain takes an instance from the platform pool. The finally block recycles it
        // even when a read throws.
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is reset to 0 before
            // reading.
            parcel.setDataPosition(0);
            user = clazz.newInstance();
            user.avatar = parcel.readString();
            user.basic = parcel.readFloat();
            user.birthday = parcel.readString();
            user.bonus = parcel.readFloat();
            user.confirmed = parcel.readInt();
            user.email = parcel.readString();
            user.email_real = parcel.readInt();
            user.firstname = parcel.readString();
            user.gender = parcel.readInt();
            user.id = parcel.readLong();
            // Cleared first, so only the three flag bytes below decide the join types. Each byte
            // equal to 1 adds one type.
            user.joined.clear();
            if (parcel.readByte() == 1) {
                user.addJoin(LoginJoinType.FACEBOOK);
            }
            if (parcel.readByte() == 1) {
                user.addJoin(LoginJoinType.VKONTAKTE);
            }
            if (parcel.readByte() == 1) {
                user.addJoin(LoginJoinType.TWITTER);
            }
            user.lastname = parcel.readString();
            user.session = parcel.readString();
        } finally {
            parcel.recycle();
        }
        return user;
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the check
     * inside the lock stops two threads from both constructing.
     */
    public static UserController getInstance() {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new UserControllerImpl();
                }
            }
        }
        return sInstance;
    }

    public static void setUserReaderForOldModel(UserReaderForOldModel userReader) {
        sUserReaderForOldModel = userReader;
    }

    @Override
    public void setUserEventsListener(UserEventsListener listener) {
        mUserEventsListener = listener;
        // Reports the current user at once, which may be null. The listener itself must be
        // non-null.
        mUserEventsListener.userInitialized(getCurrentUser());
    }

    @Override
    public void addSubscriptionOptionsUpdateListener(SubscriptionOptionsUpdateListener listener) {
        mSubscriptionOptionsUpdateListeners.add(listener);
    }

    @Override
    public void removeSubscriptionOptionsUpdateListener(SubscriptionOptionsUpdateListener listener) {
        mSubscriptionOptionsUpdateListeners.remove(listener);
    }

    @Override
    public void saveUpdatedUserSettings(final User user) {
        Assert.assertTrue(" active profile must be selected ", user.mActiveProfileId != -1L);
        // Compares by reference. For any object other than mIviUser, it is the current
        // mVerimatrixUser that gets serialized, not the argument.
        if (mIviUser == user) {
            writeUserToPrefs();
        } else {
            //TODO why no check "if (mVerimatrixUser == user) "
            writeVerimatrixToPrefs();
        }
    }

    @Override
    public User getIviUser() {
        return mIviUser;
    }

    /**
     * With no current user this stores -1337 and null.
     */
    public void updateUserInStatisticsLayer() {
        StatisticsLayer.sCurrentUserId = getCurrentUserId();
        StatisticsLayer.sCurrentUserSession = getCurrentUserSession();
    }

    @Override
    public void setIviUser(final User user) {
        // Assert.fail is followed by return, so if the assertion does not throw, a null user
        // leaves all state unchanged.
        if (user == null) {
            Assert.fail("user set to null is deprecated, use resetIviUser()");
            return;
        }

        Assert.assertTrue(" active profile must be selected ", user.mActiveProfileId != -1L);
        Assert.assertTrue("user without properties!", user.properties != null);
        // Order: store in memory, then StatisticsLayer, then preferences, then notify, so
        // listeners see saved state.
        setIviUserInner(user);
        updateUserInStatisticsLayer();
        writeUserToPrefs();
        onCurrentUserUpdated();
    }

    @Override
    public boolean resetIviUser() {
        //TODO: if user == null then throw exception?
        synchronized (this) {
            User user = getIviUser();
            if (user == null) return false;
            L.d("logout ivi user");

            User verimatrixUser = getVerimatrixUser();
            if (verimatrixUser != null) {
                if (ArrayUtils.notEmpty(verimatrixUser.mProfiles)) {
                    if (user.isActiveProfileChild() && verimatrixUser.hasChildProfile()) {
                        verimatrixUser.setActiveProfileChild();
                    }
                    if (verimatrixUser.mActiveProfileId == -1L) {
                        verimatrixUser.setActiveProfileMaster();
                    }
                    L.d("backup verimatrix user restored");
                } else {
                    Assert.fail(" backup verimatrix user mProfiles doesn't filled ");
                }
            } else {
                L.d("don't have verimatrix user when ivi user resetted");
            }

            setIviUserInner(null);
        }

        // Preferences are cleared outside the lock, after the in-memory reset. The list includes
        // one literal key that is not declared as a constant.
        final PreferencesManager pm = PreferencesManager.getInst();
        pm.remove(PREF_TIME_UPDATE);
        pm.remove(PREF_CURRENT_USER_JSON);
        pm.remove(PREF_CURRENT_VK_TOKEN);
        pm.remove(PREF_CURRENT_VK_MY_ID);
        pm.remove(PREF_VK_MID);
        pm.remove(PREF_VK_SID);
        pm.remove(PREF_VK_SECRET);
        pm.remove("key_user_18_or_more_years_old");

        // Notifies only when a fallback user remains. With no backup, logout sends no userUpdated
        // and leaves StatisticsLayer unchanged.
        if (getCurrentUser() != null) {
            updateUserInStatisticsLayer();
            onCurrentUserUpdated();
        }
        return true;
    }

    /**
     * userUpdated is skipped when there is no current user. DeviceParametersLogger is updated only
     * when EventBus can supply an application context.
     */
    private void onCurrentUserUpdated() {
        Assert.assertNotNull("must have listener", mUserEventsListener);
        User user = this.getCurrentUser();
        if (user != null) {
            mUserEventsListener.userUpdated(user);
        }
        EventBus inst = EventBus.getInst();
        Context context = inst != null ? inst.getApplicationContext() : null;
        if (context != null) {
            DeviceParametersLogger.INSTANCE.updateUserParams(context, this.getCurrentUserId(), this.getCurrentUserSession());
        }
    }

    @Override
    public VerimatrixUser getVerimatrixUser() {
        return mVerimatrixUser;
    }

    @Override
    public void setVerimatrixUser(final VerimatrixUser user) {
        // Computed before any state changes, so it is true only for a change from no
        // VerimatrixUser to one.
        boolean authorized = mVerimatrixUser == null && user != null;
        if (user != null) {
            Assert.assertTrue(" active profile must be selected ", user.mActiveProfileId != -1L);
            Assert.assertTrue("user without properties!", user.properties != null);
            mVerimatrixUserTemp = null;
            PreferencesManager.getInst().put(PREF_CURRENT_VERIMATRIX_USER_JSON, Jsoner.toString(user));
        } else {
            // Clearing moves the old user into mVerimatrixUserTemp, so getCurrentUser can still
            // return it while the stored JSON is deleted.
            mVerimatrixUserTemp = mVerimatrixUser;
            PreferencesManager.getInst().remove(PREF_CURRENT_VERIMATRIX_USER_JSON);
        }
        setVerimatrixUserInner(user);
        if (authorized) {
            mUserEventsListener.verimatrixUserAuthorized();
        }
        // When mIviUser exists, it stays the current user, so there is nothing to announce.
        if (getIviUser() == null) {
            onCurrentUserUpdated();
        }
    }

    /**
     * Keeps the user in memory only and deletes any stored VerimatrixUser JSON, so nothing is
     * restored on the next start. It sends no listener or statistics updates.
     */
    @Override
    public void setVerimatrixUserComigo(final VerimatrixUser user) {
        setVerimatrixUserInner(user);
        PreferencesManager.getInst().remove(PREF_CURRENT_VERIMATRIX_USER_JSON);
    }

    @Override
    public User getCurrentUser() {
        return mIviUser != null ? mIviUser : (mVerimatrixUser != null ? mVerimatrixUser : mVerimatrixUserTemp);
    }

    @Override
    public void setCurrentUserComigo(final User user) {
        // A null user is ignored. A VerimatrixUser takes the memory-only path, and any other User
        // goes through the full setIviUser path.
        if (user != null) {
            if (user instanceof VerimatrixUser) {
                setVerimatrixUserComigo((VerimatrixUser) user);
            } else {
                setIviUser(user);
            }
        }
    }

    @Override
    public boolean isCurrentUserIvi() {
        return mIviUser != null;
    }

    @Override
    public boolean isDebug() {
        return getCurrentUser() != null && getCurrentUser().is_debug;
    }

    @Override
    public long getCurrentUserId() {
        final User user = getCurrentUser();
        // -1337L is returned when there is no current user; getMasterProfileId below does the
        // same.
        return user != null ? user.getActiveProfileId() : -1337L;
    }

    @Override
    public long getMasterProfileId() {
        final User user = getCurrentUser();
        return user != null ? user.getMasterProfileId() : -1337L;
    }

    @Override
    public String getCurrentUserSession() {
        final User user = getCurrentUser();
        return user != null ? user.getSession() : null;
    }

    @Override
    public SubscriptionProvider getUserSubscriptionProvider() {
        // One instance created with the controller. Its methods read live state on each call.
        return mSubscriptionProvider;
    }

    @Override
    public ProductOptions getSubscriptionOptions() {
        final User user = getCurrentUser();
        return user != null ? user.getSubscriptionOptions() : null;
    }

    @Override
    public void setSubscriptionOptions(final ProductOptions subscription) {
        // Listeners are notified even with no current user, in which case the options are not
        // stored anywhere.
        final User user = getCurrentUser();
        if (user != null) {
            user.setSubscriptionOptions(subscription);
        }
        eventSubscriptionOptionsListeners(subscription);
    }

    @Override
    public boolean isSubscriptionOptionsReady() {
        return getSubscriptionOptions() != null;
    }

    @Override
    public boolean hasSubscriptionPaymentOptions(final PsMethod[] paymentOptions) {
        final User user = getCurrentUser();
        return user != null && user.hasSubscriptionPaymentOptions(paymentOptions);
    }

    @Override
    public PurchaseOption getSubscriptionPurchaseOption() {
        final User user = getCurrentUser();
        return user != null ? user.getMinSubscriptionOption() : null;
    }

    @Override
    public IviPurchase getActiveSubscription() {
        final User user = getCurrentUser();
        return user != null ? user.getActiveSubscription() : null;
    }

    @Override
    public boolean hasActiveSubscription() {
        final User user = getCurrentUser();
        return user != null && user.hasActiveSubscription();
    }

    @Override
    public int getTrialRemainingPeriod(VersionInfo versionInfo) {
        // Requires a current user. first_created is in milliseconds, like currentTimeMillis, and
        // dividing by 1000 gives seconds.
        int passedTime = (int) ((LegacyTime.currentTimeMillis() - getCurrentUser().first_created) / 1000);
        // trial period is given in days, remaining time in seconds
        int trialRemainingPeriod = getTrialAvailablePeriod(versionInfo) * 86400 - passedTime;
        return trialRemainingPeriod < 0 ? 0 : trialRemainingPeriod;
    }

    @Override
    public int getTrialAvailablePeriod(VersionInfo versionInfo) {
        // A zero or negative period from the server falls back to 14 days.
        return versionInfo.trial_availability_period <= 0 ? DEFAULT_TRIAL_AVAILABILITY_PERIOD : versionInfo.trial_availability_period;
    }

    @Override
    public boolean isAvailableTrialPeriod(VersionInfo versionInfo) {
        return getTrialRemainingPeriod(versionInfo) > 0;
    }

    @Override
    public PurchaseOption getTrialPurchaseOption() {
        return getCurrentUser().getTrialPurchaseOption();
    }

    @Override
    public PurchaseOption getTrialPurchaseOption(VersionInfo versionInfo) {
        // Returns null once the remaining trial time reaches 0.
        return isAvailableTrialPeriod(versionInfo) ? getCurrentUser().getTrialPurchaseOption() : null;
    }

    @Override
    public List<PurchaseOption> getBuySubscriptionPurchaseOptions() {
        User currentUser = getCurrentUser();
        // Returns a new empty list when there is no current user, so callers never get null.
        return currentUser == null ? new ArrayList<PurchaseOption>() : currentUser.getBuySubscriptionPurchaseOptions();
    }

    @Override
    public void setActiveProfileChild() {
        boolean userUpdated = false;

        final User iviUser = getIviUser();
        if (iviUser != null) {
            final long oldId = iviUser.getActiveProfileId();
            iviUser.setActiveProfileChild();
            userUpdated |= iviUser.getActiveProfileId() != oldId;
            writeUserToPrefs();
        }

        final User verimatrixUser = getVerimatrixUser();
        if (verimatrixUser != null) {
            final long oldId = verimatrixUser.getActiveProfileId();
            verimatrixUser.setActiveProfileChild();
            userUpdated |= verimatrixUser.getActiveProfileId() != oldId;
            writeVerimatrixToPrefs();
        }

        if (userUpdated) {
            mUserEventsListener.userUpdated(getCurrentUser());
        }
        updateUserInStatisticsLayer();
    }

    @Override
    public void setActiveProfileMaster() {
        boolean userUpdated = false;

        final User iviUser = getIviUser();
        if (iviUser != null) {
            final long oldId = iviUser.getActiveProfileId();
            iviUser.setActiveProfileMaster();
            userUpdated |= iviUser.getActiveProfileId() != oldId;
            writeUserToPrefs();
        }

        final User verimatrixUser = getVerimatrixUser();
        if (verimatrixUser != null) {
            final long oldId = verimatrixUser.getActiveProfileId();
            verimatrixUser.setActiveProfileMaster();
            userUpdated |= verimatrixUser.getActiveProfileId() != oldId;
            writeVerimatrixToPrefs();
        }

        if (userUpdated) {
            mUserEventsListener.userUpdated(getCurrentUser());
        }
        updateUserInStatisticsLayer();
    }

    @Override
    public boolean setActiveProfileId(long profileId) {
        // profileId must be 0 or more. The result is true if either user's setActiveProfileId
        // reports a change.
        Assert.assertTrue(" active profile must be selected ", profileId >= 0);
        boolean isChanged = false;
        final User iviUser = getIviUser();
        if (iviUser != null) {
            isChanged |= iviUser.setActiveProfileId(profileId);
            writeUserToPrefs();
        }
        final User verimatrixUser = getVerimatrixUser();
        if (verimatrixUser != null) {
            isChanged |= verimatrixUser.setActiveProfileId(profileId);
            writeVerimatrixToPrefs();
        }
        if (isChanged) {
            mUserEventsListener.userUpdated(getCurrentUser());
        }
        updateUserInStatisticsLayer();
        return isChanged;
    }

    @Override
    public void saveUserIfNeed(final User user) {
        // Matches mIviUser by reference or by equal id, whatever the argument's type.
        // mVerimatrixUser is matched the same way, but only for VerimatrixUser arguments.
        Assert.assertTrue(" active profile must be selected ", user.mActiveProfileId != -1L);
        boolean savedInPrefs = false;
        final User iviUser = getIviUser();
        if (iviUser == user || (iviUser != null && iviUser.id == user.id)) {
            setIviUserInner(user);
            writeUserToPrefs();
            savedInPrefs = true;
        }
        final User verimatrixUser = getVerimatrixUser();
        if (user instanceof VerimatrixUser && (verimatrixUser == user || (verimatrixUser != null && verimatrixUser.id == user.id))) {
            setVerimatrixUserInner(user);
            writeVerimatrixToPrefs();
            savedInPrefs = true;
        }
        final User savedUser = getCurrentUser();
        // Notifies only when something was saved and the current user has the same id. For
        // example, saving a VerimatrixUser while an mIviUser with another id is current updates
        // storage silently.
        if (savedInPrefs && savedUser != null && savedUser.id == user.id) {
            mUserEventsListener.userUpdated(savedUser);
        }
    }

    @Override
    public boolean isIviUserProfilesChanged(final Profile[] profiles, final User user) {
        final User iviUser = getIviUser();
        // False when there is no mIviUser or the ids differ.
        return iviUser != null && user.id == iviUser.id && checkProfilesUpdated(iviUser, profiles);
    }

    @Override
    public boolean isIviUserActiveProfileRemoved(final Profile[] profiles, final User user) {
        final User iviUser = getIviUser();
        return iviUser != null && user.id == iviUser.id && iviUser.isCurrentProfileAbsent(profiles);
    }

    @Override
    public void iviUserProfilesUpdated(final User user, final boolean isChildSelected, boolean isHintOnly) {
        final User iviUser = getIviUser();
        // Also notifies when there is no mIviUser at all, not only when the ids match.
        if (iviUser == null || user.id == iviUser.id) {
            mUserEventsListener.profilesUpdated(isChildSelected, isHintOnly);
        }
    }

    @Override
    public User getUserById(final long uid) {
        final User iviUser = getIviUser();
        if (iviUser != null && iviUser.id == uid) {
            return iviUser;
        }
        final User verimatrixUser = getVerimatrixUser();
        if (verimatrixUser != null && verimatrixUser.id == uid) {
            return verimatrixUser;
        }
        return null;
    }

    private boolean checkProfilesUpdated(final User comparableUser, final Profile[] profiles) {
        return comparableUser.isProfilesUpdated(profiles);
    }

    private void eventSubscriptionOptionsListeners(final ProductOptions subscription) {
        for (SubscriptionOptionsUpdateListener listener : mSubscriptionOptionsUpdateListeners) {
            // null entries in the set are skipped.
            if (listener != null) {
                listener.onSubscriptionOptionsUpdated(subscription);
            }
        }
    }

    /**
     * Reached only through mSubscriptionProvider.
     */
    private IviPurchase[] getSubscriptionPurchases() {
        final User user = getCurrentUser();
        return user != null ? user.getSubscriptionPurchases() : null;
    }

    /**
     * Each method delegates to the outer instance, so results follow whichever user is current at
     * call time.
     */
    private final SubscriptionProvider mSubscriptionProvider = new SubscriptionProvider() {
        @Override
        public ProductOptions getSubscriptionOptions() {
            return UserControllerImpl.this.getSubscriptionOptions();
        }
        @Override
        public boolean hasSubscriptionPaymentOptions(PsMethod[] paymentMethods) {
            return UserControllerImpl.this.hasSubscriptionPaymentOptions(paymentMethods);
        }
        @Override
        public PurchaseOption getSubscriptionPurchaseOption() {
            return UserControllerImpl.this.getSubscriptionPurchaseOption();
        }
        @Override
        public IviPurchase[] getSubscriptionPurchases() {
            return UserControllerImpl.this.getSubscriptionPurchases();
        }
        @Override
        public IviPurchase getActiveSubscription() {
            return UserControllerImpl.this.getActiveSubscription();
        }
        @Override
        public boolean hasActiveSubscription() {
            return UserControllerImpl.this.hasActiveSubscription();
        }
    };
}
