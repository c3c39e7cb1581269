/*
 * Builds user-API requests for account and profile work: validation, password reset, logout, email
 * confirmation, saving user info, listing, creating, logging into and deleting profiles, and
 * refreshing a session. Each method fills a RequestBuilder with an endpoint, setters that add
 * shared parameters, and its own parameters, then passes a typed MAPI request to IviHttpRequester.
 * Every method except the deprecated loadUserValidateInfo returns an RxJava Observable of
 * RequestResult; that one does a blocking POST and may throw IOException. Optional text parameters
 * are left out when they are null or empty rather than sent blank.
 */
package ru.valvonex.mapi;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.Locale;

import ru.valvonex.mapi.request.MapiArrayRequest;
import ru.valvonex.mapi.request.MapiPostRequest;
import ru.valvonex.mapi.request.MapiSimplePostRequest;
import ru.valvonex.mapi.result.RequestResult;
import ru.valvonex.model.api.RequestBuilder;
import ru.valvonex.models.profile.Profile;
import ru.valvonex.models.profile.ProfileSession;
import ru.valvonex.models.profile.ProfileType;
import ru.valvonex.models.user.UserValidateInfo;
import ru.valvonex.tools.cache.ICacheManager;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.DateUtils;

public final class RequesterUser {

    /**
     * Blocking counterpart of loadUserValidateInfoRx: it uses the same endpoint and parameters,
     * but parses the response directly into UserValidateInfo and hands errorListener to that
     * parsing step.
     */
    @Deprecated
    public static UserValidateInfo loadUserValidateInfo(int version, String value, CharSequence expectedType, RequestRetrier.ErrorListener errorListener)
            throws IOException {
        final RequestBuilder url = new RequestBuilder(MapiUrls.USER_VALIDATE, Requester.getDefaultParamSetters(version))
                .putParam("value", value);
        // TextUtils.isEmpty treats null and zero length alike, so a null expectedType simply omits
        // expected_type.
        if (!TextUtils.isEmpty(expectedType)) {
            url.putParam("expected_type", expectedType);
        }
        return IviHttpRequester.getResponseObject(IviHttpRequester.requestPost(url), UserValidateInfo.class, errorListener);
    }

    public static Observable<RequestResult<Boolean>> resetPasswordRx(int version, String email, String deviceName) {
        final RequestBuilder url = new RequestBuilder(MapiUrls.RESET_PASSWORD, Requester.getDefaultParamSetters(version))
                .putParam("email", email)
                .putParam("device", deviceName);
        // Wrapped in MapiSimplePostRequest, whose result is a Boolean rather than a parsed model
        // object.
        return IviHttpRequester.getWithRxNoCache(new MapiSimplePostRequest(url));
    }

    public static Observable<RequestResult<Boolean>> requestLogoutRx(int version, String session, String deviceName) {
        // Uses only the app-version setter plus ParamNames.USER_AB_BUCKET_SETTER instead of the
        // default setters; the session to end is passed explicitly.
        final RequestBuilder builder = new RequestBuilder(MapiUrls.LOGOUT, new Requester.AppVersionSetter(version), ParamNames.USER_AB_BUCKET_SETTER)
                .putParam("session", session)
                .putParam("device", deviceName);
        return IviHttpRequester.getWithRxNoCache(new MapiSimplePostRequest(builder));
    }

    public static Observable<RequestResult<Boolean>> requestEmailConfirmationRx(int appVersion, boolean userPopup, boolean emailPasswordPopup, String deviceName) {
        final RequestBuilder builder = new RequestBuilder(MapiUrls.EMAIL_CONFIRMATION, Requester.getDefaultParamSetters(appVersion))
                .putParam("device", deviceName)
                .putParam("user_popup", userPopup)
                .putParam("set_password", emailPasswordPopup);
        return IviHttpRequester.getWithRxNoCache(new MapiSimplePostRequest(builder));
    }

    public static Observable<RequestResult<UserValidateInfo>> loadUserValidateInfoRx(int appVersion, String value) {
        // Convenience overload: a null expectedType means expected_type is not sent.
        return loadUserValidateInfoRx(appVersion, value, null);
    }

    public static Observable<RequestResult<UserValidateInfo>> loadUserValidateInfoRx(int appVersion, String value, @Nullable CharSequence expectedType) {
        final RequestBuilder builder = new RequestBuilder(MapiUrls.USER_VALIDATE, Requester.getDefaultParamSetters(appVersion))
                .putParam("value", value);

        if (!TextUtils.isEmpty(expectedType)) {
            builder.putParam("expected_type", expectedType);
        }

        return IviHttpRequester.getWithRxNoCache(new MapiPostRequest(builder, UserValidateInfo.class));
    }

    public static Observable<RequestResult<Boolean>> saveUserInfo(int version, String deviceId, CharSequence pushToken) {
        final RequestBuilder builder = new RequestBuilder(MapiUrls.USER_INFO_SAVE, Requester.getDefaultParamSetters(version));
        // Timezone and language are read from the device at call time, so they reflect its current
        // settings, not a stored value.
        builder.putParam("tz", DateUtils.getTimezone());
        builder.putParam("lang", Locale.getDefault().getLanguage());
        // A missing push token is left out rather than sent empty; device_id is always added.
        if (!TextUtils.isEmpty(pushToken)) {
            builder.putParam("push_token", pushToken);
        }
        builder.putParam("device_id", deviceId);
        return IviHttpRequester.getWithRxNoCache(new MapiSimplePostRequest(builder));
    }

