/*
 * Parses a JSON-RPC response string as either an array or an object, as the caller chooses, and
 * hands it out through getters that throw if the other form is asked for.
 */
package org.zalnerio.jsonrpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONResponse {

    private final JSONArray mArrayResult;
    private final JSONObject mObjectResult;

    /**
     * Malformed text, or text whose top level is the other form, throws JSONException here.
     */
    public JSONResponse(String response, boolean isJsonArray) throws JSONException {
        if (isJsonArray) {
            mArrayResult = new JSONArray(response);
            mObjectResult = null;
        } else {
            mObjectResult = new JSONObject(response);
            mArrayResult = null;
        }
    }

    public JSONArray getArrayResult() throws JSONRPCException {
        if (mArrayResult == null) {
            throw new JSONRPCException("JSON array result is empty");
        }
        return mArrayResult;
    }

    public JSONObject getObjectResult() throws JSONRPCException {
        if (mObjectResult == null) {
            throw new JSONRPCException("JSON object result is empty");
        }
        return mObjectResult;
    }
}
