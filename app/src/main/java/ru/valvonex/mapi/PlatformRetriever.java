/*
 * Maps the running device to a platform label by comparing its brand, model or product against a
 * table filled by initPlatforms. initPlatforms must run before getPlatform: the table starts
 * empty, and until it is filled every lookup returns null. getPlatform picks the search by brand.
 * Xiaomi devices are matched on product, Sony devices on brand alone, and all others on brand plus
 * model, and the first matching entry in insertion order wins.
 */
package ru.valvonex.mapi;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.valvonex.constants.GeneralConstants;

public final class PlatformRetriever {
    private static final String SELENGA_PLATFORM = "selenga-android";
    private static final String INVIN_PLATFORM = "invin-android";
    private static final String DIVISAT_PLATFORM = "divisat-android";
    private static final String VMEDIA_PLATFORM = "vmedia-android";
    private static final String XIAOMI_PLATFORM = "xiaomi-android";
    private static final String SONY_ANDROID = "sony-android";

    /**
     * DeviceName does not override equals or hashCode, so keys compare by identity. The repeated
     * KM6 to KM10 models become extra entries rather than replacing earlier ones, and calling
     * initPlatforms again appends a second copy. LinkedHashMap keeps insertion order, which is the
     * order every lookup scans.
     */
    private static final Map<DeviceName, String> sDevices = new LinkedHashMap<>();

    public static void initPlatforms(final boolean isSonyTV) {
        sDevices.put(new DeviceName("SELENGA", "SELENGA"), SELENGA_PLATFORM);

        // Amlogic based boxes
        final String[] INVIN_DEVICES = {
                "IPC002", "W95", "KM5", "KM6", "KM7", "KM8", "KM9", "KM10",
                "X2", "X3", "X4", "X5", "X6", "X7",
                "W5", "W6", "W7", "W8", "W9", "W10",
                "KM5pro", "KM6pro", "KM7pro", "KM8pro", "KM9pro", "KM10pro",
                "KM6", "KM7", "KM8", "KM9", "KM10", "KM11",
                "X92", "X96"

        };
        for (String model : INVIN_DEVICES) {
            sDevices.put(new DeviceName("Amlogic", model), INVIN_PLATFORM);
        }

        sDevices.put(new DeviceName("Amlogic", "DIVISAT J-Link"), DIVISAT_PLATFORM);
        sDevices.put(new DeviceName("Android", "OPTIMA"), DIVISAT_PLATFORM);
        sDevices.put(new DeviceName("Amlogic", "T96"), DIVISAT_PLATFORM);
        sDevices.put(new DeviceName("VBOX_M905X", "VBOX7"), VMEDIA_PLATFORM);
        sDevices.put(new DeviceName("Amlogic", "VBOX7"), VMEDIA_PLATFORM);
        sDevices.put(new DeviceName("Xiaomi", "MiTV-MSSP0", "amelie"), XIAOMI_PLATFORM);
        sDevices.put(new DeviceName("Xiaomi", "MiTV-MSSP1", "nino"), XIAOMI_PLATFORM);

        if (isSonyTV) {
            // The null model is never read, because getPlatform sends any brand equal to sony,
            // ignoring case, to getPlatformForBrand. In getPlatform(brand, model), &&
            // short-circuits on matchesBrand, so matchesModel is never called for this entry.
            sDevices.put(new DeviceName("Sony", null), SONY_ANDROID);
        }
    }

    public static String getPlatform() {
        final String brand = getDeviceProperty(Build.BRAND, GeneralConstants.DevelopOptions.Build.sBrand);
        if (!isPropertyValid(brand)) {
            return null;
        }
        final String model;
        // для Xiaomi сопоставление идёт по Build.PRODUCT
        if ("xiaomi".equalsIgnoreCase(brand)) {
            model = Build.PRODUCT;
        } else {
            model = getDeviceProperty(Build.MODEL, GeneralConstants.DevelopOptions.Build.sModel);
        }
        // A Sony device passes even with an empty model, because its lookup uses the brand alone.
        if (!isPropertyValid(model) && !"sony".equalsIgnoreCase(brand)) {
            return null;
        }
        if ("xiaomi".equalsIgnoreCase(brand)) {
            return getPlatformForProduct(model);
        } else if ("sony".equalsIgnoreCase(brand)) {
            return getPlatformForBrand(brand);
        }
        return getPlatform(brand, model);
    }

    @Nullable
    private static String getDeviceProperty(final String buildValue, final String overrideValue) {
        // When the override flag is set, the configured value replaces the real one even if it is
        // null or empty, and isPropertyValid then rejects it.
        return GeneralConstants.DevelopOptions.Build.sOverrideBuild ? overrideValue : buildValue;
    }

    private static boolean isPropertyValid(@Nullable final CharSequence property) {
        return !TextUtils.isEmpty(property);
    }

    @Nullable
    private static String getPlatformForBrand(String brand) {
        for (Map.Entry<DeviceName, String> entry : sDevices.entrySet()) {
            if (entry.getKey().matchesBrand(brand)) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Nullable
    private static String getPlatform(final String brand, final String model) {
        for (Map.Entry<DeviceName, String> entry : sDevices.entrySet()) {
            if (entry.getKey().matchesBrand(brand) && entry.getKey().matchesModel(model)) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Nullable
    private static String getPlatformForProduct(String product) {
        for (Map.Entry<DeviceName, String> entry : sDevices.entrySet()) {
            if (entry.getKey().matchesProduct(product)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static class DeviceName {
        private final String mBrand;
        private final String mModel;
        private final String mProduct;

        public DeviceName(final String brand, final String model) {
            mBrand = brand;
            mModel = model;
            mProduct = null;
        }

        public DeviceName(final String brand, final String model, final String product) {
            mBrand = brand;
            mModel = model;
            mProduct = product;
        }

        public boolean matchesBrand(final String brand) {
            return mBrand.equalsIgnoreCase(brand);
        }

        public boolean matchesModel(final String model) {
            // The prefix test runs from the stored name: the table model must start with the
            // device model. An Amlogic device with model W9 matches W95 first, since W95 precedes
            // W9 in the list, and one with model T9 matches T96.
            return mModel.startsWith(model);
        }

        public boolean matchesProduct(final String product) {
            // Entries built without a product never match. The device product has already passed
            // isPropertyValid, so an empty prefix cannot match every entry.
            return (mProduct != null) && mProduct.startsWith(product);
        }
    }

}
