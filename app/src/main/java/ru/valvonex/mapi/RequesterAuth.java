/*
 * Builds the account sign-in, registration, login-code, user-info and merge calls and passes each
 * one to IviHttpRequester.getWithRxNoCache, returning an Observable of RequestResult. Each method
 * follows the same path: a RequestBuilder is made from a MapiUrls constant plus parameter setters,
 * named parameters are put on it, and it is wrapped in a MapiRequest, MapiPostRequest or
 * MapiSimplePostRequest typed to the expected model. The class holds no state, so calls can be
 * made in any order, and the two social logins share requestLoginAuth.
 */
package ru.valvonex.mapi;

import io.reactivex.Observable;

import ru.valvonex.mapi.request.MapiPostRequest;
import ru.valvonex.mapi.request.MapiRequest;
import ru.valvonex.mapi.request.MapiSimplePostRequest;
import ru.valvonex.mapi.result.RequestResult;
import ru.valvonex.model.api.RequestBuilder;
import ru.valvonex.models.Merge;
import ru.valvonex.models.RegisterPhoneResult;
import ru.valvonex.models.auth.RegisterResult;
import ru.valvonex.models.loginbycode.LoginCodeCheckResult;
import ru.valvonex.models.loginbycode.LoginCodeConfirmationResult;
import ru.valvonex.models.loginbycode.LoginCodeRequestResult;
import ru.valvonex.models.user.User;

/**
 * Methods differ mainly in their setters: getDefaultParamSetters, getMasterParamSetters, or
 * AppVersionSetter paired with USER_AB_BUCKET_SETTER.
 */
public final class RequesterAuth {

    //region --------------------------- [COMMON] ---------------------------------------------------------------------------------------------------------------------------------------------
    public static Observable<RequestResult<LoginCodeRequestResult>> requestLoginCodeRx(final int appVersion, final String deviceId) {
        // Uses the same CONFIRM_LOGIN_CODE URL as confirmLoginCode, but through MapiRequest with a
        // null second argument instead of a post, and carries only the device id.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.CONFIRM_LOGIN_CODE, Requester.getDefaultParamSetters(appVersion))
                .putParam("device", deviceId);
        final MapiRequest<LoginCodeRequestResult> loginCodeRequestResultRequest = new MapiRequest<>(requestBuilder, null, LoginCodeRequestResult.class);
        return IviHttpRequester.getWithRxNoCache(loginCodeRequestResultRequest, false);
    }

    public static Observable<RequestResult<LoginCodeConfirmationResult>> confirmLoginCode(final int appVersion, final String code, final String deviceId) {
        // The only call in this class built with getMasterParamSetters; code and device id are
        // posted and parsed into LoginCodeConfirmationResult.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.CONFIRM_LOGIN_CODE, Requester.getMasterParamSetters(appVersion))
                .putParam("code", code)
                .putParam("device", deviceId);
        final MapiPostRequest<LoginCodeConfirmationResult> loginCodeRegisterResultRequest = new MapiPostRequest<>(requestBuilder, LoginCodeConfirmationResult.class);
        return IviHttpRequester.getWithRxNoCache(loginCodeRegisterResultRequest, false);
    }

    public static Observable<RequestResult<LoginCodeCheckResult>> checkLoginCodeRx(final int appVersion, final String code) {
        // Only the code is posted here; unlike the other login-code calls, no device id is sent.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.CHECK_LOGIN_CODE, Requester.getDefaultParamSetters(appVersion))
                .putParam("code", code);
        final MapiPostRequest<LoginCodeCheckResult> mapiPostRequest = new MapiPostRequest<>(requestBuilder, LoginCodeCheckResult.class);
        return IviHttpRequester.getWithRxNoCache(mapiPostRequest, false);
    }

    public static Observable<RequestResult<User>> requestLoginRx(final int appVersion, final String login, final String password, final String deviceId) {
        // The login value goes out under the parameter name email whatever its form, and the reply
        // is parsed straight into User.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.LOGIN, Requester.getDefaultParamSetters(appVersion))
                .putParam("email", login)
                .putParam("password", password)
                .putParam("device", deviceId);
        final MapiPostRequest<User> request = new MapiPostRequest<>(requestBuilder, User.class);
        return IviHttpRequester.getWithRxNoCache(request, false);
    }

