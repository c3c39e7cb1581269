/*
 * Makes signed JSON-RPC calls for content info, content download and watched events. Each request
 * is serialized to a string first. tryToCreateSignedClient then gets a server timestamp, cached
 * statically for eight minutes, and computes a Blowfish CMAC over timestamp plus request. It puts
 * app_version, ts and the lowercase hex signature into the endpoint's query string. Because the
 * signature covers that exact string, the same string must be passed to the client afterwards.
 * Batch calls go through BatchRequestSession with a SharedJsonResultParser, and single or batch
 * results copy their watchid back into the matching RpcContext.
 */
package ru.valvonex.mapi.light;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import org.zalnerio.jsonrpc.JSONRPCClient;
import org.zalnerio.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.constants.AppConfiguration;
import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.logging.L;
import ru.valvonex.mapi.Requester;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.response.ErrorObject;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.tools.BlowfishCmac;
import ru.valvonex.tools.RequestSignatureKeys;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.HexUtils;

public class IviJsonRpc extends BaseIviJsonRpc {
    /**
     * Static, so one cached timestamp is shared by every instance.
     */
    private static String sTimestamp;
    private static final String METHOD_TIMESTAMP_GET = "da.timestamp.get";
    private static final String METHOD_CONTENT_GET = "da.content.get";
    private static final String METHOD_CONTENT_DOWNLOAD = "da.content.download";
    private static final String METHOD_CONTENT_WATCHED = "da.content.watched";
    /**
     * 8 * 60 * 1000 = 480000 ms.
     */
    private static final long TIMESTAMP_LIFETIME_MILLIS = 8 * 60 * 1000;//8 min

    private static long sTimestampLifetime;

    @NonNull
    private String timestampGet() throws JSONRPCException {
        // Refetches when nothing is cached or the expiry time has passed; otherwise the same
        // timestamp signs every request in the window.
        if (TextUtils.isEmpty(sTimestamp) || sTimestampLifetime < System.currentTimeMillis()) {
            JSONRPCClient cl = createClient(JSON_RPC_URL);
            L.dTag("JSONRPC", "Request: ", METHOD_TIMESTAMP_GET);
            sTimestamp = cl.callString(METHOD_TIMESTAMP_GET);
            Assert.assertNotNull(sTimestamp);
            L.dTag("JSONRPC", "Answer: ", sTimestamp);
            // Expiry is counted from when the answer arrived, not from when the request started.
            sTimestampLifetime = System.currentTimeMillis() + TIMESTAMP_LIFETIME_MILLIS;
        }
        return sTimestamp;
    }

    protected JSONRPCClient tryToCreateSignedClient(@NonNull String endpointUrl,
                                                    int appVersion,
                                                    @NonNull String jsonRequest,
                                                    RequestSignatureKeys key) throws JSONRPCException {
        // The URL replacement is applied before the query parameters are appended.
        endpointUrl = GeneralConstants.DevelopOptions.applyUrlReplacement(endpointUrl);

        if (key == null) {
            L.dTag("JSONRPC", "Keys not found");
            // A missing key throws an Error, not a checked exception, so callers' Exception
            // handlers do not catch it.
            throw new Error("where is the key?");
        }

        String currentTimestamp = timestampGet();
        String signature;
        // The URL ends in "&sign=" so the signature can be appended directly.
        String url = endpointUrl + "?app_version=" + appVersion + "&ts=" + currentTimestamp + "&sign=";
        signature = calcSignWithTimestamp(currentTimestamp, jsonRequest, key);
        return createClient(url + signature.toLowerCase());
    }

    public VideoFull contentGetForCastAfterCheck(RpcContext rpcContext, int contentId, boolean forceMapiV3, String advDeviceId, RequestSignatureKeys key) throws Exception {
        return contentGet(rpcContext, contentId, forceMapiV3, true, advDeviceId,key);
    }

    public VideoFull contentGet(RpcContext rpcContext, int contentId, boolean forceMapiV3, String advDeviceId, RequestSignatureKeys key) throws Exception {
        return contentGet(rpcContext, contentId, forceMapiV3, false, advDeviceId, key);
    }

    public VideoFull contentGet(RpcContext rpcContext, int contentId, boolean forceMapiV3, boolean afterCheck, String advDeviceId, RequestSignatureKeys key) throws Exception {
        return getContentInfo(METHOD_CONTENT_GET, rpcContext, contentId, forceMapiV3, afterCheck, advDeviceId, key);
    }

    public VideoFull[] contentGetBatch(RpcContext[] rpcContexts, boolean forceMapiV3, String advDeviceId, RequestSignatureKeys key) throws Exception {
        return getContentInfoBatch(METHOD_CONTENT_GET, rpcContexts, forceMapiV3, advDeviceId, key);
    }

