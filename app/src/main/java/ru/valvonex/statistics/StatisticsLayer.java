package ru.valvonex.statistics;

import android.content.Context;
import android.os.Message;

import androidx.core.util.Pair;

import org.json.JSONObject;

import ru.valvonex.logging.L;
import ru.valvonex.mapi.light.BaseIviJsonRpc;
import ru.valvonex.mapi.light.IviJsonRpc;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.player.statistics.VideoStatisticsBase;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.RequestSignatureKeysHolder;
import ru.valvonex.tools.persisttask.PersistTasksManager;
import ru.valvonex.utils.ThreadUtils;

/**
 * The model layer of the player's statistics. The player's adapter reports the measured bandwidth
 * (6146) and adaptive-streaming errors (6145) as model messages; this layer hands them on to the
 * view side, where the playback flow sends them to its statistics. It sends the pixel audits of
 * contents and ads (6129: a title and the pixels' addresses, each a kept statistics action) and a
 * content's watch (6117) to the light server.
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
            case 6129: {
                final Pair<?, ?> audits = (Pair<?, ?>) msg.obj;
                for (String url : (String[]) audits.second) {
                    if (url != null && !url.isEmpty()) {
                        PersistTasksManager.getInstance().execute(new StatSendAction(url, null));
                    }
                }
                return true;
            }
            case VideoStatisticsBase.SEND_CONTENT_WATCHED:
                final VideoStatisticsBase.VideoWatchedEvent watched = (VideoStatisticsBase.VideoWatchedEvent) msg.obj;
                ThreadUtils.runOnWorker(() -> sendContentWatched(watched));
                return true;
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

    /** da.content.watched with the watch's context, its content id and extra flags. */
    private static void sendContentWatched(VideoStatisticsBase.VideoWatchedEvent watched) {
        final RpcContext context = watched.rpcContext;
        try {
            final JSONObject json = context.createJson(watched.advDatabase, null, context.actualSubsiteId, null);
            json.put("content_id", watched.contentId);
            for (java.util.Map.Entry<String, Object> flag : watched.extraFlags.entrySet()) {
                json.put(flag.getKey(), flag.getValue());
            }
            BaseIviJsonRpc.getInstance(IviJsonRpc.class).contentWatched(context, json, watched.contentId, watched.isRemote,
                    RequestSignatureKeysHolder.getKeys(context.getAppVersion(watched.isRemote)));
        } catch (Exception e) {
            L.e(e);
        }
    }
}
