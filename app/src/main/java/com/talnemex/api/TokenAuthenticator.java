/*
 * Attaches device and access tokens to every API request, and on a 401 response reads the server's
 * error codes to decide whether to renew a token and retry. Both intercept and authenticate build
 * their request through createAuthorizedRequest, which takes the device token from
 * getDeviceTokenSync and registers the device over the network when none is held yet. The access
 * token is loaded from shared preferences at startup, and every change to it goes through
 * setAccessToken, which saves it and notifies account listeners. Refreshes are synchronized and
 * throttled to one per minute, so concurrent failures share one new token instead of each
 * refreshing.
 */
package com.talnemex.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnemex.api.util.ApiUtils;
import com.talnemex.api.util.BaseServerResponse;
import com.talnemex.app.TvApplication;
import com.talnemex.data.meta.AccessToken;
import com.talnemex.data.meta.AccessTokenResponse;
import com.talnemex.data.meta.DeviceToken;
import com.talnemex.lib.R;
import com.talnemex.libdeviceutils.DeviceIdUtils;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PageUtil;
import com.talnemex.utils.UserChangeNotifier;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Class intended to handle all token-related authorization process.
 *
 * <p>Adds device and access tokens to requests</p>
 * <p>Handles authorization errors of access and device tokens</p>
 * <ul>
 * <li>{@code invalid_access_token} - refreshes the access token</li>
 * <li>{@code invalid_device_token} - registers the device again</li>
 * <li>{@code device_authentication_required} - registers the device again</li>
 * <li>{@code user_authentication_required} - initiates user authorization process, if it is enabled</li>
 * </ul>
 */

public class TokenAuthenticator implements Authenticator, Interceptor {
    private final static String DEVICE_TOKEN_HEADER = "Device-Token";
    private final static String ACCESS_TOKEN_HEADER = "Access-Token";
    private final static String DEVICE_ID_HEADER = "Device-Id";

    /**
     * 60 * 1000 = 60000 ms: after a successful refresh, further refresh attempts are skipped for
     * one minute.
     */
    private static final long REFRESH_ACCESS_TOKEN_TIMEOUT_MS = 60 * 1000;

    private static final TokenAuthenticator INSTANCE = new TokenAuthenticator();

    @Nullable
    private AccessToken mAccessToken = AccessToken.Companion.readFromSharedPreferences();
    @Nullable
    private DeviceToken mDeviceToken;
    /**
     * Set only after a successful refresh; a failure leaves it unchanged, so a failed refresh can
     * be tried again at once.
     */
    private long mLastTokenRefreshTime;
    private final boolean mUserAuthRequired;

    public static TokenAuthenticator getInstance() {
        return INSTANCE;
    }

    private TokenAuthenticator() {
        mLastTokenRefreshTime = 0L;
        // Read from resources once; userNeedAuth and the sign-in handling in
        // handleAuthorizationErrors both depend on it.
        mUserAuthRequired = TvApplication.Companion.getInstance().getResources().getBoolean(R.bool.user_need_auth);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Every request goes out through here with current token headers, so a token changed by
        // another call is picked up without a retry.
        return chain.proceed(createAuthorizedRequest(chain.request()));
    }

    /**
     * Returns a retry request with the current tokens, or null to give up. Any failure while
     * reading the error body also gives null. The body is peeked, so that an error it gives up on
     * reaches the caller with its codes.
     */
    @Override
    public Request authenticate(Route route, Response response) {
        try {
            // Long.MAX_VALUE lets the peek copy the entire error body.
            final BaseServerResponse baseResponse = ApiUtils.INSTANCE.getGSON().fromJson(response.peekBody(Long.MAX_VALUE).charStream(), BaseServerResponse.class);
            // The failed request's own access token is passed on so the refresh logic can tell
            // whether the token has changed since that request was sent.
            if (baseResponse != null && handleAuthorizationErrors(baseResponse, response.request().header(ACCESS_TOKEN_HEADER))) {
                return createAuthorizedRequest(response.request());
            }
        } catch (Exception e) {
            LogTv.d(this, e);
        }
        return null;
    }

    private Request createAuthorizedRequest(Request request) {
        // header() replaces any existing value, so a retried request drops the stale tokens it
        // carried.
        final Request.Builder builder = request.newBuilder()
                .header(DEVICE_TOKEN_HEADER, getDeviceTokenSync().getDeviceToken());

        // Read once into a local so a concurrent setAccessToken cannot change it between the null
        // check and its use.
        final AccessToken accessToken = mAccessToken;
        if (accessToken != null) {
            builder.header(ACCESS_TOKEN_HEADER, accessToken.getAccessToken());
        }

        builder.header(DEVICE_ID_HEADER, DeviceIdUtils.getDeviceId(TvApplication.Companion.getInstance()));
        return builder.build();
    }

