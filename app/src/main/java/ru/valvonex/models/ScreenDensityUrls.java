/*
 * Holds image URLs per screen density, with one ScreenOrientationUrls slot per ScreenDensity
 * constant, indexed by ordinal. read and write map each slot to the density token as a JSON key,
 * and write skips null or empty slots. getUrl returns the URL for the requested density and
 * orientation; if that is empty, it searches outward to the nearest density that has one.
 * ScreenDensity maps a device dpi to its bucket.
 */
package ru.valvonex.models;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;

import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

public final class ScreenDensityUrls extends BaseValue implements CustomJsonable, Serializable {

    @Value
    public ScreenOrientationUrls[] Urls;

    public ScreenDensityUrls() {
        // The array is sized to the enum, so read and getUrl can index it by ordinal.
        Urls = new ScreenOrientationUrls[ScreenDensity.values().length];
    }

    @Override
    public void read(JsonableReader jr) throws IOException {
        for (ScreenDensity val : ScreenDensity.values()) {
            Urls[val.ordinal()] = jr.readObject(val.Token, ScreenOrientationUrls.class);
        }
    }

    @Override
    public void write(JsonableWriter out) throws JSONException {
        for (ScreenDensity val : ScreenDensity.values()) {
            // Urls is public and could be replaced by a shorter array, hence the bound check
            // before indexing.
            if(val.ordinal() < Urls.length) {
                final ScreenOrientationUrls smallUrls = Urls[val.ordinal()];
                if (smallUrls != null && !ArrayUtils.isEmpty(smallUrls.Urls)) {
                    out.writeObject(val.Token, smallUrls);
                }
            }
        }
    }

    private static final String TOKEN_LDPI = "ldpi";
    private static final String TOKEN_MDPI = "mdpi";
    private static final String TOKEN_HDPI = "hdpi";
    private static final String TOKEN_XHDPI = "xhdpi";
    private static final String TOKEN_XXHDPI = "xxhdpi";
    private static final String TOKEN_XXXHDPI = "xxxhdpi";

    /**
     * BaseDpi is the bucket's nominal dpi; MinDpi is the lowest dpi that still maps to the bucket.
     */
    public enum ScreenDensity {
        LOW(TOKEN_LDPI, 120, 0),
        MEDIUM(TOKEN_MDPI, 160, 121),
        HIGH(TOKEN_HDPI, 240, 213),
        XHIGH(TOKEN_XHDPI, 320, 280),
        XXHIGH(TOKEN_XXHDPI, 480, 400),
        XXXHIGH(TOKEN_XXXHDPI, 640, 560);

        public final String Token;

        public final int BaseDpi;

        public final int MinDpi;

        ScreenDensity(String token, int baseDpi, int minDpi) {
            this.Token = token;
            this.BaseDpi = baseDpi;
            this.MinDpi = minDpi;
        }

        /**
         * Scans from the highest bucket down and returns the first whose MinDpi is at or below
         * dpi. Example: 200 skips 560, 400, 280 and 213 and returns MEDIUM. A negative dpi returns
         * null.
         */
        public static ScreenDensity fromDpi(int dpi) {
            ScreenDensity[] all = values();
            for (int i = all.length - 1; i >= 0; --i) {
                if (all[i].MinDpi <= dpi) {
                    return all[i];
                }
            }
            return null;
        }

        public static ScreenDensity fromDisplayMetrics(DisplayMetrics displayMetrics) {
            return (displayMetrics != null ? ScreenDensity.fromDpi(displayMetrics.densityDpi) : null);
        }

        public static ScreenDensity fromContext(Context context) {
            return context != null ? fromDisplayMetrics(context.getResources().getDisplayMetrics()) : null;
        }
    }

    /**
     * A null slot or an empty string both give null.
     */
    private String getUrlInner(int densityIdx, int orientationIdx) {
        String url = null;

        ScreenOrientationUrls density = Urls[densityIdx];
        if (density != null) {
            url = density.getUrl(orientationIdx);
            url = !TextUtils.isEmpty(url) ? url : null;
        }

        return url;
    }

    /**
     * densityIdx must be a valid slot. When that slot is empty, it alternates one step higher,
     * then one step lower, widening each round. Example: index 2 of 6 tries 3, 1, 4, 0, then 5.
     */
    public String getUrl(int densityIdx, int orientationIdx) {
        Assert.assertTrue(densityIdx >= 0 && densityIdx < Urls.length);

        String result = getUrlInner(densityIdx, orientationIdx);
        if (TextUtils.isEmpty(result)) {
            result = null;

            // Enough rounds to reach the farther end. Example: index 2 of 6 gives max(3, 2) = 3
            // rounds. Each side is checked for range before it is read.
            int iterations = Math.max(Urls.length - densityIdx - 1, densityIdx);
            for (int i = 1; i <= iterations; ++i) {
                if (densityIdx + i < Urls.length) {
                    result = getUrlInner(densityIdx + i, orientationIdx);
                    if (!TextUtils.isEmpty(result)) {
                        break;
                    }
                }

                if (densityIdx - i >= 0) {
                    result = getUrlInner(densityIdx - i, orientationIdx);
                    if (!TextUtils.isEmpty(result)) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Produces entries like "LOW:...,HIGH:..." inside brackets, skipping null slots. The trailing
     * comma is removed, and with no slots the result is "[]".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (ScreenDensity val : ScreenDensity.values()) {
            if(val.ordinal() < Urls.length) {
                final ScreenOrientationUrls smallUrls = Urls[val.ordinal()];
                if (smallUrls != null) {
                    sb.append(val).append(":").append(smallUrls).append(",");
                }
            }
        }
        final int pos = sb.length();
        if (pos > 1) {
            sb.setLength(pos - 1);
        }
        sb.append("]");
        return sb.toString();
    }
}
