package ru.valvonex.logging.applog;

import android.util.Log;

import ru.valvonex.models.AppLog;

/**
 * The app log: requests, log lines and exceptions, kept by the custom logger the host sets
 * (IviSdk sets the database one). Records nothing while sEnableLogging is off or no logger is set.
 */
public final class AppLogger {
    public static volatile boolean sEnableLogging;

    private static final AppLogger INSTANCE = new AppLogger();

    private volatile CustomLogger mCustomLogger;

    /** Keeps the entries of the app log. */
    public interface CustomLogger {
        void log(AppLog appLog);
    }

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void setCustomLogger(CustomLogger customLogger) {
        mCustomLogger = customLogger;
    }

    public void log(AppLog appLog) {
        final CustomLogger logger = mCustomLogger;
        if (sEnableLogging && logger != null) {
            logger.log(appLog);
        }
    }

    /** A log line, as an entry of type "log". */
    public void log(String message) {
        log("log", message);
    }

    /** An exception with its stack trace, as an entry of type "exception". */
    public void log(Throwable throwable) {
        log("exception", Log.getStackTraceString(throwable));
    }

    private void log(String type, String message) {
        final AppLog appLog = new AppLog();
        appLog.setRequestType(type);
        appLog.setResponseMessage(message);
        log(appLog);
    }
}
