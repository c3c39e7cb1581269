/*
 * Builds and caches three OkHttp clients for the API, which differ in whether token authentication
 * and the disk cache are used. Each getter builds its client through createClient on the first
 * call and returns that same instance afterwards. All three clients share the client-auth,
 * circuit-breaker, API-error and offline interceptors, and the two cached clients share one Cache
 * object. The token client also registers the shared TokenAuthenticator twice: as an interceptor
 * that stamps tokens on each request, and as the authenticator OkHttp consults on a 401 response.
 */
package com.talnemex.api;

import android.content.Context;
import android.net.Uri;

import com.talnemex.api.util.ClientAuthInterceptor;
import com.talnemex.api.util.PersistentCookieStore;
import com.talnemex.app.TvApplication;
import com.talnemex.curllog.CurlLoggerInterceptor;
import com.talnemex.lib.R;
import com.talnemex.libokhttp.CacheHelper;
import com.talnemex.utils.CurlLogEnabledPreference;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

public class ApiClient {

    private static OkHttpClient tokenClient;
    private static OkHttpClient noCacheClient;
    private static OkHttpClient noAuthTokenClient;
    /**
     * Created by the first createClient call that gets a cache directory; later clients reuse it
     * whatever directory they pass, so the token and no-auth clients write to one cache.
     */
    private static Cache sApiCache;
    /**
     * The single shared instance, also handed out by getTokenAuthenticator, so token state seen by
     * callers is the same one the token client uses.
     */
    private static TokenAuthenticator sTokenAuth = TokenAuthenticator.getInstance();
    private static ClientAuthInterceptor sClientAuth = new ClientAuthInterceptor();

    private static CircuitBreakerInterceptor sBreakerInterceptor = new CircuitBreakerInterceptor();

    private static CurlLoggerInterceptor sCurlLoggerInterceptor = new CurlLoggerInterceptor("cURL");

    public static OkHttpClient getTokenClient() {
        if (tokenClient == null) {
            // The authenticator is passed twice: once as the 401 authenticator and once in the
            // interceptor list, where it runs ahead of the client-auth interceptor.
            tokenClient = createClient(TvApplication.getInstance(),
                    sTokenAuth,
                    CacheHelper.createDefaultApiClientCacheDir(TvApplication.getInstance()),
                    sTokenAuth,
                    sClientAuth);
        }
        return tokenClient;
    }

    public static OkHttpClient getNoAuthTokenClient() {
        if (noAuthTokenClient == null) {
            noAuthTokenClient = createClient(TvApplication.getInstance(),
                    null,
                    CacheHelper.createDefaultApiClientCacheDir(TvApplication.getInstance()),
                    sClientAuth);
        }
        return noAuthTokenClient;
    }

    public static OkHttpClient getNoCacheClient() {
        if (noCacheClient == null) {
            // With no cache directory the shared Cache is neither created nor attached, so this
            // client never stores responses.
            noCacheClient = createClient(TvApplication.getInstance(),
                    null,
                    null,
                    sClientAuth);
        }
        return noCacheClient;
    }

    /**
     * Only the token client's pool is emptied; the other two clients keep their open connections.
     */
    public static void evictConnections() {
        if (tokenClient != null && tokenClient.connectionPool() != null)
            tokenClient.connectionPool().evictAll();
    }

    public static TokenAuthenticator getTokenAuthenticator() {
        return sTokenAuth;
    }

    private static OkHttpClient createClient(Context context,
                                             TokenAuthenticator authenticator,
                                             File cacheDir,
                                             Interceptor... interceptors) {


        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.retryOnConnectionFailure(true);

        // Connecting and reading each give up after 10 seconds.
        builder.connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS);

        // When the resource flag is set, the host of the configured server URL is accepted without
        // the default hostname check, and every other host still goes to the platform's default
        // verifier.
        if (context.getResources().getBoolean(R.bool.ignore_hostname_verify_for_server_url)) {
            final String host = hostOf(context.getString(R.string.server_url));
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return host.equalsIgnoreCase(hostname) || defaultVerifier.verify(hostname, session);
                }
            });
        }

        // Each built client gets a new CookieManager backed by a PersistentCookieStore, and it
        // replaces the process-wide default CookieHandler, so the default belongs to whichever
        // client was built last.
        final CookieManager cookieManager =
                new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        builder.cookieJar(new JavaNetCookieJar(cookieManager));

        if (cacheDir != null) {
            if (sApiCache == null) {
                sApiCache = new Cache(cacheDir, CacheHelper.calculateDiskCacheSize(cacheDir));
            }
            builder.cache(sApiCache);
        }

        if (authenticator != null)
            builder.authenticator(authenticator);

        // OkHttp runs application interceptors in the order they are added, so the caller-supplied
        // ones run before the breaker, error and offline interceptors.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        builder.addInterceptor(sBreakerInterceptor);
        builder.addInterceptor(ThrowApiErrorInterceptor.INSTANCE);
        builder.addInterceptor(OfflineInterceptor.INSTANCE);

        // The preference is read only while building, and clients are cached, so changing it later
        // neither adds nor removes the logger on a client that already exists.
        if (CurlLogEnabledPreference.INSTANCE.getValue()) {
            builder.addInterceptor(sCurlLoggerInterceptor);
        }

        return builder.build();
    }

    private static String hostOf(String url) {
        final String host = Uri.parse(url).getHost();
        return host != null ? host : url;
    }
}
