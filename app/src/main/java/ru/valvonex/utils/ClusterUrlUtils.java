package ru.valvonex.utils;

import ru.valvonex.mapi.BuildConfig;

/** The API bases of the test cluster that a UI-test build calls: the build's server. */
public final class ClusterUrlUtils {
    private ClusterUrlUtils() {
    }

    public static String getBaseApiUrl() {
        return BuildConfig.SERVER_URL + "/mobileapi/";
    }

    public static String getBasePullUrl() {
        return BuildConfig.SERVER_URL + "/pull/";
    }
}
