package ru.valvonex.player.event.adv;

import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.adv.Adv;
import ru.valvonex.models.adv.AdvBlockType;
import ru.valvonex.models.adv.AdvProblemContext;
import ru.valvonex.models.adv.AdvTimeoutParams;
import ru.valvonex.models.content.PixelAudit;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.player.adv.RpcAdvContextFactory;

/**
 * A request to the ad layer to load the next ad of a block (18400 with a new loader, 18403 with
 * the loader it holds), and its answer (18401 with the ad, 18402 on failure) to its sender.
 */
public class EventAdvLoad {
    public Object sender;
    public Object advLoader;
    public RpcContext rpcContext;
    public int videoId;
    public AdvBlockType type;
    public PixelAudit[] pixelAudits;
    public RpcAdvContextFactory rpcAdvContextFactory;
    public IAdvDatabase.Factory databaseFactory;
    public AdvProblemContext.AdvErrorListener advErrorListener;
    public boolean isMraidEnabled;
    public AdvTimeoutParams advTimeoutParams;
    public boolean isRemote;
    public String trailerId;
    public Adv adv;
}
