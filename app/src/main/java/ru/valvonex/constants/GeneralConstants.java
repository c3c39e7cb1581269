package ru.valvonex.constants;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.valvonex.mapi.BuildConfig;

public final class GeneralConstants {
    /** The partner the purchases are made for; none in this build. */
    public static final String PARTNER_ID = "";

    private GeneralConstants() {
    }

    /** Switches for development builds; all off. */
    public static final class DevelopOptions {
        /** Lets every downloaded file play, whatever its purchase says. */
        public static volatile boolean sEnableDownloadAll;

        /**
         * The server that stands for the hosts of the library's URLs: its scheme, host and port
         * replace theirs. The build sets it (BuildConfig.SERVER_URL); empty keeps every URL as it is.
         */
        public static volatile String sUrlReplacementServer = BuildConfig.SERVER_URL;

        private static final Pattern SCHEME_AND_HOST = Pattern.compile("https?://[^/?#]*");

        private DevelopOptions() {
        }

        /** The URL as the library calls it: e.g. "https://api.example/a/?b=1" becomes "<server>/a/?b=1". */
        public static String applyUrlReplacement(String url) {
            final String server = sUrlReplacementServer;
            if (url == null || TextUtils.isEmpty(server)) {
                return url;
            }
            final Matcher host = SCHEME_AND_HOST.matcher(url);
            return host.lookingAt() ? server + url.substring(host.end()) : url;
        }

        /** The device's brand and model as the API is told them, in place of the real ones when sOverrideBuild is set. */
        public static final class Build {
            public static volatile boolean sOverrideBuild;
            public static volatile String sBrand;
            public static volatile String sModel;

            private Build() {
            }
        }
    }
}
