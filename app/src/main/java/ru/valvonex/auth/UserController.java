package ru.valvonex.auth;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.billing.PsMethod;
import ru.valvonex.models.billing.PurchaseOption;
import ru.valvonex.models.profile.Profile;
import ru.valvonex.models.user.ICurrentUserProvider;
import ru.valvonex.models.user.SubscriptionProvider;
import ru.valvonex.models.user.User;
import ru.valvonex.models.user.VerimatrixUser;

/**
 * Отвечает за сохранение данных IVI и Verimatrix. Позволяет получить данные текущего авторизированного пользователя.
 */

public interface UserController extends ICurrentUserProvider {

    interface SubscriptionOptionsUpdateListener {
        void onSubscriptionOptionsUpdated(ProductOptions options);
    }

    /**
     * Callbacks for user and profile changes, registered through setUserEventsListener.
     */
    interface UserEventsListener {
        /**
         * Вызывается, когда были обновлены профили.
         * @param isChildProfileRemoved when true, indicates active profile (child) that has just been removed
         * @param isMasterProfileChanged when true, indicates that active profile (child or master) was also updated
         */
        void profilesUpdated(boolean isChildProfileRemoved, boolean isMasterProfileChanged);

        void userInitialized(User iviUser);

        void userUpdated(User newCurrentUser);

        void verimatrixUserAuthorized();
    }

    void setUserEventsListener(UserEventsListener userEventsListener);

    /**
     * @return Авторизованный в ivi пользователь.
     */
    User getCurrentUser();

    /**
     * @return Авторизованный в Невидимке пользователь.
     */
    VerimatrixUser getVerimatrixUser();

    boolean isCurrentUserIvi();

    String getCurrentUserSession();

    /**
     * Get {@link SubscriptionProvider} for current user
     *
     * @return {@link SubscriptionProvider}
     */
    SubscriptionProvider getUserSubscriptionProvider();

    void setIviUser(User iviUser);

    void setVerimatrixUser(VerimatrixUser verimatrixUser);

    void setVerimatrixUserComigo(VerimatrixUser verimatrixUserComigo);

    /**
     * Null is accepted.
     */
    void setCurrentUserComigo(@Nullable User comigoUser);

    /**
     * Nullable, so callers must handle the case where no user is returned for the given id.
     */
    @Nullable
    User getUserById(long userId);

    long getCurrentUserId();

    User getIviUser();

    boolean resetIviUser();

    void saveUpdatedUserSettings(User user);

    boolean setActiveProfileId(long id);

    void setActiveProfileMaster();

    void setActiveProfileChild();

    long getMasterProfileId();

    boolean isDebug();

    boolean isIviUserProfilesChanged(Profile[] newProfiles, User user);

    boolean isIviUserActiveProfileRemoved(Profile[] newProfiles, User user);

    void iviUserProfilesUpdated(User user, boolean isCheckNeedSave, boolean isForceSave);

    void setSubscriptionOptions(ProductOptions options);

    ProductOptions getSubscriptionOptions();

    boolean isSubscriptionOptionsReady();

    void saveUserIfNeed(User user);

    //In days
    int getTrialAvailablePeriod(VersionInfo info);

    /**
     * Each listener added here receives onSubscriptionOptionsUpdated with the new options. Remove
     * it with removeSubscriptionOptionsUpdateListener when it is no longer needed.
     */
    void addSubscriptionOptionsUpdateListener(SubscriptionOptionsUpdateListener listener);

    void removeSubscriptionOptionsUpdateListener(SubscriptionOptionsUpdateListener listener);

    IviPurchase getActiveSubscription();

    boolean hasActiveSubscription();

    boolean hasSubscriptionPaymentOptions(PsMethod[] psMethods);

    PurchaseOption getSubscriptionPurchaseOption();

    List<PurchaseOption> getBuySubscriptionPurchaseOptions();

    PurchaseOption getTrialPurchaseOption();

    /**
     * This overload takes the VersionInfo, like the other trial-period methods. The overload
     * without it works without any version data.
     */
    PurchaseOption getTrialPurchaseOption(VersionInfo info);

    int getTrialRemainingPeriod(final VersionInfo info);

    boolean isAvailableTrialPeriod(final VersionInfo info);

    /**
     * Static entry point that delegates to UserControllerImpl, so code using the interface never
     * names the implementation class.
     */
    static UserController getInstance() {
        return UserControllerImpl.getInstance();
    }

    /**
     * Определяет, должен ли пользователь сохраняться как старый, либо в новом формате
     *
     *
     * @param helper экземпляр helper'а для чтения старого юзера
     */
    static void setUserReaderForOldModel(@Nullable UserReaderForOldModel helper) {
        // Null is allowed here. The helper goes straight to UserControllerImpl, which decides
        // whether users are read and saved in the old or the new format.
        UserControllerImpl.setUserReaderForOldModel(helper);
    }
}
