package ru.valvonex.player.event.statistics;

import ru.valvonex.models.content.GrootContentContext;
import ru.valvonex.models.rpc.RpcContext;

/** A watch of a content, for the statistics: where it was started, and how. */
public class EventWatch {
    public RpcContext rpcContext;
    public GrootContentContext grootContext;
    public boolean isTrailer;
    public int trailerId;
    public boolean isOnline;
    public String page;
    public int endscreenVariant;
    public int seriesEndscreenVariant;
    public String endscreenType;
    /** The format that plays. */
    public String quality;
}
