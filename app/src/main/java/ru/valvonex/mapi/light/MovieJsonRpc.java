/*
 * Fetches additional data for one content item over signed JSON-RPC, reusing the URL signing and
 * client creation inherited from IviJsonRpc. getAdditionalData picks the version and subsite from
 * the context, builds the request, looks up the signing keys, sends the request, and then either
 * maps the answer to AdditionalData or passes an error payload to checkErrors.
 */
package ru.valvonex.mapi.light;

import java.io.IOException;

import org.zalnerio.jsonrpc.JSONRPCClient;
import org.zalnerio.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.constants.AppConfiguration;
import ru.valvonex.logging.L;
import ru.valvonex.mapi.Requester;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.models.AdditionalData;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.response.ErrorObject;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.tools.RequestSignatureKeys;
import ru.valvonex.tools.RequestSignatureKeysHolder;
import ru.valvonex.utils.Assert;

public class MovieJsonRpc extends IviJsonRpc {
    private static final String METHOD_CONTENT_GET_ADDITIONAL_DATA = "da.content.get_additional_data";

    public AdditionalData getAdditionalData(int contentId, RpcContext rpcContext,
                                            IAdvDatabase advDatabase, String advDeviceId,
                                            boolean forceMapiV3)
            throws JSONException, JSONRPCException, IOException {
        // With forceMapiV3 the cast version is used; otherwise getAppVersion(false) is used.
        int appVersion = forceMapiV3 ? rpcContext.castAppVersion : rpcContext.getAppVersion(forceMapiV3);
        // Picks the signing keys: the cast version with forceMapiV3, otherwise baseAppVersion,
        // while the URL and body use appVersion.
        int requestAppVersion = forceMapiV3 ? rpcContext.castAppVersion : rpcContext.baseAppVersion;
        String subsite = forceMapiV3 ?
                AppConfiguration.getSubsite(rpcContext.castSubsiteId) :
                AppConfiguration.getSubsite(rpcContext.actualSubsiteId);
        // The content id doubles as the JSON-RPC request id, and the context JSON is built with
        // afterCheck false.
        JSONObject request = JSONRPCClient.createJsonRequestObject(
                METHOD_CONTENT_GET_ADDITIONAL_DATA, contentId,
                rpcContext.createJson(advDeviceId, appVersion, subsite, false));

        Assert.assertNotNull(request);

        // If getKeys yields null here, tryToCreateSignedClient throws an Error before any
        // timestamp fetch or network call.
        RequestSignatureKeys requestSignatureKeys = RequestSignatureKeysHolder.getKeys(requestAppVersion);
        // The same request.toString() is both signed and sent.
        JSONObject json = tryToCreateSignedClient(JSON_RPC_URL, appVersion, request.toString(), requestSignatureKeys).callJSONObject(request.toString());
        // A null answer returns null without any error check.
        if (json == null) {
            return null;
        }
        final String jsonString = json.toString();
        L.d("Video: " + jsonString);
        // An error response is detected by the presence of an "error" key; anything
        // else is mapped to AdditionalData.
        if (jsonString != null && !json.has("error")) {
            return JacksonJsoner.read(jsonString, AdditionalData.class);
        }
        // Returns null if checkErrors does not throw.
        Requester.checkErrors(JacksonJsoner.read(jsonString, ErrorObject.class), METHOD_CONTENT_GET_ADDITIONAL_DATA);
        return null;
    }
}
