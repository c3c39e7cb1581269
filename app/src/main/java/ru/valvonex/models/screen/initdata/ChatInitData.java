/*
 * Carries the data a chat screen starts with: where it was opened from, the current scenario's
 * parameters, and an optional profile and content. create sets the origin and the parameters, and
 * withContentData adds content on the same object. Each nested parameter class implements
 * ScenarioParams and reports its ScenarioType, either fixed or derived from its fields.
 */
package ru.valvonex.models.screen.initdata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.valvonex.models.billing.PaymentOption;
import ru.valvonex.models.billing.PurchaseOption;
import ru.valvonex.models.content.ContentData;
import ru.valvonex.models.profile.Profile;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.Assert;

/**
 * <p>
 * При добавлении нового сценария чата необходимо добавить новый тип в {@link ru.valvonex.models.screen.initdata.ChatInitData.ScenarioType}
 * и реализовать для него класс параметров {@link ChatInitData.ScenarioParams};
 * <p>
 * Если для нового сценария не используются параметры, для его передачи используется {@link ChatInitData.NonParams}
 */

public class ChatInitData extends ScreenInitData {

    /**
     * ChangeCardParams and AddCardParams both report PAYMENT. Of the classes in this file, only
     * NonParams can report AUTH, CODE_LOGIN, CHANGE_CARD or CREATE_PROFILE.
     */
    public enum ScenarioType {
        AUTH,
        CODE_LOGIN,
        ACTIVATE_CERTIFICATE,
        REG_MOTIVATION_ONLY_EMAIL,
        REG_MOTIVATION_PHONE_AND_EMAIL,
        /**
         * Сценарий по встаки карты, ее удаления или перепривязки
         */
        PAYMENT,
        INACCESSIBLE_QUALITY,
        /**
         * Принудительно вызвает создание новой карты для оплаты.
         */
        CHANGE_CARD,
        CREATE_PROFILE,
        EDIT_PROFILE_NAME
    }

    /**
     * create stores the value in the from field, and nothing in this file branches on it.
     */
    public enum From {
        //Общий
        PLAYER,
        LANDING,
        MOTIVATION_TO_REG_EMAIL_POPUP,
        MOTIVATION_TO_REG_EMAIL_AND_PHONE_POPUP,
        MY_IVI_CONTINUE_WATCH_BLOCK,
        MY_IVI_WATCH_LATER_BLOCK,
        LOGIN_WATCH_LATER_BLOCK,
        CC_UPCOMING_SERIES,
        HISTORY,

        //ЛК
        PAYMENT_METHODS,
        PURCHASES,
        FLEX_MANAGEMENT_SUBSCRIPTION,
        SINGLE_CARD,


        //Заглушка, для запуска сценариев с очень простой механикой: например Авторизация или Активация сертификата
        WHATEVER,
    }

    @Value
    public From from;

    /**
     * Declared with the interface type, so any of the parameter classes below fits; the scenario
     * follows from that object's getScenarioType.
     */
    @Value(isBaseField = true)
    public ScenarioParams currentScenarioParams;

    /**
     * Neither create nor withContentData sets this, so it stays null unless it is assigned
     * directly.
     */
    @Value
    public Profile profile;

    @Value
    public ContentData contentData;

    /**
     * Sets only from and the parameters, storing each as given, even null; profile and contentData
     * stay null.
     */
    public static ChatInitData create(final From from, final ScenarioParams scenarioParams) {
        ChatInitData chatInitData = new ChatInitData();
        chatInitData.from = from;
        chatInitData.currentScenarioParams = scenarioParams;
        return chatInitData;
    }

    /**
     * Changes and returns this same object, so it can follow create in one chain.
     */
    public ChatInitData withContentData(final ContentData contentData) {
        this.contentData = contentData;
        return this;
    }

    public interface ScenarioParams {
        ScenarioType getScenarioType();
    }

    /**
     * For scenarios without data: the type is stored and returned as given, and the no-argument
     * constructor leaves it null.
     */
    public static class NonParams implements ScenarioParams {

        @Value
        public ScenarioType scenarioType;

        public NonParams() {
        }

        public NonParams(final ScenarioType scenarioType) {
            this.scenarioType = scenarioType;
        }

        @Override
        public ScenarioType getScenarioType() {
            return scenarioType;
        }
    }

    public static class RegistrationMotivationParams implements ScenarioParams {

        @Value
        public String subscriptionPeriod;

        @Value
        public boolean isOnlyEmail;

        public RegistrationMotivationParams() {
        }

