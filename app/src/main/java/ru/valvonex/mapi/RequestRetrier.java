package ru.valvonex.mapi;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.net.SocketTimeoutException;

import ru.valvonex.models.Controls;
import ru.valvonex.models.response.ErrorObject;
import ru.valvonex.tools.retrier.Retrier;
import ru.valvonex.tools.retrier.RetrierErrorDetails;

/**
 * Retrier for mapi requests. Failures are typed as MapiError and collected in a
 * MapiErrorContainer, which createErrorContainer builds fresh each time it is called.
 */
public abstract class RequestRetrier<RequestResult> extends Retrier<RequestResult, RequestRetrier.MapiError, RequestRetrier.MapiErrorContainer> {

    public RequestRetrier() { }

    public RequestRetrier(final int maxAttempts) {
        super(maxAttempts);
    }

    public RequestRetrier(final int maxAttempts, final long delayInMillis, final long maxDelayInMillis) {
        super(maxAttempts, delayInMillis, maxDelayInMillis);
    }

    @Override
    protected MapiErrorContainer createErrorContainer() {
        return new MapiErrorContainer();
    }

    @Override
    protected RetrierErrorDetails getErrorDetails(final Exception exception) {
        // Only a SocketTimeoutException is classified here, as SERVER_RESPONSE_ERROR. Every other
        // exception returns null details.
        RetrierErrorDetails<MapiError> retrierErrorDetails = null;
        if (exception instanceof SocketTimeoutException) {
            retrierErrorDetails = new RetrierErrorDetails<>(true, MapiError.SERVER_RESPONSE_ERROR, false);
        }
        return retrierErrorDetails;
    }

