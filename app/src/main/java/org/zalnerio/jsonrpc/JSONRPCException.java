package org.zalnerio.jsonrpc;

/** A JSON-RPC call that failed: no answer, an answer that is no JSON-RPC response, or the server's error. */
public class JSONRPCException extends Exception {
    public JSONRPCException(String message) {
        super(message);
    }

    public JSONRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