    public static Observable<RequestResult<Boolean>> editProfileNick(int version, String profileNick) {
        // Posts to the same USER_INFO_SAVE endpoint as saveUserInfo, sending nick with timezone
        // and language but no device_id or push token.
        final RequestBuilder builder = new RequestBuilder(MapiUrls.USER_INFO_SAVE, Requester.getDefaultParamSetters(version));
        builder.putParam("tz", DateUtils.getTimezone());
        builder.putParam("lang", Locale.getDefault().getLanguage());
        builder.putParam("nick", profileNick);
        return IviHttpRequester.getWithRxNoCache(new MapiSimplePostRequest(builder));
    }

    public static Observable<RequestResult<Profile[]>> getProfiles(int version, final ICacheManager cache, final CharSequence session) {
        // A custom two-element setter array replaces the defaults: one sets the app version, and a
        // lambda adds session only when it is non-empty, so a call without a session sends none at
        // all.
        final RequestBuilder.RequestParamSetter[] setters = new RequestBuilder.RequestParamSetter[2];
        setters[0] = new Requester.AppVersionSetter(version);
        setters[1] = urlBuilder -> {
            if (!TextUtils.isEmpty(session)) {
                urlBuilder.putParam("session", session);
            }
        };
        final RequestBuilder builder = new RequestBuilder(MapiUrls.PROFILES, setters);
        // The cache manager goes into MapiArrayRequest, which parses the response as a Profile
        // array; false is passed as getWithRxNoCache's second argument here and in the other
        // profile calls.
        return IviHttpRequester.getWithRxNoCache(new MapiArrayRequest(builder, cache, Profile.class), false);
    }

    public static Observable<RequestResult<ProfileSession>> createProfile(int version, final CharSequence session, final ProfileType kind,
                                                                                 final CharSequence firstname, final CharSequence lastname,
                                                                                 final CharSequence nick, final int gender,
                                                                                 final CharSequence birthday) {
        final RequestBuilder.RequestParamSetter[] setters = new RequestBuilder.RequestParamSetter[2];
        setters[0] = new Requester.AppVersionSetter(version);
        setters[1] = urlBuilder -> {
            if (!TextUtils.isEmpty(session)) {
                urlBuilder.putParam("session", session);
            }
        };
        final RequestBuilder builder = new RequestBuilder(MapiUrls.PROFILE, setters)
                .putParam("kind", kind.getToken())
                .putParam("tz", DateUtils.getTimezone())
                .putParam("lang", Locale.getDefault().getLanguage());
        if (!TextUtils.isEmpty(firstname)) {
            builder.putParam("firstname", firstname);
        }
        if (!TextUtils.isEmpty(lastname)) {
            builder.putParam("lastname", lastname);
        }
        // Gender is sent only when positive; for example, gender 0 leaves the parameter out, while
        // gender 2 sends gender=2.
        if (gender > 0) {
            builder.putParam("gender", gender);
        }
        if (!TextUtils.isEmpty(nick)) {
            builder.putParam("nick", nick);
        }
        if (!TextUtils.isEmpty(birthday)) {
            builder.putParam("birthday", birthday);
        }
        return IviHttpRequester.getWithRxNoCache(new MapiPostRequest(builder, ProfileSession.class), false);
    }

    public static Observable<RequestResult<ProfileSession>> profileLogin(int appVersion, final CharSequence sessionToken,
                                                                                final long uid) {
        final RequestBuilder.RequestParamSetter[] setters = new RequestBuilder.RequestParamSetter[2];
        setters[0] = new Requester.AppVersionSetter(appVersion);
        setters[1] = urlBuilder -> {
            if (!TextUtils.isEmpty(sessionToken)) {
                urlBuilder.putParam("session", sessionToken);
            }
        };
        final RequestBuilder url = new RequestBuilder(MapiUrls.PROFILE_LOGIN, setters);

        // Precondition: uid must be positive; it names the profile to log into and is always sent.
        Assert.assertTrue(uid > 0);
        url.putParam("uid", uid);

        return IviHttpRequester.getWithRxNoCache(new MapiPostRequest(url, ProfileSession.class), false);
    }

    public static Observable<RequestResult<Boolean>> profileDelete(int appVersion, CharSequence session, long uid) {
        final RequestBuilder.RequestParamSetter[] setters = new RequestBuilder.RequestParamSetter[2];
        setters[0] = new Requester.AppVersionSetter(appVersion);
        setters[1] = urlBuilder -> {
            if (!TextUtils.isEmpty(session)) {
                urlBuilder.putParam("session", session);
            }
        };
        final RequestBuilder url = new RequestBuilder(MapiUrls.PROFILE_DELETE, setters);

        // Same positive-uid precondition as profileLogin; the uid selects the profile to delete.
        Assert.assertTrue(uid > 0);
        url.putParam("uid", uid);

        return IviHttpRequester.getWithRxNoCache(new MapiSimplePostRequest(url), false);
    }

    public static Observable<RequestResult<String>> getUserSession(String authToken, int appVersion) {
        // No param setters are given, so app_version is added by hand and the auth token is sent
        // under the name session.
        final RequestBuilder url = new RequestBuilder(MapiUrls.REFRESH_SESSION)
                .putParam("app_version", appVersion)
                .putParam("session", authToken);
        return IviHttpRequester.getWithRxNoCache(new MapiPostRequest(url, String.class), false);
    }
}
