/*
 * Exercises EventBus with StatisticsLayer as the library's init joins them: a model message
 * reaches the model layers asynchronously and, for some message numbers, is passed on to UI
 * listeners on the main looper. Each test subscribes a listener that copies what it receives, then
 * pumps the main looper until the expected count arrives. tearDown deinitializes the singleton, so
 * each test builds its own bus.
 */
package ru.valvonex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.statistics.StatisticsLayer;

/** The library's event bus with its statistics layer, as the library's init joins them. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        EventBus.deInitialize();
    }

    /** Runs the main looper until the UI listener has got a message, or fails after five seconds. */
    private static void awaitViewMessages(List<Message> received, int count) throws InterruptedException {
        // Each pass sleeps 10 ms, then idles the main looper so messages the bus has posted to it
        // are delivered here.
        for (int i = 0; i < 500 && received.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An exact match, so a listener that got more messages than expected also fails.
        assertEquals(count, received.size());
    }

    private static List<Message> subscribeUiListener() {
        final List<Message> received = new ArrayList<>();
        // Stores a copy, not the dispatched Message, whose fields the test reads after dispatch is
        // over.
        EventBus.getInst().subscribe(msg -> received.add(Message.obtain(msg)));
        return received;
    }

    @Test
    public void aPlayersBandwidthMessageGoesThroughTheStatisticsLayerToTheUiListener() throws InterruptedException {
        EventBus.initInstance(mContext, new EventBus.ModelLayerInterface[]{new StatisticsLayer()});
        final List<Message> received = subscribeUiListener();

        // The test expects this number, with its argument as obj, to pass through the statistics
        // layer to the UI listener.
        EventBus.getInst().sendModelMessage(6146, 2000);

        awaitViewMessages(received, 1);
        assertEquals(6146, received.get(0).what);
        assertEquals(2000, received.get(0).obj);
        // Asserts the test thread is the main looper's thread, the one that idling above ran the
        // UI delivery on.
        assertTrue(Looper.getMainLooper().isCurrentThread());
    }

    @Test
    public void aModelMessageReachesEveryLayerAndOtherMessagesStayOnTheModelSide() throws InterruptedException {
        final List<Integer> seenByOther = new ArrayList<>();
        final EventBus.ModelLayerInterface other = new EventBus.ModelLayerInterface() {
            @Override
            public void init(Context context) {
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Model layers are called off the test thread, so the list is guarded for the
                // reads below.
                synchronized (seenByOther) {
                    seenByOther.add(msg.what);
                }
                return false;
            }
        };
        EventBus.initInstance(mContext, new EventBus.ModelLayerInterface[]{new StatisticsLayer(), other});
        final List<Message> received = subscribeUiListener();

        // Of these two only the second is expected at the UI, yet the other layer must see both,
        // in order.
        EventBus.getInst().sendModelMessage(3001);
        EventBus.getInst().sendModelMessage(6145, "adaptive error");

        awaitViewMessages(received, 1);
        assertEquals("adaptive error", received.get(0).obj);
        // No looper idling here: the other layer is reached without the main looper, so waiting is
        // enough.
        for (int i = 0; i < 500 && seenByOther.size() < 2; i++) {
            Thread.sleep(10);
        }
        synchronized (seenByOther) {
            assertEquals(List.of(3001, 6145), seenByOther);
        }
    }

    @Test
    public void afterDeInitializeTheBusIsGoneAndANewOneWorks() throws InterruptedException {
        EventBus.initInstance(mContext, new EventBus.ModelLayerInterface[]{new StatisticsLayer()});
        EventBus.deInitialize();
        assertNull(EventBus.getInst());

        EventBus.initInstance(mContext, new EventBus.ModelLayerInterface[]{new StatisticsLayer()});
        final List<Message> received = subscribeUiListener();
        EventBus.getInst().sendModelMessage(6146, 1);

        awaitViewMessages(received, 1);
    }
}
