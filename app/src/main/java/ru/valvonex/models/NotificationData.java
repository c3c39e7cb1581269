/*
 * Maps a stored notification to and from a table row: the Cursor constructor reads each column,
 * and getContentValues writes the same names back. The two lists must change together.
 */
package ru.valvonex.models;

import android.content.ContentValues;
import android.database.Cursor;

/** A notification kept in the notification_data table until it is shown; its timestamp is its key. */
public class NotificationData extends BaseValue {
    public long mTimestamp;
    public int mContentId;
    public int mType;
    public int mAttempt;
    public String mDeliveryId;
    /**
     * Stored under the column g_campaign, not campaign.
     */
    public String mCampaign;

    /**
     * Builds an empty notification, to be filled field by field before it is stored.
     */
    public NotificationData() {
    }

    /**
     * Reads the cursor's current row; a missing column makes getColumnIndexOrThrow throw.
     */
    public NotificationData(Cursor c) {
        mTimestamp = c.getLong(c.getColumnIndexOrThrow("timestamp"));
        mContentId = c.getInt(c.getColumnIndexOrThrow("content_id"));
        mType = c.getInt(c.getColumnIndexOrThrow("type"));
        mAttempt = c.getInt(c.getColumnIndexOrThrow("attempt"));
        mDeliveryId = c.getString(c.getColumnIndexOrThrow("delivery_id"));
        mCampaign = c.getString(c.getColumnIndexOrThrow("g_campaign"));
    }

    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put("timestamp", mTimestamp);
        values.put("content_id", mContentId);
        values.put("type", mType);
        values.put("attempt", mAttempt);
        values.put("delivery_id", mDeliveryId);
        values.put("g_campaign", mCampaign);
        return values;
    }
}
