/*
 * Implements UserController with no state: each query returns null, false or 0, and each setter or
 * listener method ignores its argument. Nothing set through it is ever read back, so a user,
 * profile or subscription passed in is lost at once. Callers that get this controller must cope
 * with null users, sessions and purchase options.
 */
package ru.valvonex.auth;

import java.util.List;

import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.billing.PsMethod;
import ru.valvonex.models.billing.PurchaseOption;
import ru.valvonex.models.profile.Profile;
import ru.valvonex.models.user.SubscriptionProvider;
import ru.valvonex.models.user.User;
import ru.valvonex.models.user.VerimatrixUser;

/**
 * Needs no setup and keeps no fields, so any number of instances behave the same.
 */
public class EmptyUserController implements UserController {

    @Override
    public User getCurrentUser() {
        // No ivi user is ever held, so the setters above it have no effect on this result.
        return null;
    }

    @Override
    public VerimatrixUser getVerimatrixUser() {
        return null;
    }

    @Override
    public boolean isCurrentUserIvi() {
        return false;
    }

    @Override
    public String getCurrentUserSession() {
        // A null session means callers can't form authorized requests through this controller.
        return null;
    }

    @Override
    public SubscriptionProvider getUserSubscriptionProvider() {
        return null;
    }

    @Override
    public void setIviUser(User iviUser) {

    }

    @Override
    public void setVerimatrixUser(VerimatrixUser verimatrixUser) {

    }

    @Override
    public void setVerimatrixUserComigo(VerimatrixUser verimatrixUserComigo) {

    }

    @Override
    public void setCurrentUserComigo(User comigoUser) {

    }

    @Override
    public User getUserById(long userId) {
        return null;
    }

    @Override
    public long getCurrentUserId() {
        // Zero is the only id returned, and getUserById gives null for it as for any other id.
        return 0;
    }

    @Override
    public void setUserEventsListener(UserEventsListener userEventsListener) {

    }

    @Override
    public User getIviUser() {
        return null;
    }

    @Override
    public boolean resetIviUser() {
        // False tells the caller no user was reset, since none was ever stored.
        return false;
    }

    @Override
    public void saveUpdatedUserSettings(User user) {

    }

    @Override
    public boolean setActiveProfileId(long profileId) {
        // Every profile id is refused, and getMasterProfileId and isActiveProfileChild stay at 0
        // and false.
        return false;
    }

    @Override
    public void setActiveProfileMaster() {

    }

    @Override
    public void setActiveProfileChild() {

    }

    @Override
    public long getMasterProfileId() {
        return 0;
    }

    @Override
    public boolean isActiveProfileChild() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean isIviUserProfilesChanged(Profile[] newProfiles, User user) {
        return false;
    }

    @Override
    public boolean isIviUserActiveProfileRemoved(Profile[] newProfiles, User user) {
        return false;
    }

    @Override
    public void iviUserProfilesUpdated(User user, boolean isCheckNeedSave, boolean isForceSave) {

    }

    @Override
    public void setSubscriptionOptions(ProductOptions options) {

    }

    @Override
    public ProductOptions getSubscriptionOptions() {
        return null;
    }

    @Override
    public boolean isSubscriptionOptionsReady() {
        // Options never become ready, and getSubscriptionOptions matches by returning null.
        return false;
    }

    @Override
    public void saveUserIfNeed(User user) {

    }

    @Override
    public int getTrialAvailablePeriod(VersionInfo versionInfo) {
        return 0;
    }

    @Override
    public void addSubscriptionOptionsUpdateListener(SubscriptionOptionsUpdateListener listener) {

    }

    @Override
    public void removeSubscriptionOptionsUpdateListener(SubscriptionOptionsUpdateListener listener) {

    }

    /**
     * No purchase is ever held, which agrees with hasActiveSubscription returning false.
     */
    @Override
    public IviPurchase getActiveSubscription() {
        return null;
    }

    @Override
    public boolean hasActiveSubscription() {
        return false;
    }

    @Override
    public boolean hasSubscriptionPaymentOptions(PsMethod[] psMethods) {
        return false;
    }

    @Override
    public PurchaseOption getSubscriptionPurchaseOption() {
        return null;
    }

    @Override
    public List<PurchaseOption> getBuySubscriptionPurchaseOptions() {
        // Returns null rather than an empty list, so iterating over the result without a null
        // check throws NullPointerException.
        return null;
    }

    @Override
    public PurchaseOption getTrialPurchaseOption() {
        return null;
    }

    @Override
    public PurchaseOption getTrialPurchaseOption(VersionInfo versionInfo) {
        return null;
    }

    @Override
    public int getTrialRemainingPeriod(VersionInfo versionInfo) {
        // Zero remaining days agrees with isAvailableTrialPeriod returning false for any version
        // info.
        return 0;
    }

    @Override
    public boolean isAvailableTrialPeriod(VersionInfo versionInfo) {
        return false;
    }
}