    /**
     * Each constant carries a fixed numeric ErrorCode. Codes are negative for NO_ERROR (-1),
     * ERROR_UNKNOWN (-2) and SERVER_RESPONSE_ERROR (-3), and positive for the rest.
     */
    public enum MapiError {
        /**
         * The no-arg constructor gives this constant NO_ERROR_CODE, so its ErrorCode is -1.
         */
        NO_ERROR, //Нет ошибки
        SERVER_RESPONSE_ERROR(-3), //Сервер не успел ответить за отведенное время
        ERROR_UNKNOWN(-2), //Неизвестная сетевая ошибка
        BASE_BILLING_EXCEPTION(1), //Базовая ошибка Billing, любая ошибка, связанная с Billing
        APP_STORE_ERROR(2), //Ошибка при работе с Android Market
        JSON_DECODE_ERROR(6), //Ошибка парсинга
        INVALID_DATA(7), //Неверные данные
        AUTH_UNHANDLED_ERROR(100), //необрабатываемые серверные ошибки
        MERGE_USER_INTO_HIMSELF(101), //Слияние аккаунта с самим собой (merge_user_into_himself)
        USER_ALREADY_EXISTS(105), //Пользователь уже существует (user_already_exists)
        USER_NOT_FOUND(107), //Пользователь не найден (user_not_found)
        TOO_MANY_REQUESTS(109), //Слишком много запросов (too_many_requests)
        ERROR_CODE_EMAIL_EXIST(110), //Такой e-mail уже есть (error_email_exist)
        PASSWORD_TOO_LONG(111), //Слишком длинный пароль (password_too_long)
        INCORRECT_LOGIN_OR_PASSWORD(112), //Неправильный логин или пароль (incorrect_login_or_password)
        VERIMATRIX_AUTH_FAILED(113), //Не удалось авторизоваться на verimatrix (verimatrix_auth_failed)
        SOCIAL_AUTH_FAILED(114), //Не удалось авторизоваться в соцсети (social_auth_failed)
        FORBIDDEN_MERGE_ITSELF(115), //Запрещено сливать аккаунт с самим собой (forbidden_merge_itself)
        PASSWORD_TOO_SHORT(116), //Слишком короткий пароль (password_too_short)
        PASSWORDS_NOT_MATCH(117), //Пароли не совпадают (passwords_not_match)
        SESSION_ERROR(118), //Ошибка сессии (session_error)
        SMS_LIFETIME_EXCEEDED(119), //Время жизни СМС-кода истекло (sms_lifetime_exceeded)
        INVALID_PHONE_BAD_FORM(120), //Неправильный формат телефона/неправильный телефон (invalid_phone_bad_form)
        INVALID_FORM(121), //Неправильная форма (invalid_form)
        SMS_RATE_LIMIT_EXCEEDED(122), //превышено количество попыток отправки смс (sms_rate_limit_exceeded)
        EXTERNAL_ID_NOT_FOUND(123), //пользователь не привязан к соцсети (external_id_not_found)
        MAIN_ACCOUNT_CAN_NOT_UNBIND(124),
        PROHIBITED_MERGE_CONFLICTING_CURRENCY(125), //Запрет слияния при разной валюте (prohibited_merge_conflicting_currency)
        MERGE_FAIL_STORAGELESS_CANT_BE_PARENT(126), //Неправильно указаны аргументы при мерже (merge_fail_storageless_cant_be_parent)
        MERGE_FAIL_SAME_TOKEN(127),
        UNABLE_SEND_SMS(130), //не удалось отправить смс (unable_send_sms)
        SMS_REGISTER_NOT_AVAILABLE_IN_VERSION(131), //регистрация по номеру недоступна в этой версии (sms_register_not_available_in_version)
        INVALID_VALUE(132), //Некорректное значение (invalid_value)
        AUTH_BY_CODE_IS_RESTRICTED(133), //вход с помощью кода запрещен (auth_by_code_is_restricted)
        AUTH_CANT_CREATE_UNIQ_CODE(134), //Не получилось создать уникальный код (auth_cant_create_unique_code)
        STORAGELESS_NOT_ALLOWED(135),
        LOGIN_CODE_NOT_FOUND(136), //Код для авторизации по коду не найден (login_code_not_found)
        CAN_NOT_CONFIRM_SELF_CODE(137), //нельзя подтвердить собственный код (can_not_confirm_self_code)
        LOGIN_CODE_EXPIRED(138), //Время жизни кода авторизации истекло (login_code_expired)
        AUTH_CODE_FROM_ANOTHER_USER(139), //код авторизации от другого пользователя (auth_code_from_another_user)
        LOGIN_CODE_NOT_CONFIRMED(140), //Код авторизации не подтвержден (login_code_not_confirmed)
        AUTH_BY_CODE_RESTRICTED(141), //нет возможности авторизации с помощью кода (auth_by_code_restricted)
        VALUE_INVALID(142), //недопустимое значение (value_invalid)
        BAD_SIGNATURE(143), //неверная подпись (bad_signature)
        PARTNER_NOT_FOUND(144), //партнёр не найден (partner_not_found)
        INVALID_LINK(145), //неверная ссылка (invalid_link)
        EMAIL_ALREADY_CONFIRMED(146), //Этот email уже подтвержден (email_already_confirmed)
        EMAIL_CONFIRM_FAILED(147), //не удалось подтвердить email (email_confirm_failed)
        BIND_NOT_ALLOWED(148), //привязка не разрешена (bind_not_allowed)
        BIND_NOT_POSSIBLE(149), //привязка невозможна (bind_not_possible)
        VERIMATRIX_BLACKLISTED(150), //Этот верификатор занесён в черный список (verimatrix_blacklisted)
        EMAIL_INVALID(151), //неправильный email (email_invalid)
        PHONE_INVALID(152), //неправильный номер телефона (phone_invalid)


        PROFILE_COUNT_EXCEED(160),              //Превышено число профилей- уведомление
        ADULT_PROFILE_COUNT_EXCEED(161),        //Превышено число взрослых профилей- уведомление
        CHILD_PROFILE_COUNT_EXCEED(162),        //Превышено число детских профилей- уведомление


        BASE_BILLING_EXCEPTON(203), //Базовая ошибка Billing
        BILLING_VERIFY_ERROR(204), //Не удалось проверить покупку - билинг
        BILLING_GOT_ANDROID_RESPONSE_EXCEPTION(208), //ошибка процесса покупки в Android (на стороне клиента)

        EMPTY_ANSWER(301),
        ALREADY_IN_QUEUE(308),
        /**
         * Declaration order does not follow code order. Here 304 comes after 308, and later 1220
         * comes before 1208. So ordinal() or values() order cannot stand in for sorting by
         * ErrorCode.
         */
        NOT_MODIFIED(304),
        ALREADY_REMOVED_FROM_QUEUE(309),
        INVALID_ANSWER(320),
        UNKNOWN_PROVIDER(330),

        APP_UNAVAILABLE_FOR_THIS_REGION(333),
        APP_REGION_NOT_FOUND(334),

        ERROR_CONNECT_LICENSE_SERVER(340),


        ARG_IS_INVALID(400),


        PRODUCT_ID_INVALID(401),
        TOKEN_NOT_FOUND(404),
        CAPTAIN_AMERICA_HAS_FOUND_US(500),

