package ru.valvonex.player.error;

/** The extra codes that the platform's media player reports with an error. */
public final class MediaErrorExtraCodes {
    /** The framework's extra codes beside the ones MediaPlayer documents. */
    public enum MediaErrorExtras {
        ERROR_UNKNOWN_HOST("ERROR_UNKNOWN_HOST", -1002),
        ERROR_CANNOT_CONNECT("ERROR_CANNOT_CONNECT", -1003),
        ERROR_CONNECTION_LOST("ERROR_CONNECTION_LOST", -1005),
        ERROR_OUT_OF_RANGE("ERROR_OUT_OF_RANGE", -1008),
        ERROR_END_OF_STREAM("ERROR_END_OF_STREAM", -1011);

        public final String ErrorText;
        public final int ExtraCode;

        MediaErrorExtras(String errorText, int extraCode) {
            ErrorText = errorText;
            ExtraCode = extraCode;
        }
    }

    private MediaErrorExtraCodes() {
    }

    /** Whether the extra is a codec's own error: below the framework's codes (-1000 to -1999). */
    public static boolean isMediaCodecErrorExtra(int extra) {
        return extra < -1999 && extra != Integer.MIN_VALUE;
    }
}
