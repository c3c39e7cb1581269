package com.talnemex.host;

import android.net.Uri;

import com.talnemex.api.ApiClient;
import com.talnemex.api.util.ApiUtils;
import com.talnemex.data.meta.AccessTokenResponse;
import com.talnemex.lib.R;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.api.ApiServer;

/**
 * Host part: runs the API stand-in server (stubs/api-server) for a test, at the address the app's
 * setting R.string.server_url names.
 */
public class ApiStandIn extends ExternalResource {
    private final ApiServer.Settings settings;
    public ApiServer server;

    public ApiStandIn() {
        this(ApiServer.Settings.defaults());
    }

    public ApiStandIn(ApiServer.Settings settings) {
        this.settings = settings;
    }

    @Override
    protected void before() throws Throwable {
        start();
    }

    /** Starts a new stand-in (after the test stopped the last one): its state and tokens are new. */
    public void start() throws IOException {
        start(settings);
    }

    /** Starts the stand-in (again) with other settings. */
    public void start(ApiServer.Settings settings) throws IOException {
        server = new ApiServer(Uri.parse(url()).getPort(), settings).start();
    }

    /** Signs in as the stand-in's user, as the sign-in screen does. */
    public static AccessTokenResponse signIn() throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                "{\"login\":\"user@example.com\",\"password\":\"secret\"}");
        Request request = new Request.Builder().url(url() + "auth/login").post(body).build();
        try (Response response = ApiClient.getTokenClient().newCall(request).execute()) {
            return ApiUtils.INSTANCE.getGSON().fromJson(response.body().string(), AccessTokenResponseAnswer.class).data;
        }
    }

    private static String url() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    private static class AccessTokenResponseAnswer {
        AccessTokenResponse data;
    }

    @Override
    protected void after() {
        server.stop();
    }
}
