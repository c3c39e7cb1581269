package ru.valvonex.player.event;

import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.rpc.RpcContext;

/** A request for the files of a video to cast (15100), and its answer with them (15101). */
public class LoadCastVideoEvent {
    public int id;
    public RpcContext rpcContext;
    public IAdvDatabase database;
    public VideoFull videoFull;
}
