/*
 * Holds one device's registration attributes as public string fields plus a remote_supported flag,
 * with value equality over the nine strings. The constructor fills every string. equals and
 * hashCode compare the same nine fields, so equal objects hash alike. isCurrentDevice matches
 * device_id against the id that DeviceIdUtils reports for the running application.
 */
package com.talnemex.data;

import android.text.TextUtils;

import com.talnemex.app.TvApplication;
import com.talnemex.libdeviceutils.DeviceIdUtils;

public class DeviceData {
    @SuppressWarnings("unused")
    public static final String TYPE_BROWSER = "browser";
    public static final String TYPE_MOBILE = "mobile";
    public static final String TYPE_TABLET = "tablet";
    @SuppressWarnings("unused")
    public static final String TYPE_SMARTTV = "smarttv";
    @SuppressWarnings("unused")
    public static final String TYPE_STB = "stb";

    public String id;
    public String device_id;
    public String market;
    public String model;
    public String os_name;
    public String os_version;
    public String push_token;
    public String type;
    public String vendor;

    public boolean remote_supported;

    /**
     * Takes device_id before id, the reverse of the field order, so callers must pass the two in
     * this order. remote_supported is not set here and starts false.
     */
    public DeviceData(String device_id, String id, String market, String model,
                      String os_name, String os_version,
                      String push_token, String type, String vendor) {
        this.device_id = device_id;
        this.id = id;
        this.market = market;
        this.model = model;
        this.os_name = os_name;
        this.os_version = os_version;
        this.push_token = push_token;
        this.type = type;
        this.vendor = vendor;
    }


    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Compares device_id, not id. TextUtils.equals also returns true when both values are null.
     */
    public boolean isCurrentDevice() {
        return TextUtils.equals(DeviceIdUtils.getDeviceId(TvApplication.Companion.getInstance()), device_id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceData)) {
            return false;
        }
        DeviceData that = (DeviceData) o;
        // Each check treats two nulls as equal and a null against a non-null as different.
        // remote_supported is not compared, so two objects that differ only in that flag are
        // equal.
        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }
        if (device_id != null ? !device_id.equals(that.device_id) : that.device_id != null) {
            return false;
        }
        if (type != null ? !type.equals(that.type) : that.type != null) {
            return false;
        }
        if (model != null ? !model.equals(that.model) : that.model != null) {
            return false;
        }
        if (os_name != null ? !os_name.equals(that.os_name) : that.os_name != null) {
            return false;
        }
        if (os_version != null ? !os_version.equals(that.os_version) : that.os_version != null) {
            return false;
        }
        if (push_token != null ? !push_token.equals(that.push_token) : that.push_token != null) {
            return false;
        }
        if (vendor != null ? !vendor.equals(that.vendor) : that.vendor != null) {
            return false;
        }
        return market != null ? market.equals(that.market) : that.market == null;
    }

    @Override
    public int hashCode() {
        // Folds the same nine fields in the same order as equals, with null counting as 0, so an
        // object whose fields are all null hashes to 0. The multiplier 31 makes field order
        // matter, so swapping the id and device_id values changes the hash.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (device_id != null ? device_id.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (os_name != null ? os_name.hashCode() : 0);
        result = 31 * result + (os_version != null ? os_version.hashCode() : 0);
        result = 31 * result + (push_token != null ? push_token.hashCode() : 0);
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        result = 31 * result + (market != null ? market.hashCode() : 0);
        return result;
    }
}
