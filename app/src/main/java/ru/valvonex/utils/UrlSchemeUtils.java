package ru.valvonex.utils;

import android.net.Uri;
import android.text.TextUtils;

/** The addresses that lead into the library's own app. */
public final class UrlSchemeUtils {
    private static final String IVI_SCHEME = "ivi";

    private UrlSchemeUtils() {
    }

    public static boolean isIviScheme(String link) {
        return !TextUtils.isEmpty(link) && IVI_SCHEME.equalsIgnoreCase(Uri.parse(link).getScheme());
    }
}
