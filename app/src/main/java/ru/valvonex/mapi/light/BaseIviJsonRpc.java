package ru.valvonex.mapi.light;

import org.json.JSONException;
import org.json.JSONObject;
import org.zalnerio.jsonrpc.JSONRPCClient;
import org.zalnerio.jsonrpc.JSONRPCException;

import java.io.IOException;

import ru.valvonex.constants.AppConfiguration;
import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.logging.L;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.adv.AdvBlockType;
import ru.valvonex.models.adv.AdvList;
import ru.valvonex.models.rpc.RpcAdvContext;

/**
 * The client of the light server (JSON-RPC at JSON_RPC_URL, whose host the build's URL replacement
 * points at its server). One instance serves the library; the SDK sets its own subclass.
 */
public abstract class BaseIviJsonRpc {
    protected static final String JSON_RPC_URL = "https://light.vendor.example/light/";
    private static final String METHOD_ADV_LIST = "da.adv.list";
    private static final int TIMEOUT_MILLIS = 30000;

    private static volatile BaseIviJsonRpc sInstance;

    public static void setInstance(BaseIviJsonRpc instance) {
        sInstance = instance;
    }

    /** The instance set; the library's own client until one is. */
    public static BaseIviJsonRpc getInstance() {
        BaseIviJsonRpc instance = sInstance;
        if (instance == null) {
            instance = new IviJsonRpc();
            sInstance = instance;
        }
        return instance;
    }

    public static <T extends BaseIviJsonRpc> T getInstance(Class<T> type) {
        return type.cast(getInstance());
    }

    protected JSONRPCClient createClient(String url) {
        return createClient(url, TIMEOUT_MILLIS);
    }

    protected JSONRPCClient createClient(String url, int timeout) {
        return new JSONRPCClient(GeneralConstants.DevelopOptions.applyUrlReplacement(url), timeout);
    }

    /**
     * The ads of a block of the video: the ad context (with its history from the database) asks for
     * them, with the user's AB bucket and whether the video plays on a remote device; the server
     * gets at most timeoutMillis to answer.
     */
    public AdvList getAdvList(RpcAdvContext advContext, IAdvDatabase advDatabase, int videoId, AdvBlockType blockType,
                              int timeoutMillis, String userAbBucket, boolean isRemote) throws JSONException, JSONRPCException, IOException {
        final JSONObject context = advContext.createJson(advDatabase, null, AppConfiguration.getActualOrBaseSubsite(), advContext.advDeviceId);
        context.put("block_type", blockType.Token);
        context.put("user_ab_bucket", userAbBucket);
        context.put("is_remote", isRemote);
        final String request = JSONRPCClient.createJsonRequestObject(METHOD_ADV_LIST, videoId, context).toString();
        L.dTag("JSONRPC", "Request: ", request);
        final JSONObject result = createClient(JSON_RPC_URL, timeoutMillis).callJSONObject(request);
        L.dTag("JSONRPC", "Answer: ", result);
        return result == null ? null : JacksonJsoner.read(result.toString(), AdvList.class);
    }
}
