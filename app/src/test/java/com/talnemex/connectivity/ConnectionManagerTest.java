package com.talnemex.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.talnemex.host.ApiStandIn;
import com.talnemex.lib.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standin.api.ApiServer;

/**
 * The connection objects are one per process and follow the application that first uses them,
 * while Robolectric starts an application per test in a shared sandbox. This class asks for a
 * sandbox of its own by a setting of its own: an instrumented package that no class is in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.talnemex.connectivity.sandbox")
public class ConnectionManagerTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
    /** The clock of the check's retries. */
    private final TestScheduler time = new TestScheduler();

    @After
    public void resetClock() {
        RxJavaHooks.reset();
    }

    @Test
    public void losingAndRegainingTheNetworkChangesTheStatus() throws Exception {
        RxJavaHooks.setOnComputationScheduler(scheduler -> time);
        // The network is followed in the foreground only; there the check request confirms it.
        assertEquals(ConnectionStatus.IN_BACKGROUND, ConnectionManager.getStatus());
        Robolectric.buildActivity(Activity.class).setup();
        awaitStatus(ConnectionStatus.CONNECTED_MOBILE);

        setNetwork(NetworkInfo.DetailedState.DISCONNECTED);
        awaitStatus(ConnectionStatus.DISCONNECTED);
        assertEquals(true, ConnectionManager.INSTANCE.isOffline());

        // Back on a network whose check fails: the check is tried again 3 s later.
        api.server.stop();
        setNetwork(NetworkInfo.DetailedState.CONNECTED);
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MyConnectionChecker").stream()
                .noneMatch(log -> log.msg.contains("return error observable")); i++) {
            Thread.sleep(50);
        }
        api.server = new ApiServer(Uri.parse(app.getString(R.string.server_url)).getPort()).start();
        time.advanceTimeBy(2900, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertEquals(ConnectionStatus.DISCONNECTED, ConnectionManager.getStatus());
        time.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        awaitStatus(ConnectionStatus.CONNECTED_WIFI);
    }

    private void setNetwork(NetworkInfo.DetailedState state) {
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0,
                true, state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void awaitStatus(ConnectionStatus status) throws InterruptedException {
        for (int i = 0; i < 100 && ConnectionManager.getStatus() != status; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(status, ConnectionManager.getStatus());
    }
}
