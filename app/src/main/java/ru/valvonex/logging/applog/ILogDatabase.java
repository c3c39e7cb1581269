package ru.valvonex.logging.applog;

import java.util.Date;

import ru.valvonex.models.AppLog;

/** Where the app log is kept; newest entries first, null when there are none. */
public interface ILogDatabase {
    AppLog[] getAppLog();

    AppLog[] getAppLogFromDate(Date date);
}
