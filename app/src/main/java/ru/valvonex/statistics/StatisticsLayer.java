package ru.valvonex.statistics;

import android.content.Context;
import android.os.Message;

import ru.valvonex.tools.EventBus;

/**
 * The model layer of the player's statistics. The player's adapter reports the measured bandwidth
 * (6146) and adaptive-streaming errors (6145) as model messages; this layer hands them on to the
 * view side, where the playback flow sends them to its statistics.
 */
public class StatisticsLayer implements EventBus.ModelLayerInterface {
    public static volatile boolean isSdkChannelMode;
    public static volatile int sCollectionId;
    public static volatile int sCollectionCategoryId;
    public static volatile long sCurrentUserId;
    public static volatile String sCurrentUserSession;

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 6145:
            case 6146:
                final EventBus bus = EventBus.getInst();
                if (bus != null) {
                    bus.sendViewMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                }
                return true;
            default:
                return false;
        }
    }
}
