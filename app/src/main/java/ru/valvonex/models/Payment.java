/*
 * Keeps an in-app purchase record in a SQLite table. SQL_CREATE defines the columns,
 * getContentValues writes a row and the Cursor constructor reads one back. The signed data and
 * signature are Base64-encoded on write and decoded on read, so those two paths must stay paired.
 * The other fields are stored as they are.
 */
package ru.valvonex.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import ru.valvonex.processor.Value;

public final class Payment extends BaseValue {
    public static final String TABLE = "Payment";
    public static final String SQL_CREATE = "CREATE TABLE "
            + TABLE
            + " ("
            + "product_id TEXT, "
            + "inapp_signed_data TEXT, "
            + "inapp_signature TEXT, "
            + "date_time INTEGER, "
            + "delivery INTEGER"
            + " );";

    private static final String COLUMN_PRODUCT_ID = "product_id";
    private static final String COLUMN_INAPP_SIGNED_DATA = "inapp_signed_data";
    private static final String COLUMN_INAPP_SIGNATURE = "inapp_signature";
    private static final String COLUMN_DATE_TIME = "date_time";
    private static final String COLUMN_DELIVERY = "delivery";

    @Value
    public String productId;

    @Value
    public String inappSignedData;

    @Value
    public String inappSignature;

    @Value
    public int dateTime;

    /**
     * Stored as an int in the delivery column. isDelivered() treats only 1 as delivered and any
     * other value as not delivered.
     */
    @Value
    public int isDelivered = 0;

    public Payment() {
    }

    /**
     * The cursor must sit on a row of this table. getColumnIndex returns -1 for a missing column,
     * and reading that index fails.
     */
    public Payment(Cursor crs) {
        productId = crs.getString(crs.getColumnIndex(COLUMN_PRODUCT_ID));
        inappSignedData = decode(crs.getString(crs.getColumnIndex(COLUMN_INAPP_SIGNED_DATA)));
        inappSignature = decode(crs.getString(crs.getColumnIndex(COLUMN_INAPP_SIGNATURE)));
        dateTime = crs.getInt(crs.getColumnIndex(COLUMN_DATE_TIME));
        isDelivered = crs.getInt(crs.getColumnIndex(COLUMN_DELIVERY));
    }

    public Payment(String productId, String inappSignedData, String inappSignature, int dateTime) {
        this.productId = productId;
        this.inappSignedData = inappSignedData;
        this.inappSignature = inappSignature;
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        return "productId:" + productId +
                ", inappSignedData:" + inappSignedData +
                ", inappSignature:" + inappSignature +
                ", dateTime:" + dateTime +
                ", isDelivered:" + isDelivered;
    }

    public boolean isDelivered() {
        return isDelivered == 1;
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PRODUCT_ID, productId);
        cv.put(COLUMN_INAPP_SIGNED_DATA, encode(inappSignedData));
        cv.put(COLUMN_INAPP_SIGNATURE, encode(inappSignature));
        cv.put(COLUMN_DATE_TIME, dateTime);
        cv.put(COLUMN_DELIVERY, isDelivered);
        return cv;
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, which inserts line breaks. value must be
     * non-null, and the raw value is used if UTF-8 is unsupported.
     */
    private static String encode(final String value) {
        String result;
        try {
            result = Base64.encodeToString(value.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            result = value;
        }
        return result;
    }

    /**
     * Reverses encode with the same flags, and has the same fallback to the raw value.
     */
    private static String decode(final String value) {
        String result;
        try {
            final byte[] data = Base64.decode(value, Base64.DEFAULT);
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = value;
        }
        return result;
    }
}
