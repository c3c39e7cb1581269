package ru.valvonex.statistics;

import ru.valvonex.models.rpc.RpcContext;

/** The audience measurement of a content's playback. */
public interface TnsVideoStatistics {
    void sendVideoWatched(RpcContext rpcContext, int videoId, boolean isRemote, int elapsedSec, int positionSec, String contentFormat);

    void tick(int positionSec);
}
