package ru.valvonex.db;

import ru.valvonex.logging.applog.AppLogger;
import ru.valvonex.models.AppLog;

/** Keeps the app log in the database's table_app_log. */
public class DatabaseLogger implements AppLogger.CustomLogger {
    @Override
    public void log(AppLog appLog) {
        Database.getInstance().insertAppLog(appLog);
    }
}
