package com.talnemex.host;

import android.net.Uri;

import com.talnemex.lib.R;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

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
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        server = new ApiServer(Uri.parse(url).getPort(), settings).start();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
