/*
 * Builds and issues external, phone-type authentication requests, and returns each one as an
 * RxJava Observable of RequestResult. Each method creates a RequestBuilder for one endpoint with
 * an AppVersionSetter. It adds the device name and its own parameters, wraps the builder in a MAPI
 * request typed to the expected response, and hands that to IviHttpRequester.getWithRxNoCache.
 * Three methods take an ExternalToken, the type getExternalToken yields, and send its token1 back
 * to the server; two of them also send token2.
 */
package ru.valvonex.mapi;

import io.reactivex.Observable;

import ru.valvonex.mapi.request.MapiPostRequest;
import ru.valvonex.mapi.request.MapiRequest;
import ru.valvonex.mapi.result.RequestResult;
import ru.valvonex.model.api.RequestBuilder;
import ru.valvonex.models.auth.AuthMethodDetails;
import ru.valvonex.models.auth.AuthMethods;
import ru.valvonex.models.auth.ExternalToken;
import ru.valvonex.models.user.User;

public class RequesterExternalAuth {

    /**
     * Sent as the type parameter by both getExternalToken and confirmExternalToken, so the token
     * that is requested and the token that is confirmed share one type.
     */
    private static final String EXTERNAL_TOKEN_TYPE_PHONE = "phone";

    public static Observable<RequestResult<AuthMethods>> getAuthMethods(int appVersion, String device) {
        final RequestBuilder builder = new RequestBuilder(MapiUrls.AUTH_METHODS, new Requester.AppVersionSetter(appVersion))
                .putParam("device", device);
        return IviHttpRequester.getWithRxNoCache(new MapiPostRequest(builder, AuthMethods.class));
    }

    public static Observable<RequestResult<ExternalToken>> getExternalToken(int appVersion, String device) {
        final RequestBuilder builder = new RequestBuilder(MapiUrls.EXTERNAL_TOKEN, new Requester.AppVersionSetter(appVersion))
                .putParam("device", device)
                .putParam("type", EXTERNAL_TOKEN_TYPE_PHONE);
        return IviHttpRequester.getWithRxNoCache(new MapiPostRequest(builder, ExternalToken.class));
    }

    public static Observable<RequestResult<AuthMethodDetails>> getAuthMethodDetails(int appVersion, String device, ExternalToken externalToken) {
        final RequestBuilder builder = new RequestBuilder(MapiUrls.AUTH_METHOD_DETAILS, new Requester.AppVersionSetter(appVersion))
                .putParam("token1", externalToken.token1)
                .putParam("token2", externalToken.token2)
                .putParam("device", device);
        // Unlike the other methods, this one wraps the builder in MapiRequest with null as the
        // second argument, not in MapiPostRequest.
        return IviHttpRequester.getWithRxNoCache(new MapiRequest(builder, null, AuthMethodDetails.class));
    }

    public static Observable<RequestResult<String>> confirmExternalToken(int appVersion, String device, ExternalToken externalToken) {
        // Only token1 is sent here, together with the phone type; the check and details calls send
        // both tokens and no type.
        final RequestBuilder builder = new RequestBuilder("https://gates.example/get/mobileapi/user/external_token/confirm/v5/", new Requester.AppVersionSetter(appVersion))
                .putParam("token1", externalToken.token1)
                .putParam("device", device)
                .putParam("type", EXTERNAL_TOKEN_TYPE_PHONE);
        return IviHttpRequester.getWithRxNoCache(new MapiRequest(builder, null, String.class));
    }

    public static Observable<RequestResult<User>> checkExternalToken(int appVersion, String device, ExternalToken externalToken) {
        final RequestBuilder builder = new RequestBuilder(MapiUrls.EXTERNAL_TOKEN_CHECK, new Requester.AppVersionSetter(appVersion))
                .putParam("token1", externalToken.token1)
                .putParam("token2", externalToken.token2)
                .putParam("device", device);
        return IviHttpRequester.getWithRxNoCache(new MapiPostRequest(builder, User.class));
    }

}
