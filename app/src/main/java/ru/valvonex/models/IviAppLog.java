/*
 * Rebuilds an AppLog from a Cursor row, using the same column names that getContentValues writes.
 */
package ru.valvonex.models;

import android.database.Cursor;

/** An app log entry read back from table_app_log. */
public class IviAppLog extends AppLog {
    /**
     * The cursor must already be on a row; getColumnIndexOrThrow throws IllegalArgumentException
     * when any of these columns is missing.
     */
    public IviAppLog(Cursor c) {
        mRequestDate = c.getLong(c.getColumnIndexOrThrow("request_date"));
        mRequestType = c.getString(c.getColumnIndexOrThrow("request_type"));
        mHttpMethod = c.getString(c.getColumnIndexOrThrow("http_method"));
        mRequestUrl = c.getString(c.getColumnIndexOrThrow("request_url"));
        mParams = c.getString(c.getColumnIndexOrThrow("request_params"));
        mResponseCode = c.getInt(c.getColumnIndexOrThrow("response_code"));
        mResponseMessage = c.getString(c.getColumnIndexOrThrow("response_message"));
        // The response_date column fills mResponseTime, mirroring how it is written.
        mResponseTime = c.getLong(c.getColumnIndexOrThrow("response_date"));
    }
}
