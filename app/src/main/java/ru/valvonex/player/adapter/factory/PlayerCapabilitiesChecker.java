/*
 * Decides whether this device can play HDR and UHD formats. It combines the display's HDR
 * capabilities, the largest H.264 frame a decoder handles, the display's resolution and, on one TV
 * box model, the Widevine HDCP level. canPlay is the instance entry point, used by BaseMediaFilter
 * through its optional checker, and the static checks can also be called directly. No result is
 * cached, so each call runs its checks again.
 */
package ru.valvonex.player.adapter.factory;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.Util;

import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.utils.DeviceUtils;

public final class PlayerCapabilitiesChecker {

    private final Context mContext;

    private static final String HDCP_2_2 = "HDCP-2.2";
    private static final String NVIDIA_SHIELD_MANUFACTORER = "NVIDIA";
    private static final String NVIDIA_SHIELD_MODEL = "SHIELD Android TV";

    // todo нужно подумать как правильно кэшировать результаты, т.к. экран может меняться,
    // todo так что простого boolean тут не хватит

    @RequiresApi(18)
    public PlayerCapabilitiesChecker(Context context) {
        mContext = context;
    }

    public boolean canPlay(MediaFormat mediaFormat) {
        // HDR is tested before UHD, so an HDR format that is also UHD needs only HDR10 display
        // support; formats that are neither are always accepted.
        if (mediaFormat.isHdr()) {
            return isHdr10Supported(mContext);
        } else if (mediaFormat.isUhd()) {
            return isUhdSupported(mContext);
        }
        return true;
    }

    public static boolean isDrmSupported() {
        // The API level check guards MediaDrmChecker, whose MediaDrm use needs API 18.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && MediaDrmChecker.isDrmSupported();
    }

    private static boolean isNvidiaShield() {
        return NVIDIA_SHIELD_MANUFACTORER.equals(Build.MANUFACTURER)
                && NVIDIA_SHIELD_MODEL.equals(Build.MODEL);
    }

    public static boolean isHdr10Supported(Context context) {
        return isHdrSupported(context, Display.HdrCapabilities.HDR_TYPE_HDR10);
    }

    public static boolean isHdr10PlusSupported(Context context) {
        return isHdrSupported(context, Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS);
    }

    public static boolean isDolbyVisionSupported(Context context) {
        return isHdrSupported(context, Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION);
    }

    /**
     * Below Android N, or when the display reports no HDR types, the answer is false.
     */
    private static boolean isHdrSupported(Context context, int typeHdr) {
        final Display defaultDisplay = DeviceUtils.getDefaultDisplay(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Display.HdrCapabilities hdrCapabilities = defaultDisplay.getHdrCapabilities();
            if (hdrCapabilities != null && hdrCapabilities.getSupportedHdrTypes() != null) {
                for (int hdrType : hdrCapabilities.getSupportedHdrTypes()) {
                    if (hdrType == typeHdr) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Nullable
    private static String getHdcpLevel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                MediaDrmChecker.tryGetHDCPLevel() : null;
    }

    private static boolean isUhdDeviceSupported() {
        boolean result = false;
        try {
            // Strict comparison with the largest decodable H.264 frame size; a failed decoder
            // query counts as no UHD support.
            result = ContentQuality.ULTRA_HD_4K.getFrameSize() < MediaCodecUtil.maxH264DecodableFrameSize();
        } catch (MediaCodecUtil.DecoderQueryException ignored) {
        }
        return result;
    }

    public static boolean isUhdSupported(Context context) {
        // On that model a null HDCP level, or any string other than exactly HDCP-2.2, rejects UHD
        // before the decoder and display checks run.
        if (isNvidiaShield()) {
            // Для NVIDIA SHIELD важно уровень HDCP, который надо проверять
            final String hdcpLevel = getHdcpLevel();
            if (!HDCP_2_2.equals(hdcpLevel)) {
                return false;
            }
        }
        return isUhdDeviceSupported() && isUhdDisplay(context);
    }

    private static boolean isUhdDisplay(Context context) {
        final Point viewportSize = getViewportSize(context);
        // Both dimensions must reach the 4K width and height; a size left at 0 by 0 fails.
        return (viewportSize.x >= ContentQuality.ULTRA_HD_4K.Width && viewportSize.y >= ContentQuality.ULTRA_HD_4K.Height);
    }

    private static Point getViewportSize(Context context) {
        // A BRAVIA model with that feature flag reports exactly the 4K size, which passes
        // isUhdDisplay without reading the display.
        if (Util.MODEL.startsWith("BRAVIA")
                && context.getPackageManager().hasSystemFeature("com.sony.dtv.hardware.panel.qfhd")) {
            // Для Sony BRAVIA наличие 4K-панели определяем через featureFlag
            return new Point(ContentQuality.ULTRA_HD_4K.Width, ContentQuality.ULTRA_HD_4K.Height);
        }
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return getDisplaySize(windowManager.getDefaultDisplay());
    }

    private static Point getDisplaySize(Display display) {
        final Point point = new Point();
        // Picks the size source by API level: the display mode's physical size on 23 and above,
        // the real size on 17 and above, otherwise Display.getSize.
        if (Util.SDK_INT >= 23) {
            getDisplaySizeV23(display, point);
        } else if (Util.SDK_INT >= 17) {
            getDisplaySizeV17(display, point);
        } else {
            getDisplaySizeV16(display, point);
        }
        return point;
    }

    @TargetApi(23)
    private static void getDisplaySizeV23(Display display, Point outSize) {
        // Only the first supported mode is read; with no modes the point stays 0 by 0, so
        // isUhdDisplay returns false.
        final Display.Mode[] modes = display.getSupportedModes();
        if (modes.length > 0) {
            Display.Mode mode = modes[0];
            outSize.x = mode.getPhysicalWidth();
            outSize.y = mode.getPhysicalHeight();
        }
    }

    @TargetApi(17)
    private static void getDisplaySizeV17(Display display, Point outSize) {
        display.getRealSize(outSize);
    }

    @TargetApi(16)
    private static void getDisplaySizeV16(Display display, Point outSize) {
        display.getSize(outSize);
    }

}
