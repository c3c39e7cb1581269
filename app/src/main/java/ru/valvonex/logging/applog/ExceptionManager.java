package ru.valvonex.logging.applog;

import ru.valvonex.logging.L;

/** Reports exceptions the library handled itself: to the log and to the app log. */
public final class ExceptionManager {
    private static final ExceptionManager INSTANCE = new ExceptionManager();

    private ExceptionManager() {
    }

    public static ExceptionManager getInstance() {
        return INSTANCE;
    }

    /** The report carries the app version, the subsite and a tag that says where it happened. */
    public void handleException(Exception e, int appVersion, int subsite, String tag) {
        final Exception report = new Exception(tag + ", app version " + appVersion + ", subsite " + subsite, e);
        L.eTag(tag, report);
        AppLogger.getInstance().log(report);
    }
}
