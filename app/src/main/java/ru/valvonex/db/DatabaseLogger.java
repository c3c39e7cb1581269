package ru.valvonex.db;

import ru.valvonex.logging.applog.AppLogger;
import ru.valvonex.models.AppLog;
import ru.valvonex.tools.EventBus;

/**
 * Keeps the app log in the database's table_app_log. Nothing is kept while the library is not
 * initialised (after deInit), since the database then has no context to open with.
 */
public class DatabaseLogger implements AppLogger.CustomLogger {
    @Override
    public void log(AppLog appLog) {
        if (EventBus.getInst() != null) {
            Database.getInstance().insertAppLog(appLog);
        }
    }
}
