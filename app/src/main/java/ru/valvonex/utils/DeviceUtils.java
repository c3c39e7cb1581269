/*
 * Answers questions about the device, its display and its decoders. The tablet and landscape
 * checks accept a View, Context, Resources or Configuration, and each overload funnels down to the
 * Configuration one. Display size and navigation-bar detection use the WindowManager's default
 * display. Decoder probes create and release a MediaCodec for HEVC or AVC, and video sizing scales
 * a clip's aspect ratio against a given display size. Speed classification compares the public
 * sInitTimeMs field, whose value comes from whatever code assigns it.
 */
package ru.valvonex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.Range;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class DeviceUtils {

    /**
     * Cached tablet flag, volatile so a value written on one thread is visible to others. It is
     * set from the first Configuration seen and reused on every later call, whatever configuration
     * is passed then.
     */
    private static volatile Boolean sIsTablet;

    public static boolean isTablet(final Configuration cnf) {
        Assert.assertNotNull(cnf);
        if (sIsTablet == null) {
            // Masks out the screen-size bits; LARGE and XLARGE both count, because the size
            // constants increase with screen size.
            sIsTablet = ((cnf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        }
        return sIsTablet;
    }
    public static boolean isTablet(final Resources res) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516D487290017", res);
        return isTablet(res.getConfiguration());
    }
    public static boolean isTablet(final Context context) {
        Assert.assertNotNull("context == null : 4028818A5516BD21015525B5D36E001A", context);
        return isTablet(context.getResources());
    }

    public static String getDeviceModel(){
        return Build.MANUFACTURER + "_" +  Build.MODEL;
    }

    public static Display getDefaultDisplay(Context context){
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static Point getDisplaySize(Context context){
        Display display = getDefaultDisplay(context);
        Point viewSize = new Point();

        // getRealSize gives the full physical display, including areas covered by system bars.
        display.getRealSize(viewSize);

        return viewSize;
    }

    public static boolean hasNavigationBar(Context context) {
        Display display = getDefaultDisplay(context);
        Point viewSize = new Point();
        display.getSize(viewSize);

        Point realSize = new Point();

        display.getRealSize(realSize);

        // getSize excludes system decoration such as the navigation bar, so any shortfall against
        // the real size on either axis counts as a bar.
        return (viewSize.x < realSize.x) || (viewSize.y < realSize.y);
    }

    public static boolean isLand(final Configuration cnf) {
        Assert.assertNotNull(cnf);
        return cnf.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLand(final Resources res) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516D3E4D00016", res);
        return isLand(res.getConfiguration());
    }

    public static boolean isLand(final Context context) {
        Assert.assertNotNull("context == null : 4028818A5516BD21015524B98CA90019", context);
        return isLand(context.getResources());
    }

    public static boolean isLand(final View v) {
        Assert.assertNotNull("view == null : 4028818A5516BD21015524B98CA90019", v);
        return isLand(v.getContext());
    }

    public static float getDeviceFontScale(final Resources res) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516D68FBC0018", res);
        return res.getConfiguration().fontScale;
    }

    public static boolean isHevcAvailable(int framerate) {
        Range<Double> maxLevelRange1920x1080 = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaCodec codec = null;
			try{
				codec = MediaCodec.createDecoderByType("video/hevc");
				if(codec != null) {
					MediaCodecInfo.CodecCapabilities capabilities = codec.getCodecInfo().getCapabilitiesForType("video/hevc");
					if(capabilities != null){
						// Throws if the decoder cannot handle 1920x1080. The catch below handles
						// that and leaves the range null, so the method returns false.
						maxLevelRange1920x1080 = capabilities.getVideoCapabilities().getSupportedFrameRatesFor(1920, 1080);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				if (codec != null) {
					// The decoder holds hardware resources, so it is released whether or not
					// probing succeeded.
					codec.release();
				}
			}
		}
        // For a framerate of 30 the result is true only when the 1080p range contains 30.0. Older
        // API levels and failures give false.
        return (maxLevelRange1920x1080 != null) && (maxLevelRange1920x1080.contains((double)framerate));
    }

    public static int getCodecMaxSupportedInstances(){
        // Stays -1 below API 23, or when the AVC decoder cannot be created or queried.
        int maxSupportedInstances = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MediaCodec codec = null;
            try {
                codec = MediaCodec.createDecoderByType("video/avc");
                MediaCodecInfo.CodecCapabilities capabilities = codec.getCodecInfo().getCapabilitiesForType(
                        "video/avc");
                if(capabilities != null)
                    maxSupportedInstances = capabilities.getMaxSupportedInstances();
            } catch (Exception exception) {
                Assert.nonFatal(exception);
            } finally {
                if (codec != null) {
                    codec.release();
                }
            }
        }
        return maxSupportedInstances;
    }

    public static Point getVideoViewSize(Context context, Uri uri, Point displaySize){
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        Point size = new Point();
        try{
            metaRetriever.setDataSource(context, uri);
            // Width and height arrive as strings; a missing value makes Integer.valueOf throw, and
            // that exception goes to Assert.fail below.
            float aspectRatio = (float)Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) /
                    Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Scales the video so it covers the display. On a 1920x1080 display, a 3:2 video gives
            // 1920x1280. On a 1080x1920 portrait display, a 16:9 video gives about 3413x1920.
            float displayAspectRatio = (float)displaySize.x / displaySize.y;
            if(displayAspectRatio > aspectRatio){
                size.x = displaySize.x;
                size.y = (int) (displaySize.x / aspectRatio);
            }else{
                size.x = (int)(displaySize.y * aspectRatio);
                size.y = displaySize.y;
            }
        }catch (Exception e){
            Assert.fail(e);
        }finally {
            // release() declares IOException on the platform's current API.
            try { metaRetriever.release(); } catch (IOException ignored) { }
        }
        return size;
    }

    public static String readCpuInfo(){
        try {
            // Returns an empty string when the file cannot be opened or read.
            return IoUtils.readString(new FileInputStream(new File("/proc/cpuinfo")), "", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts at -1, which counts as fast and super fast, and as neither slow class, until
     * something assigns it.
     */
    public static long sInitTimeMs = -1;

    public static boolean isSuperSlowDevice(){
        // Thresholds on sInitTimeMs run from above 700 for super slow down to below 100 for super
        // fast. Values from 200 to 400 fall in no class.
        return sInitTimeMs > 700;
    }

    public static boolean isSlowDevice(){
        return sInitTimeMs > 400;
    }

    public static boolean isFastDevice(){
        return sInitTimeMs < 200;
    }

    public static boolean isSuperFastDevice(){
        return sInitTimeMs < 100;
    }
}