    @Nullable
    private VideoFull getContentInfo(String method, RpcContext rpcContext, int id, boolean forceMapiV3, boolean afterCheck, String advDeviceId, RequestSignatureKeys key) throws Exception {
        // forceMapiV3 selects the cast version and cast subsite; otherwise getAppVersion and
        // actualSubsiteId are used.
        int appVersion = forceMapiV3 ? rpcContext.castAppVersion : rpcContext.getAppVersion(forceMapiV3);
        JSONObject result = rpcContext.createJson(advDeviceId, appVersion, forceMapiV3 ? AppConfiguration.getSubsite(rpcContext.castSubsiteId) : AppConfiguration.getSubsite(rpcContext.actualSubsiteId), afterCheck);
        // Serialized once, and this same string is both signed and sent.
        String jsonStringRequest = JSONRPCClient.createJsonRequestObject(method, id, result).toString();
        JSONRPCClient cl = tryToCreateSignedClient(JSON_RPC_URL, appVersion, jsonStringRequest, key);
        L.dTag("JSONRPC", "Request: ", jsonStringRequest);
        JSONObject json = cl.callJSONObject(jsonStringRequest);
        final JsonResultParser<VideoFull> resultParser = new VideoFullJsonParser(method);
        resultParser.setResultJson(json);
        final VideoFull videoFull = resultParser.parseResult();
        if (videoFull != null) {
            // Storing watchid on the context lets later calls built from it, such as the ad
            // context in RpcContextFactory, use it.
            rpcContext.watchid = videoFull.watchid;
        }
        return videoFull;
    }

    private VideoFull[] getContentInfoBatch(String method, RpcContext[] rpcContexts, boolean forceMapiV3, String advDeviceId, RequestSignatureKeys key) throws Exception {
        // Version, subsite and context JSON come only from the first context; entries differ only
        // by contentid, and an empty array fails here on index 0.
        final int appVersion = forceMapiV3 ? rpcContexts[0].castAppVersion : rpcContexts[0].getAppVersion(forceMapiV3);
        final String subsite = forceMapiV3 ? AppConfiguration.getSubsite(rpcContexts[0].castSubsiteId) : AppConfiguration.getSubsite(rpcContexts[0].actualSubsiteId);
        final SharedJsonResultParser<VideoFull> resultParser = new SharedJsonResultParser<>(new VideoFullJsonParser(method));
        BatchRequestSession batchRequestSession = new BatchRequestSession(resultParser);
        final JSONObject sharedContextJson = rpcContexts[0].createJson(advDeviceId, appVersion, subsite, false);
        for (int i = 0; i < rpcContexts.length; i ++) {
            // Ids are 1-based: three contexts get ids 1, 2 and 3, and result[0] is later read from
            // id 1.
            batchRequestSession.addRequest(i + 1, JSONRPCClient.createJsonRequestObject(method, rpcContexts[i].contentid, sharedContextJson));
        }
        // Built before signing; callBatchRequest reuses this cached string, so the signed and sent
        // bodies match.
        final String jsonRequest = batchRequestSession.getBatchRequestJsonString();
        L.dTag("JSONRPC", "Request: ", jsonRequest);
        // More than twenty contexts trips the size assertion inside callBatchRequest.
        batchRequestSession.callBatchRequest(tryToCreateSignedClient(JSON_RPC_URL, appVersion, jsonRequest, key));

        VideoFull[] result = new VideoFull[rpcContexts.length];

        for (int i = 0; i < result.length; i++) {
            // An id that had no result yields null in the array and leaves that context's watchid
            // unchanged.
            final VideoFull videoFull = resultParser.parseResult(i + 1);
            if (videoFull != null) {
                rpcContexts[i].watchid = videoFull.watchid;
            }
            result[i] = videoFull;
        }
        return result;
    }

    @Nullable
    public VideoFull contentDownload(RpcContext rpcContext, int id, String advDeviceId, RequestSignatureKeys key) throws Exception {
        return getContentInfo(METHOD_CONTENT_DOWNLOAD, rpcContext, id, false, false, advDeviceId, key);
    }

    public VideoFull[] contentDownloadBatch(RpcContext[] rpcContexts, String advDeviceId, RequestSignatureKeys key) throws Exception {
        return getContentInfoBatch(METHOD_CONTENT_DOWNLOAD, rpcContexts, false, advDeviceId, key);
    }

    @Nullable
    private static String createRequestKey(int id, @NonNull final JSONObject contextJson) {
        JSONObject tmp = null;
        String key = null;
        try {
            tmp = new JSONObject(contextJson.toString());
            tmp.put("contentid", id);
            tmp.remove("watchid");
        } catch (JSONException e) {
        }

        if (tmp != null) {
            key = tmp.toString();
        }
        return key;
    }

    public void contentWatched(RpcContext rpcContext, JSONObject contentWatchedJson, long requestId,
                               boolean forceMapiV3, RequestSignatureKeys key) throws JSONRPCException, IOException {
        int appVersion = forceMapiV3 ? rpcContext.castAppVersion : rpcContext.getAppVersion(forceMapiV3);
        // requestId becomes the JSON-RPC id of the watched request.
        JSONObject request = JSONRPCClient.createJsonRequestObject(METHOD_CONTENT_WATCHED, requestId, contentWatchedJson);
        final JSONRPCClient cl = tryToCreateSignedClient(JSON_RPC_URL, appVersion, request.toString(), key);
        L.dTag("JSONRPC", "Request: ", request);
        JSONObject json = cl.callJSONObject(request.toString());
        L.dTag("JSONRPC", "Answer: ", json);
        // A null answer skips the error check; otherwise any error object in it is passed to
        // checkErrors.
        if (json != null) {
            Requester.checkErrors( JacksonJsoner.read(json.toString(), ErrorObject.class) , METHOD_CONTENT_WATCHED);
        }
    }

    private static String calcSignWithTimestamp(@NonNull String timestamp, @NonNull String request, RequestSignatureKeys key) {
        Assert.assertNotNull(request);
        // The timestamp is prepended to the request before hashing, so each refreshed timestamp
        // changes the signature for an identical request.
        return HexUtils.toHex(BlowfishCmac.calculateHash((timestamp + request).getBytes(), key));
    }
}
