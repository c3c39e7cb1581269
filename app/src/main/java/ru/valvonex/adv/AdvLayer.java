/*
 * Loads an ad synchronously for an EventAdvLoad event that arrives on the event bus, then posts
 * the same event back as a view message: 18401 with its adv field filled, or 18402 after the error
 * has been reported to the event's listener.
 */
package ru.valvonex.adv;

import android.content.Context;
import android.os.Message;

import java.util.concurrent.TimeoutException;

import ru.valvonex.logging.L;
import ru.valvonex.models.adv.AdvProblemContext;
import ru.valvonex.player.event.adv.EventAdvLoad;
import ru.valvonex.tools.EventBus;

public class AdvLayer implements EventBus.ModelLayerInterface {
    @Override
    public void init(Context context) {
    }

    /**
     * Returns false for every code, and codes other than the two below are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // create a loader for the event, then load
            case 18400:
                final EventAdvLoad advSet = (EventAdvLoad) msg.obj;
                advSet.advLoader = new AdvLoader(advSet.rpcContext, advSet.videoId, advSet.type, advSet.pixelAudits, advSet.rpcAdvContextFactory, advSet.databaseFactory, advSet.advErrorListener, advSet.isMraidEnabled, advSet.advTimeoutParams, advSet.isRemote, advSet.trailerId);
                loadAdv(advSet);
                break;
            // load with the loader already attached to the event
            case 18403:
                final EventAdvLoad load = (EventAdvLoad) msg.obj;
                loadAdv(load);
                break;
        }
        return false;
    }

    private static void loadAdv(EventAdvLoad msg) {
        EventBus bus = EventBus.getInst();
        try {
            // The cast needs advLoader to hold an AdvLoader, and for 18403 it must already be set;
            // if it is not, the exception is caught below and reported like any load failure.
            msg.adv = ((AdvLoader) msg.advLoader).loadAdvSync();
            L.l4("send adv loaded msg " + msg.adv);
            if (bus != null) bus.sendViewMessage(18401, msg);
        } catch (Exception e) {
            e.printStackTrace();
            msg.advErrorListener.onAdvError(AdvProblemContext.AdvErrorType.VAST_BLOCK_RECEIVE_ERROR, e.getMessage(), null, 0, 0, null);

            // Timeouts still reach the listener and still send 18402, but they skip the error
            // logging.
            if( !(e instanceof TimeoutException) ){
                L.e(e);
                L.eTag("ADV", e);
            }
            L.l4("send adv error msg");
            if (bus != null) bus.sendViewMessage(18402, msg);
        }
    }
}
