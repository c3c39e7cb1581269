/*
 * Runs the API client against the local server of the ApiStandIn rule, whose access tokens expire
 * after TOKEN_TTL_MS. Each test makes a real call and then checks only the tail of the server's
 * request list, because requests from earlier tests accumulate there. TokenAuthenticator is a
 * singleton shared by all tests, so a test that signs in must clear its token before it ends.
 */
package com.talnemex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnemex.host.ApiStandIn;
import com.talnemex.lib.R;
import com.talnemex.utils.ConfigManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static final long TOKEN_TTL_MS = 500;

    @Rule
    public final ApiStandIn standIn = new ApiStandIn(shortLivedTokens());

    private static ApiServer.Settings shortLivedTokens() {
        ApiServer.Settings settings = ApiServer.Settings.defaults();
        settings.accessTokenTtlMs = TOKEN_TTL_MS;
        return settings;
    }

    @Test
    public void firstCallRegistersTheDeviceThenCallsWithItsToken() {
        assertTrue(new Api().checkForAvailability().toBlocking().value().getData().getAvailable());

        // The stand-in is new, so the device registers (again, if an earlier test registered it).
        List<String> requests = standIn.server.requests();
        assertEquals(List.of("POST /api/device/register", "GET /api/availability"),
                requests.subList(requests.size() - 2, requests.size()));
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetriedOnce() throws Exception {
        TokenAuthenticator authenticator = TokenAuthenticator.getInstance();
        authenticator.handleAccessToken(ApiStandIn.signIn());
        String expired = authenticator.getAccessToken().getAccessToken();
        // Sleeping 100 ms past the 500 ms lifetime makes the token stale, so the next call takes
        // the refresh path.
        Thread.sleep(TOKEN_TTL_MS + 100);

        try {
            new Api().getConfig().toBlocking().value();

            assertNotEquals(expired, authenticator.getAccessToken().getAccessToken());
            List<String> requests = standIn.server.requests();
            // The expected tail is one rejected call, one refresh and a single retry. A second
            // retry or a skipped refresh would change the list.
            assertEquals(List.of("GET /api/config", "POST /api/auth/refresh", "GET /api/config"),
                    requests.subList(requests.size() - 3, requests.size()));
        } finally {
            // The authenticator outlives the test (and the stand-in's tokens): sign out.
            authenticator.cleanAccessToken();
        }
    }

    @Test
    public void configManagerLoadsTheConfig() {
        // The stand-in writes its own address into the config's links.
        String server = RuntimeEnvironment.getApplication().getString(R.string.server_url).replace("/api/", "");
        assertEquals(server + "/pages/eula.html", ConfigManager.getInstance().getConfig().getEulaPath());
    }

    @Test
    public void errorAnswerBecomesApiError() {
        try {
            new ApiAuth().refreshAccessToken("unknown");
            // fail() throws an AssertionError, which is not an Exception, so the catch lets it
            // through if the call returns.
            fail();
        } catch (Exception e) {
            assertTrue(((ApiError) e).hasStatus(401));
            assertTrue(ApiError.hasError(e, "invalid_refresh_token"));
        }
    }

    @Test
    public void unreachableServerIsOffline() {
        standIn.server.stop();
        try {
            new Api().getConfig().toBlocking().value();
            fail();
        } catch (RuntimeException e) {
            // Stopping the server makes the connection itself fail. The blocking call hands the
            // OfflineError back wrapped, hence the check on getCause.
            assertTrue(e.getCause() instanceof OfflineError);
        }
    }
}
