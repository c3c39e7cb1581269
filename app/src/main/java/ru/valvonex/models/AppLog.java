/*
 * Holds one record of a request and its answer: the setters fill the fields, getContentValues
 * turns them into a row keyed by column names, and toString joins them into tab-separated text.
 * IviAppLog reads the same column names back from a Cursor, so the two must change together.
 */
package ru.valvonex.models;

import android.content.ContentValues;

import java.util.Date;

/** One entry of the app log (table_app_log): a request the library made and its answer. */
public class AppLog {
    /**
     * Defaults to the moment the object is built, in milliseconds since the epoch; a row read back
     * overwrites it.
     */
    protected long mRequestDate = System.currentTimeMillis();
    protected String mRequestType;
    protected String mHttpMethod;
    protected String mRequestUrl;
    protected String mParams;
    protected int mResponseCode;
    protected String mResponseMessage;
    protected long mResponseTime;

    public void setRequestDate(long requestDate) {
        mRequestDate = requestDate;
    }

    public void setRequestType(String requestType) {
        mRequestType = requestType;
    }

    public void setHttpMethod(String httpMethod) {
        mHttpMethod = httpMethod;
    }

    public void setRequestUrl(String requestUrl) {
        mRequestUrl = requestUrl;
    }

    public void setParams(String params) {
        mParams = params;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        mResponseMessage = responseMessage;
    }

    public void setResponseTime(long responseTime) {
        mResponseTime = responseTime;
    }

    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put("request_date", mRequestDate);
        values.put("request_type", mRequestType);
        values.put("http_method", mHttpMethod);
        values.put("request_url", mRequestUrl);
        values.put("request_params", mParams);
        values.put("response_code", mResponseCode);
        values.put("response_message", mResponseMessage);
        // mResponseTime is stored under response_date, and IviAppLog reads it back from that same
        // name.
        values.put("response_date", mResponseTime);
        return values;
    }

    /** One line of the log text, its fields separated by tabs. */
    @Override
    public String toString() {
        // Date's own toString formats the request time; mResponseTime is not part of this line.
        return new Date(mRequestDate) + "\t" + mRequestType + "\t" + mHttpMethod + "\t" + mRequestUrl + "\t" + mParams
                + "\t" + mResponseCode + "\t" + mResponseMessage;
    }
}