    public static Observable<RequestResult<RegisterResult>> registerRx(final int appVersion, final String login, final String password, final String passwordRepeat, final boolean agreeToGetNews, final String deviceId) {
        // No local comparison of password and passwordRepeat happens; both are sent as given, and
        // agreeToGetNews is put as the boolean user_popup.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.REGISTRATION, Requester.getDefaultParamSetters(appVersion))
                .putParam("email", login)
                .putParam("password", password)
                .putParam("password_repeat", passwordRepeat)
                .putParam("user_popup", agreeToGetNews)
                .putParam("device", deviceId);
        final MapiPostRequest<RegisterResult> regForm = new MapiPostRequest<>(requestBuilder, RegisterResult.class);
        return IviHttpRequester.getWithRxNoCache(regForm, false);
    }

    /**
     * Generic over the User subtype so the caller gets its own model class back; the session is
     * sent as a parameter and later copied onto the parsed user.
     */
    public static <T extends User> Observable<RequestResult<T>> requestUserInfoRx(final int appVersion, final String session, final Class<T> userClass) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.USER_INFO, new Requester.AppVersionSetter(appVersion), ParamNames.USER_AB_BUCKET_SETTER)
                .putParam("session", session);
        final MapiRequest<T> mapiRequest = new MapiRequest<>(requestBuilder, null, userClass);
        // setSession runs only when notEmpty() holds, so error results pass through untouched,
        // while a successful user carries the session it was fetched with.
        return IviHttpRequester.getWithRxNoCache(mapiRequest, false).doOnNext(result -> {
            if (result.notEmpty()) {
                result.get().setSession(session);
            }
        });
    }

    /**
     * Posts phone, code and device id using the app-version and AB-bucket setters instead of the
     * default setters.
     */
    public static Observable<RequestResult<User>> requestLoginPhoneRx(final int appVersion, final String phone, final String code, final String deviceId) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.LOGIN_PHONE, new Requester.AppVersionSetter(appVersion), ParamNames.USER_AB_BUCKET_SETTER)
                .putParam("phone", phone)
                .putParam("code", code)
                .putParam("device",  deviceId);
        final MapiPostRequest<User> mapiRequest = new MapiPostRequest<>(requestBuilder, User.class);
        return IviHttpRequester.getWithRxNoCache(mapiRequest, false);
    }

    public static Observable<RequestResult<RegisterPhoneResult>> userRegisterPhoneRx(final int appVersion, final String phone, final String deviceId) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.REGISTER_PHONE, new Requester.AppVersionSetter(appVersion), ParamNames.USER_AB_BUCKET_SETTER)
                .putParam("phone", phone)
                .putParam("device", deviceId);
        final MapiPostRequest<RegisterPhoneResult> registerPostRequest = new MapiPostRequest<>(requestBuilder, RegisterPhoneResult.class);
        return IviHttpRequester.getWithRxNoCache(registerPostRequest, false);
    }

    /**
     * Differs from requestLoginFacebook only in its URL; both put the device id and delegate the
     * rest to requestLoginAuth.
     */
    public static Observable<RequestResult<User>> requestLoginVkontakteRx(final int appVersion, final String userId, final String deviceId) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.LOGIN_VKONTAKTE, Requester.getDefaultParamSetters(appVersion))
                .putParam("device", deviceId);
        return requestLoginAuth(requestBuilder, userId);
    }
    //endregion ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private static Observable<RequestResult<User>> requestLoginAuth(final RequestBuilder requestBuilder, final String userId) {
        // Changes the caller's builder in place: userId is put under access_token before the User
        // post is built.
        requestBuilder.putParam("access_token", userId);
        final MapiPostRequest<User> getUserRequest = new MapiPostRequest<>(requestBuilder, User.class);
        return IviHttpRequester.getWithRxNoCache(getUserRequest, false);
    }

    public static Observable<RequestResult<User>> requestLoginFacebook(final int appVersion, final String userId, final String deviceId) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.LOGIN_FACEBOOK, Requester.getDefaultParamSetters(appVersion))
                .putParam("device", deviceId);
        return requestLoginAuth(requestBuilder, userId);
    }

    /**
     * Sends both sessions held by Merge; MapiSimplePostRequest takes no model class, so the result
     * is RequestResult<Boolean>.
     */
    public static Observable<RequestResult<Boolean>> merge(final int appVersion, final Merge merge) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.MERGE, new Requester.AppVersionSetter(appVersion), ParamNames.USER_AB_BUCKET_SETTER);
        requestBuilder.putParam("session", merge.getSession());
        requestBuilder.putParam("rightsession", merge.getRightSession());
        final MapiSimplePostRequest request = new MapiSimplePostRequest(requestBuilder);
        return IviHttpRequester.getWithRxNoCache(request, false);
    }

}