        HYDRAY_TIMEOUT_ERROR(501),
        HTTP_REQUEST_ERROR(800), //Обертка для ошибок во время соединения
        HTTP_REQUEST_NON_200(801), //Код ответа не 200

        UGC_UNHANDLED_ERROR(900),


        NOT_IN_FAVORITES(901),
        ALREADY_IN_FAVORITES(902),

        ALREADY_HIDDEN(903),

        ITEM_DOES_NOT_EXIST(904),
        ITEM_ALREADY_DELETED(905),
        ITEM_WAS_NOT_DELETED_YET(906),
        CAN_NOT_RESTORE(907),

        REMOVED_BY_MODS(908),


        TEXT_VALIDATION_ERROR(910),    //Текст не прошёл проверку
        VALUE_VALIDATION_ERROR(911),
        ALREADY_LIKED(912),
        CAN_NOT_LIKE(913),



        COMMEND_VALIDATION_ERROR(914),
        COMMEND_MAX_DEPTH_EXCEED(915),
        CANNOT_EDIT(916),
        OBJECT_ALREADY_EXIST(920),

        PIN_ARGS_WRONG(930),
        PIN_ALREADY_EXIST(931),
        EXTERNAL_API_ERROR(1100),
        DATA_NOT_FOUND(1101),
        ACCESS_DENIED(1102),
        NOT_IMPLEMENTED(1103),
        TV_UNAVAILABLE(1104),
        TV_NOT_PAID(1105),

        PROFIT_ERROR_1200(1200),

        PROFIT_PAGE_NOT_FOUND(1204),
        OBJECT_FOR_ID_NOT_FOUND(1220),
        PROFIT_ERROR_1208(1208),
        BILLING_INCORRECT_REQUEST(1209),
        NEED_MORE_MONEY(1210),
        PROFIT_HTTP_ERROR_CODE(1212),
        CONTENT_PURCHASE_BLOCKED(1216), //Покупка запрещена
        OBJECT_NOT_AVAILABLE_FOR_PURCHASE(1218),
        OPERATION_REQUIRES_BANK_CARD(1221),
        UNABLE_TO_ACTIVATE_CERTIFICATE(1222),
        USER_NOT_OWN_PURCHASE(1225),
        PURCHASE_STATUS_NOT_OK(1226),
        PURCHASE_NOT_PREORDER(1227), //пользователь не обладает предзаказом
        ALREADY_WATCHED_PREORDER_CANNOT_CANCEL(1228),
        GET_STATEMENT_ALREADY_IN_QUEUE(1230),

        PROFIT_ERROR_1300(1300),
        COLLECTION_NO_CONTENT(1301),
        SESSION_PARAMETER_ERROR_1331(1331),

        SIGN_INVALID(1332),
        EMAIL_NOT_EXIST(1333),

        STRANGE_BILLING_ERROR(1400),
        TRY_LATER(1405),
        ETERNAL_ERROR(1410),
        CERTIFICATE_IS_ALREADY_USED(1411),
        CERTIFICATE_IS_EXPIRED(1412),
        DISCOUNT_SEPARATE_FROM_PURCHASE(1413),
        USER_ALREADY_OWNS(1414),
        CERTIFICATE_CANNOT_BE_ACTIVATED(1415),
        USER_ALREADY_OWNS_DISCOUNT(1416),
        DISCOUNT_NOT_STATED_YET(1417),
        ALREADY_DENIED(1418),
        CERTIFICATE_EXCEED(1419),
        CERTIFICATE_ONLY_F_TOKEN(1420),
        CERTIFICATE_REQUIRE_SUBSCRIPTION(1430),
        CERTIFICATE_REQUIRE_PAID_SUBSCRIPTION(1431),
        NO_CURRENCY(1432),
        DIFF_CURRENCY(1433),
        NO_CURRENCY2(1434),

        CERTIFICATE_CAN_NOT_PROLONG_SUBSCRIPTOIN(1440),
        CERTIFICATE_COUNTRY_ERR(1441),
        CERTIFICATE_TOO_SOON(1442),
        CAN_NOT_REMOVE_ACCOUNT_WITH_SUBSCRIPTION(1443),
        NOT_ALLOWED_ERROR(4500),
        NOT_ALLOWED_FOR_LOCATION_ERROR(4501),
        NO_REDIS_VALID_DATA(4506),
        NO_CONTENT_ADDITIONAL_DATA(4511),
        WRONG_VERSION(4512),
        NOT_ALLOWED_FOR_DOWNLOAD(4513),
        CONTENT_NOT_PURCHASED(4514),
        CONTENT_NOT_PAID(4516),
        CONTENT_UNAVAILABLE_ON_SITE(4520),
        NOT_ALLOWED_FOR_ANONYMOUS(4530);