        public RegistrationMotivationParams(final String subscriptionPeriod, final boolean isOnlyEmail) {
            this.subscriptionPeriod = subscriptionPeriod;
            this.isOnlyEmail = isOnlyEmail;
        }

        @Override
        public ScenarioType getScenarioType() {
            // The type follows the flag each time it is called: true gives
            // REG_MOTIVATION_ONLY_EMAIL and false gives REG_MOTIVATION_PHONE_AND_EMAIL, so
            // changing isOnlyEmail later changes the reported scenario.
            return isOnlyEmail ? ScenarioType.REG_MOTIVATION_ONLY_EMAIL : ScenarioType.REG_MOTIVATION_PHONE_AND_EMAIL;
        }
    }

    public static class ActivateCertificateParams implements ScenarioParams {

        /**
         * May be null; the no-argument constructor leaves it so.
         */
        @Nullable
        @Value
        public String certificate;

        public ActivateCertificateParams() {
        }

        public ActivateCertificateParams(final String certificate) {
            this.certificate = certificate;
        }

        @Override
        public ScenarioType getScenarioType() {
            return ScenarioType.ACTIVATE_CERTIFICATE;
        }
    }

    public static class PaymentParams implements ScenarioParams {

        @Value
        public String title;

        @Value
        public String subTitle;

        @Value
        public PurchaseOption purchaseOption;

        public PaymentParams() {
        }

        public PaymentParams(final String title, final String subTitle, final PurchaseOption purchaseOption) {
            this.title = title;
            this.subTitle = subTitle;
            this.purchaseOption = purchaseOption;
        }

        @Override
        public ScenarioType getScenarioType() {
            return ScenarioType.PAYMENT;
        }
    }

    public static class InaccessibleQualityParams implements ScenarioParams {

        @Value
        public String title;

        @Value
        public String subTitle;

        @Value
        public PurchaseOption purchaseOption;

        /**
         * A boxed Boolean, so unlike the primitive it can hold null, which is what the no-argument
         * constructor leaves.
         */
        @Value
        public Boolean isInaccessible;

        @Value
        public String message;

        public InaccessibleQualityParams() {
        }

        public InaccessibleQualityParams(final String title,
                                         final String subTitle,
                                         final PurchaseOption purchaseOption,
                                         final Boolean isInaccessible,
                                         final String message) {
            this.title = title;
            this.subTitle = subTitle;
            this.purchaseOption = purchaseOption;
            this.isInaccessible = isInaccessible;
            this.message = message;
        }

        @Override
        public ScenarioType getScenarioType() {
            return ScenarioType.INACCESSIBLE_QUALITY;
        }
    }

    /**
     * Filled through chained setters instead of a constructor; a new instance holds null in
     * cardPaymentOption until setPaymentOption is called.
     */
    public static class ChangeCardParams implements ScenarioParams {
        @NonNull
        @Value
        public PaymentOption cardPaymentOption;

        @Value
        public boolean isTitleLinkCard;

        @Nullable
        @Value
        public String title;

        public ChangeCardParams setTitle(@Nullable final String title) {
            this.title = title;
            return this;
        }

        public ChangeCardParams setIsTitleLinkCard(final boolean isTitleLinkCard) {
            this.isTitleLinkCard = isTitleLinkCard;
            return this;
        }

        /**
         * Reports PAYMENT, as AddCardParams and PaymentParams do, so the scenario type alone does
         * not tell these three apart; only the parameter class does.
         */
        @Override
        public ScenarioType getScenarioType() {
            return ScenarioType.PAYMENT;
        }

        /**
         * The option goes through Assert.assertNotNull before it is stored.
         */
        public ChangeCardParams setPaymentOption(final PaymentOption cardPaymentOption) {
            Assert.assertNotNull(cardPaymentOption);
            this.cardPaymentOption = cardPaymentOption;
            return this;
        }
    }

    /**
     * Holds only an optional title and reports PAYMENT.
     */
    public static class AddCardParams implements ScenarioParams {

        @Nullable
        @Value
        public String title;

        public AddCardParams setTitle(@Nullable final String title) {
            this.title = title;
            return this;
        }

        @Override
        public ScenarioType getScenarioType() {
            return ScenarioType.PAYMENT;
        }
    }

    /**
     * Carries a profile and reports EDIT_PROFILE_NAME; the outer class's own profile field is
     * separate and is not filled from here.
     */
    public static class EditProfileParams implements ScenarioParams {

        @Value
        public Profile profile;

        public EditProfileParams(){}

        public EditProfileParams(final Profile profile) {
            this.profile = profile;
        }

        @Override
        public ScenarioType getScenarioType() {
            return ScenarioType.EDIT_PROFILE_NAME;
        }
    }
}
