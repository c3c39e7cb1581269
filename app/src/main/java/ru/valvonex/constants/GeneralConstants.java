package ru.valvonex.constants;

public final class GeneralConstants {
    private GeneralConstants() {
    }

    /** Switches for development builds; all off. */
    public static final class DevelopOptions {
        /** Lets every downloaded file play, whatever its purchase says. */
        public static volatile boolean sEnableDownloadAll;

        private DevelopOptions() {
        }
    }
}
