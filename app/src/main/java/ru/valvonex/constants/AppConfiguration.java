package ru.valvonex.constants;

/**
 * The app version and subsite the library reports as its own: the base ones, and the actual
 * subsite once the server gave one (0 until then).
 */
public final class AppConfiguration {
    private static volatile int sBaseAppVersion;
    private static volatile int sBaseSubsite;
    private static volatile int sActualSubsite;

    private AppConfiguration() {
    }

    public static int getBaseAppVersion() {
        return sBaseAppVersion;
    }

    public static int getActualOrBaseSubsite() {
        return sActualSubsite > 0 ? sActualSubsite : sBaseSubsite;
    }

    /** The subsite as the light server takes it: the given one, or the actual or base one for none (0). */
    public static String getSubsite(int subsiteId) {
        return String.valueOf(subsiteId > 0 ? subsiteId : getActualOrBaseSubsite());
    }
}
