/*
 * Checks IviSdk.init and deInit against the global singletons they manage: the event bus, the
 * preferences manager, the JSON mapping and the JSON-RPC instance. One test swaps the static
 * SdkModelLayers.MODEL_LAYERS, and tearDown puts it back and deInits, so each test starts with no
 * bus and the usual layers.
 */
package ru.valvonex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.talnemex.host.PageHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

import ru.valvonex.mapi.light.BaseIviJsonRpc;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.models.content.Video;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.PreferencesManager;

/** The library's init and deInit. */
@RunWith(RobolectricTestRunner.class)
public class IviSdkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Keeps the layers array as loaded, since one test replaces this static and later tests need
     * it back.
     */
    private final EventBus.ModelLayerInterface[] layers = SdkModelLayers.MODEL_LAYERS;

    @After
    public void tearDown() {
        IviSdk.deInit();
        SdkModelLayers.MODEL_LAYERS = layers;
    }

    @Test
    public void initBringsUpTheEventBusPreferencesAndMapping() throws IOException {
        IviSdk.init(context);

        assertNotNull(EventBus.getInst());
        assertNotNull(PreferencesManager.getInst());
        // A model read by id shows that the mapping init registers is in place.
        assertEquals(101, JacksonJsoner.read("{\"id\": 101, \"title\": \"Film\"}", Video.class).id);
        // init installs the player's JSON-RPC as the shared instance.
        assertTrue(BaseIviJsonRpc.getInstance() instanceof IviPlayerJsonRpc);
    }

    @Test
    public void deInitTearsDownAndASecondInitWorks() {
        IviSdk.init(context);
        final EventBus first = EventBus.getInst();

        IviSdk.deInit();
        assertNull(EventBus.getInst());

        IviSdk.init(context);
        assertNotNull(EventBus.getInst());
        // A second init builds a new bus rather than reviving the torn-down one.
        assertNotSame(first, EventBus.getInst());
    }

    @Test
    public void aLayerWhoseInitFailsIsLoggedAndSkipped() {
        final boolean[] nextInitialized = {false};
        // The first layer throws from init and the second only records that it ran, so the test
        // shows init goes on past a failing layer.
        SdkModelLayers.MODEL_LAYERS = new EventBus.ModelLayerInterface[]{layer(() -> {
            throw new IllegalStateException("layer cannot start");
        }), layer(() -> nextInitialized[0] = true)};

        IviSdk.init(context);

        assertTrue(nextInitialized[0]);
        assertNotNull(EventBus.getInst());
        // The library logs on its slow worker thread.
        PageHost.waitUntil("the failure is logged",
                () -> ShadowLog.getLogs().stream().anyMatch(log -> String.valueOf(log.msg).contains("layer cannot start")));
    }

    /**
     * Wraps a Runnable as a layer that runs it on init and handles no message, returning false.
     */
    private static EventBus.ModelLayerInterface layer(Runnable init) {
        return new EventBus.ModelLayerInterface() {
            @Override
            public void init(Context context) {
                init.run();
            }

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        };
    }
}
