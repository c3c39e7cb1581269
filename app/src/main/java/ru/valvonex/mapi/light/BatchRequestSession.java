/*
 * Collects JSON-RPC requests keyed by an integer id, writes that id into each request, and sends
 * them through a JSONRPCClient. Several requests go out as one JSON array and a single request as
 * a bare object. Each response's "result" is routed back by id, either to that request's own
 * parser or to the shared parser. Add every request before calling getBatchRequestJsonString or
 * callBatchRequest, because the serialized string is built once and then cached. The TreeMap keeps
 * ids sorted, so array order follows ascending id.
 */
package ru.valvonex.mapi.light;

import androidx.core.util.Pair;

import java.util.Map;
import java.util.TreeMap;

import org.zalnerio.jsonrpc.JSONRPCClient;
import org.zalnerio.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.utils.Assert;

public class BatchRequestSession {
    /**
     * Upper bound on requests per session; callBatchRequest asserts it.
     */
    public static final int ITEMS_PER_REQUEST = 20;

    private static final String ID = "id";

    /**
     * Keyed by request id, so adding a second request under the same id replaces the first.
     */
    private final TreeMap<Integer, Pair<JSONObject, JsonResultParser>> mRequests = new TreeMap<>();

    private final SharedJsonResultParser mSharedResultParser;
    /**
     * Built lazily on the first getBatchRequestJsonString call and reused afterwards, so the
     * string that was signed is the same string that is sent.
     */
    private String mBatchRequestJson = null;

    public BatchRequestSession() {
        mSharedResultParser = null;
    }

    public BatchRequestSession(SharedJsonResultParser sharedResultParser) {
        mSharedResultParser = sharedResultParser;
    }

    public void addRequest(int id, JSONObject request) {
        addRequest(id, request, null);
    }

    public void addRequest(int id, JSONObject request, JsonResultParser resultParser) {
        Assert.assertFalse("don't reuse JSONObject requests cause id will be overridden", request.has(ID));
        Assert.assertFalse("sharedResultParser or custom resultParser should be defined", mSharedResultParser == null && resultParser == null);

        try {
            // JSONObject.put returns the same object, so the stored request is the caller's
            // object, now holding the id.
            mRequests.put(id, new Pair<>(request.put(ID, id), resultParser));
        } catch (JSONException e) {
            Assert.fail(e);
        }
    }

    public String getBatchRequestJsonString() {
        if (mRequests.size() == 0) {
            Assert.fail("getBatchRequestJsonString called without adding any requests");
            return "";
        }
        // Requests added after the first build are not included in the returned string.
        if (mBatchRequestJson == null) {
            if (mRequests.size() > 1) {
                final JSONArray batchRequest = new JSONArray();
                for (Pair<JSONObject, JsonResultParser> requestRecord : mRequests.values()) {
                    batchRequest.put(requestRecord.first);
                }
                mBatchRequestJson = batchRequest.toString();
            } else {
                // A lone request is sent as a plain object rather than a one-element array,
                // matching the callJSONObject branch below.
                mBatchRequestJson = mRequests.firstEntry().getValue().first.toString();
            }
        }
        return mBatchRequestJson;
    }

    public void callBatchRequest(JSONRPCClient client) throws Exception {
        if (mRequests.size() == 0) {
            Assert.fail("callBatchRequest called without adding any requests");
            return;
        }
        Assert.assertTrue("don't call batch request for more than 20 requests", mRequests.size() <= ITEMS_PER_REQUEST);
        final String requestStr = getBatchRequestJsonString();
        if (mRequests.size() > 1) {
            final JSONArray response = client.callJSONArray(requestStr);

            final int numOfResults = response.length();
            for (int i = 0; i < numOfResults; i++) {
                final JSONObject singleResult = (JSONObject) response.get(i);
                int id = singleResult.getInt(ID);
                // An entry without "result" hands null to the parser, so its parseResult sees no
                // payload.
                JSONObject resultJson = singleResult.has("result") ? singleResult.getJSONObject("result") : null;
                final Pair<JSONObject, JsonResultParser> parserPair = mRequests.get(id);
                // Response ids not present in the map are skipped.
                if (parserPair != null) {
                    handleResultJson(id, resultJson, parserPair.second);
                }
            }
        } else {
            JSONObject result = null;
            try {
                result = client.callJSONObject(requestStr);
            } catch (JSONRPCException e) {
            }
            final Map.Entry<Integer, Pair<JSONObject,  JsonResultParser>> firstElem = mRequests.firstEntry();
            handleResultJson(firstElem.getKey(), result, firstElem.getValue().second);
        }
    }

    /**
     * A per-request parser takes precedence over the shared one.
     */
    private void handleResultJson(int id, JSONObject resultJson, JsonResultParser resultParser) {
        if (resultParser != null) {
            resultParser.setResultJson(resultJson);
        } else if (mSharedResultParser != null) {
            mSharedResultParser.addResultJson(id, resultJson);
        } else {
            Assert.fail("result parser not found, skipped result " + resultJson);
        }
    }
}
