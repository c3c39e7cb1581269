/*
 * Probes Widevine support through android.media.MediaDrm, creating a MediaDrm instance for the
 * Widevine UUID in each call and releasing it before returning.
 */
package ru.valvonex.player.adapter.factory;

import android.annotation.SuppressLint;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.exoplayer2.C;

public final class MediaDrmChecker {
    private static final String HDCP_LEVEL = "hdcpLevel";

    /** Checks whether Widevine is supported by {@link android.media.MediaDrm}. */
    @RequiresApi(18)
    public static boolean isDrmSupported() {
        MediaDrm mediaDrm = null;
        // Below API 18 no instance is created, so the result is false; an unsupported scheme also
        // leaves mediaDrm null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
                mediaDrm.release();
            } catch (UnsupportedSchemeException e) {
                e.printStackTrace();
            }
        }
        return mediaDrm != null;
    }

    @SuppressLint("WrongConstant")
    @Nullable
    @RequiresApi(18)
    public static String tryGetHDCPLevel() {
        // Has no API check of its own; getHdcpLevel in PlayerCapabilitiesChecker does it. The
        // finally releases the instance even if the property read throws, and an unsupported
        // scheme gives null.
        try {
            MediaDrm mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
            try {
                return mediaDrm.getPropertyString(HDCP_LEVEL);
            } finally {
                mediaDrm.release();
            }
        } catch (UnsupportedSchemeException e) {
            e.printStackTrace();
            return null;
        }
    }

}