    private boolean handleAuthorizationErrors(@NonNull BaseServerResponse response, String requestToken) {
        boolean wasUpdated = false;
        // Device errors are handled first; they count as an update when a device token is held
        // after re-registering.
        if (response.hasError("device_authentication_required") || response.hasError("invalid_device_token")) {
            refreshDeviceTokenSync();
            wasUpdated = getDeviceTokenSync() != null;
        }

        if (response.hasError("invalid_access_token")) {
            refreshAccessTokenSync(requestToken);
            final AccessToken accessToken = mAccessToken;
            // Counts as an update only if the current token differs from the one the request sent:
            // a request sent with "A" when the token is now "B" is retried even if this call
            // skipped the refresh because another thread had just done it, while a token still "A"
            // gives up.
            wasUpdated |= accessToken != null && !TextUtils.equals(accessToken.getAccessToken(), requestToken);
        }

        // Showing sign-in overrides any token update, so the request is not retried and its error
        // reaches the caller.
        if (response.hasError("user_authentication_required") && mUserAuthRequired) {
            PageUtil.showSignIn();
            wasUpdated = false;
        }

        return wasUpdated;
    }

    /**
     * With no stored access token there is no refresh token to use, so nothing happens.
     */
    private void refreshAccessTokenSync(String requestToken) {
        //in case of "invalid_access_token" update token only if the request had no token or used the current one
        if (mAccessToken != null && (TextUtils.isEmpty(requestToken) || TextUtils.equals(requestToken, mAccessToken.getAccessToken())))
            refreshAccessTokenSyncInternal();
    }

    private synchronized void refreshAccessTokenSyncInternal() {
        // Because the method is synchronized around this check, a second caller waiting on the
        // lock finds the refresh less than a minute old and returns without making a request.
        if (System.currentTimeMillis() - mLastTokenRefreshTime > REFRESH_ACCESS_TOKEN_TIMEOUT_MS) {
            try {
                //try to refresh an access token
                handleAccessToken(new ApiAuth().refreshAccessToken(mAccessToken.getRefreshToken()));
                mLastTokenRefreshTime = System.currentTimeMillis();
            } catch (Throwable ex) {
                LogTv.e(this, ex);
                // Only an ApiError with status 401, thrown directly or as the cause, counts as a
                // rejected refresh token: the token is dropped and sign-in is shown, while other
                // failures keep the current token.
                if (isRefreshTokenAuthError(ex) || isRefreshTokenAuthError(ex.getCause())) {
                    cleanAccessToken();
                    PageUtil.showSignIn();
                }
            }
        }
    }

    public void handleAccessToken(AccessTokenResponse accessTokenResponse) {
        setAccessToken(accessTokenResponse.getAccessToken());
    }

    public void cleanAccessToken() {
        setAccessToken(null);
        try {
            // This is the Cache shared with the no-auth client, so that client's cached responses
            // are evicted too.
            ApiClient.getTokenClient().cache().evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves and notifies on every change, including clearing the token with null.
     */
    private void setAccessToken(AccessToken accessToken) {
        mAccessToken = accessToken;
        AccessToken.Companion.saveToSharedPreferences(mAccessToken);
        UserChangeNotifier.getInstance().onAccountChanged();
    }

    public boolean isUserAuthorized() {
        return mAccessToken != null;
    }

    public boolean userNeedAuth() {
        // True only when user auth is enabled and no access token is held.
        return mUserAuthRequired && !isUserAuthorized();
    }

    /**
     * @return true, if user authorization is enabled
     */
    public boolean userAuthEnabled() {
        return mUserAuthRequired;
    }

    /**
     * Synchronized with refreshDeviceTokenSync, so concurrent first requests wait for one
     * registration and then reuse its token.
     */
    private synchronized DeviceToken getDeviceTokenSync() {
        if (mDeviceToken == null) {
            refreshDeviceTokenSync();
        }
        return mDeviceToken;
    }

    @Nullable
    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    private synchronized void refreshDeviceTokenSync() {
        // Registers over the network on the calling thread, and whatever data the response holds
        // replaces the current token.
        setDeviceToken(new ApiAuth().registerDevice().getData());
    }

    private void setDeviceToken(DeviceToken token) {
        mDeviceToken = token;
    }

    /**
     * A null argument is not an ApiError, so a missing cause yields false.
     */
    private static boolean isRefreshTokenAuthError(final Throwable ex) {
        if (ex instanceof ApiError)
            return ((ApiError) ex).hasStatus(401);
        return false;
    }
}
