/*
 * Base for parsers that receive a raw response through setResultJson and then turn it into a T in
 * parseResult, so the setter is called first.
 */
package ru.valvonex.mapi.light;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public abstract class JsonResultParser<T> {
    @Nullable
    protected JSONObject mResultJson;

    public void setResultJson(@Nullable JSONObject resultJson) {
        mResultJson = resultJson;
    }

    public abstract T parseResult() throws Exception;
}
