/*
 * JSON-RPC client for the player SDK that adds the vendor id to every client URL and offers a call
 * for trailer data. init registers one instance through BaseIviJsonRpc.setInstance, and
 * IviPlayerModel looks up that registration when it loads a trailer.
 */
package ru.valvonex.sdk;

import org.zalnerio.jsonrpc.JSONRPCClient;
import org.zalnerio.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.constants.AppConfiguration;
import ru.valvonex.logging.L;
import ru.valvonex.mapi.light.BaseIviJsonRpc;
import ru.valvonex.mapi.light.IviJsonRpc;
import ru.valvonex.mapping.Jsoner;
import ru.valvonex.models.AdditionalData;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.tools.RequestSignatureKeys;

class IviPlayerJsonRpc extends IviJsonRpc {
    private final static String METHOD_CONTENT_GET_ADDITIONAL_DATA = "da.content.get_additional_data";

    public static void init() {
        BaseIviJsonRpc.setInstance(new IviPlayerJsonRpc());
    }

    @Override
    protected JSONRPCClient createClient(String url, int timeout) {
        // With URL U and vendor id V the client is created for U + "&" + V, and when no vendor id
        // is set the URL is left as given.
        return super.createClient(url + (IviSdk.getVendorId() == null ? "" : "&" + IviSdk.getVendorId()), timeout);
    }

    public AdditionalData getAdditionalData(RpcContext rpcContext, IAdvDatabase adv, int trailerId, RequestSignatureKeys keys) throws JSONException, JSONRPCException {
        JSONObject request = JSONRPCClient.createJsonRequestObject(METHOD_CONTENT_GET_ADDITIONAL_DATA, trailerId,
                rpcContext.createJson(adv, null, rpcContext.getAppVersion(), AppConfiguration.getSubsite(rpcContext.actualSubsiteId)));
        // The signed client is made from the serialized request and the signature keys, so the
        // request has to be fully built before this step.
        JSONRPCClient client = tryToCreateSignedClient(JSON_RPC_URL, rpcContext.getAppVersion(), request.toString(), keys);

        L.dTag("JSONRPC", "Request: ", request);
        JSONObject answerObject = client.callJSONObject(request.toString());
        L.dTag("JSONRPC", "Answer: ", answerObject);

        // The answer object is mapped onto AdditionalData, whose files are logged one per line
        // before the result is returned.
        AdditionalData additionalData = Jsoner.read(answerObject, AdditionalData.class);
        L.dTag("AdditionalData", "Files:");
        for (MediaFile message : additionalData.files) {
            L.dTag("AdditionalData", message.toString());
        }

        return additionalData;
    }
}
