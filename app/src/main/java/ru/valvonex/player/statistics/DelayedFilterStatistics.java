/*
 * Wraps the base video statistics and drops the buffering-start and buffered events it judges
 * fake. The seek buffering event and every event not overridden here pass to the base unchanged.
 * The only state of its own is the time of the last seek buffering report, shared across threads
 * through a volatile field. Until the first seek, only a connected remote device can filter an
 * event.
 */
package ru.valvonex.player.statistics;

import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.player.cast.RemoteDeviceController;

/**
 * Statistics that filter out fake buffering: buffering of the local player while a remote device
 * plays, and a buffering reported within a few seconds after a seek (which the seek caused and
 * which goes as seek buffering).
 */
public class DelayedFilterStatistics extends VideoStatisticsBase {
    /**
     * Length of the window after a seek buffering report in which ordinary buffering events are
     * dropped.
     */
    private static final long SEEK_SHADOW_MS = 3000;

    private final RemoteDeviceController mRemoteDeviceController;
    /**
     * Wall-clock milliseconds of the last seek buffering report, or -1 before the first one.
     */
    private volatile long mLastSeekBufferingAt = -1;

    public DelayedFilterStatistics(IAdvDatabase.Factory databaseFactory, RemoteDeviceController remoteDeviceController) {
        super(databaseFactory);
        mRemoteDeviceController = remoteDeviceController;
    }

    @Override
    public void sendSeekBufferingTime(RpcContext rpcContext, String contentFormat, int currentTime, int durationSec, int buffTimeSec, boolean purchased) {
        // The seek event itself is always sent; it only opens the window that filters later
        // buffering events.
        mLastSeekBufferingAt = System.currentTimeMillis();
        super.sendSeekBufferingTime(rpcContext, contentFormat, currentTime, durationSec, buffTimeSec, purchased);
    }

    @Override
    public void sendBufferedEvent(RpcContext rpcContext, String contentFormat, int currentTime, int durationSec, int buffTimeSec, boolean purchased) {
        if (!isFake()) {
            super.sendBufferedEvent(rpcContext, contentFormat, currentTime, durationSec, buffTimeSec, purchased);
        }
    }

    @Override
    public void sendBufferingStartEvent(RpcContext rpcContext, String contentFormat, int currentTime, int buffTimeSec, boolean purchased) {
        if (!isFake()) {
            super.sendBufferingStartEvent(rpcContext, contentFormat, currentTime, buffTimeSec, purchased);
        }
    }

    private boolean isFake() {
        final boolean remote = mRemoteDeviceController != null && mRemoteDeviceController.hasConnectedDevice();
        final long seekAt = mLastSeekBufferingAt;
        // Example: a seek report at t=10000 ms hides buffering events from 10000 through 12999 ms,
        // and one at 13000 ms passes. A connected remote device hides them regardless of time.
        return remote || (seekAt >= 0 && System.currentTimeMillis() - seekAt < SEEK_SHADOW_MS);
    }
}
