package ru.valvonex.player.adv;

import ru.valvonex.models.rpc.RpcAdvContext;
import ru.valvonex.models.rpc.RpcContext;

/** Makes the context of an ad request (or of one ad) from the playback's context. */
public interface RpcAdvContextFactory {
    RpcAdvContext create(RpcContext context, int advVideoId);
}