        /**
         * The enum constructor reads this field. Java allows that only for a compile-time
         * constant, so it must stay a static final int with a literal value.
         */
        public static final int NO_ERROR_CODE = -1;

        private MapiError() {
            this(NO_ERROR_CODE);
        }

        private MapiError(final int errorCode) {
            ErrorCode = errorCode;
        }

        /**
         * Exactly two constants count as session errors: SESSION_ERROR (118) and
         * SESSION_PARAMETER_ERROR_1331 (1331). Any further session-related code has to be added
         * here as well.
         */
        public boolean isSessionError() {
            return this == SESSION_ERROR || this == SESSION_PARAMETER_ERROR_1331;
        }

        public final int ErrorCode;
    }

    /**
     * Holds the current MapiError and the ErrorObject reported with it. Each setter overwrites
     * both, so only the most recent error is kept.
     */
    public static class MapiErrorContainer extends BaseErrorContainer<MapiError> implements ErrorListener {
        protected ErrorObject mErrorObject;
        /**
         * Starts as true. A caller opts out with setDropUserOnSessionError(false).
         */
        private boolean mDropUserOnSessionError = true;

        public MapiErrorContainer() {}

        /**
         * Equivalent to calling setUnknownError(message) on an empty container: the error becomes
         * ERROR_UNKNOWN with the message wrapped in an ErrorObject.
         */
        public MapiErrorContainer(final String message) {
            mError = unknownErrorCode();
            mErrorObject = new ErrorObject(message);
        }

        @Override
        public MapiError noErrorCode() {
            return MapiError.NO_ERROR;
        }

        @Override
        public MapiError unknownErrorCode() {
            return MapiError.ERROR_UNKNOWN;
        }

        /**
         * Replaces both the error and its object. errorObject may be null; the message,
         * user-message and controls getters then return null or false.
         */
        @Override
        public void onError(final MapiError error, final ErrorObject errorObject) {
            mError = error;
            mErrorObject = errorObject;
        }

        @Override
        public boolean needDropUserOnSessionError() {
            return mDropUserOnSessionError;
        }

        @Override
        @Nullable
        public String getMessage() {
            return mErrorObject == null ? null : mErrorObject.message;
        }

        @Override
        public boolean hasUserMessage() {
            // TextUtils.isEmpty treats both null and "" as empty. So this can be false while
            // getUserMessage returns "". Check this before showing the user message.
            return mErrorObject != null && !TextUtils.isEmpty(mErrorObject.user_message);
        }

        @Override
        @Nullable
        public String getUserMessage() {
            return mErrorObject == null ? null : mErrorObject.user_message;
        }

        @Override
        public boolean hasControls() {
            // True only when an ErrorObject exists and its controls field is set.
            return mErrorObject != null && mErrorObject.controls != null;
        }

        @Nullable
        public Controls getControls() {
            return mErrorObject == null ? null : mErrorObject.controls;
        }

        @Override
        public void setUnknownError(final String message) {
            mError = unknownErrorCode();
            mErrorObject = new ErrorObject(message);
        }

        /**
         * Same as setUnknownError, but also stores a user-facing message. It returns this so calls
         * can be chained.
         */
        public MapiErrorContainer setUnknownUserMessageError(final String message, final String userMessage) {
            mError = unknownErrorCode();
            mErrorObject = new ErrorObject(message, userMessage);
            return this;
        }

        /**
         * Returns this so the flag can be set inline when the container is built.
         */
        public MapiErrorContainer setDropUserOnSessionError(boolean dropUserOnSessionError) {
            mDropUserOnSessionError = dropUserOnSessionError;
            return this;
        }

        @Override
        public String toString() {
            return "{" +
                    "mErrorObject=" + mErrorObject +
                    ", mError=" + mError +
                    ", mDropUserOnSessionError=" + mDropUserOnSessionError +
                    '}';
        }
    }

    /**
     * Receives a typed error plus its ErrorObject. MapiErrorContainer implements it by storing
     * both.
     */
    public interface ErrorListener {
        void onError(final MapiError error, final ErrorObject errorObject);
        boolean needDropUserOnSessionError();
    }

}
