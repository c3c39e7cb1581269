package ru.valvonex.mapi.light;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Collects the results of a batch by request id and parses each one with the same parser. */
public class SharedJsonResultParser<T> {
    private final JsonResultParser<T> mParser;
    private final Map<Integer, JSONObject> mResults = new ConcurrentHashMap<>();

    public SharedJsonResultParser(JsonResultParser<T> parser) {
        mParser = parser;
    }

    /** A null result (the request failed) is kept as none. */
    public void addResultJson(int id, JSONObject resultJson) {
        if (resultJson != null) {
            mResults.put(id, resultJson);
        }
    }

    /** The result of the request with the id; null when it gave none. */
    public synchronized T parseResult(int id) throws Exception {
        mParser.setResultJson(mResults.get(id));
        return mParser.parseResult();
    }
}
