package org.zalnerio.jsonrpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A JSON-RPC client over HTTP: each call POSTs one request (or a batch) to the client's URL and
 * reads the response. A response with an "error" throws JSONRPCException with the error's message;
 * otherwise the call gives the response's "result" (a batch gives the array of responses, which a
 * batch's requests tell apart by the "id" each one was given).
 */
public class JSONRPCClient {
    private final String mUrl;
    private final int mTimeoutMillis;

    public JSONRPCClient(String url, int timeoutMillis) {
        mUrl = url;
        mTimeoutMillis = timeoutMillis;
    }

    /** The request {"method": method, "params": [objectId, context]}: the call on one object, in a context. */
    public static JSONObject createJsonRequestObject(String method, long objectId, Object context) {
        return createJsonRequestObject(method, new JSONArray().put(objectId).put(context));
    }

    private static JSONObject createJsonRequestObject(String method, JSONArray params) {
        final JSONObject request = new JSONObject();
        try {
            request.put("method", method);
            request.put("params", params);
        } catch (JSONException e) {
            // put fails only for a null name or a number that isn't finite
            throw new IllegalArgumentException(e);
        }
        return request;
    }

    /** Calls a method without parameters; its result as a string. */
    public String callString(String method) throws JSONRPCException {
        try {
            final JSONObject response = call(createJsonRequestObject(method, new JSONArray()).toString(), false).getObjectResult();
            return response.isNull("result") ? null : response.get("result").toString();
        } catch (JSONException e) {
            throw new JSONRPCException("bad request or answer", e);
        }
    }

    /** Sends the request as it is; the result object of its response. */
    public JSONObject callJSONObject(String request) throws JSONRPCException {
        try {
            return call(request, false).getObjectResult().optJSONObject("result");
        } catch (JSONException e) {
            throw new JSONRPCException("bad answer", e);
        }
    }

    /** Sends a batch of requests as it is; the array of their responses. */
    public JSONArray callJSONArray(String batchRequest) throws JSONRPCException {
        try {
            return call(batchRequest, true).getArrayResult();
        } catch (JSONException e) {
            throw new JSONRPCException("bad answer", e);
        }
    }

    private JSONResponse call(String request, boolean isBatch) throws JSONException, JSONRPCException {
        final JSONResponse response = new JSONResponse(post(request), isBatch);
        if (!isBatch) {
            final JSONObject error = response.getObjectResult().optJSONObject("error");
            if (error != null) {
                throw new JSONRPCException(error.optString("message", error.toString()));
            }
        }
        return response;
    }

    private String post(String body) throws JSONRPCException {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(mTimeoutMillis);
            connection.setReadTimeout(mTimeoutMillis);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                String message = "HTTP " + code;
                final InputStream err = connection.getErrorStream();
                if (err != null) {
                    try (InputStream in = err) {
                        final JSONObject error = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("error");
                        if (error != null) {
                            message = error.optString("message", error.toString());
                        }
                    } catch (JSONException e) {
                        // not a JSON-RPC answer: the HTTP code stays the message
                    }
                }
                throw new JSONRPCException(message);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new JSONRPCException("IO error " + e.getMessage(), e);
        }
    }
}
