/*
 * Static logging facade that sends application log calls to Android logcat, to the application log
 * store through AppLogger, and to Crashlytics. It also builds size-bounded text dumps of logcat
 * and stored application log entries. Most logging methods check the shared static switches
 * (isLoging, isLogingSpec, isLogingInfo, MIN_PRIORITY or PRIORITY) on the calling thread. They
 * then hand formatting and the actual write to ThreadUtils.runOnSlowWorker, so messages appear
 * asynchronously. buildAppLog and buildAppLogFromDate fetch raw lines and pass them to addLog,
 * which fits each section between header and footer markers within its byte budget.
 */
package ru.valvonex.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.valvonex.logging.applog.AppLogger;
import ru.valvonex.logging.applog.ILogDatabase;
import ru.valvonex.models.AppLog;
import ru.valvonex.models.LogMode;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.NamedThreadFactory;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.DateUtils;
import ru.valvonex.utils.ExceptionsUtils;
import ru.valvonex.utils.IoUtils;
import ru.valvonex.utils.ShellUtils;
import ru.valvonex.utils.ThreadUtils;

public final class L {
    /**
     * In LogMode.ALL the size limit is split into these shares, about 30% for application log
     * entries and 70% for logcat, with truncation toward zero when cast to int.
     */
    private static final float PART_OF_APPLOG_IN_LOG = 0.3f;
    private static final float PART_OF_LOGCAT_IN_LOG = 0.7f;

    /**
     * The delimiter, headers and footers frame each section of a built log so the logcat and
     * application parts can be told apart in the output text.
     */
    private static final String LOG_DELIMITER_LINE = "\r\n------------------------------------------------------------------------\r\n";
    private static final String LOG_ADB_HEADER = LOG_DELIMITER_LINE + "adblog >>>" + LOG_DELIMITER_LINE;
    private static final String LOG_ADB_FOOTER = LOG_DELIMITER_LINE + "<<< adblog" + LOG_DELIMITER_LINE;
    private static final String LOG_APP_HEADER = LOG_DELIMITER_LINE + "applog >>>" + LOG_DELIMITER_LINE;
    private static final String LOG_APP_FOOTER = LOG_DELIMITER_LINE + "<<< applog" + LOG_DELIMITER_LINE;
    private static final String LOG_PARTS_SEPARATOR = "\r\n\r\n\r\n\r\n";
    private static final String LOG_STRINGS_SEPARATOR = "\r\n";
    private static final String LOGCAT_SHELL_COMMAND = "logcat -d -v threadtime";
    private static final String[] LOGCAT_TIME_FILTER_SHELL_COMMAND = new String[]{"logcat", "-t"};
    /**
     * Byte sizes use the platform default charset through getBytes(), the same measure addLog uses
     * for each line, so budgets stay comparable.
     */
    private static final int LOG_APP_HEADER_AND_FOOTER_SIZE = LOG_APP_HEADER.getBytes().length + LOG_APP_FOOTER.getBytes().length;
    private static final int LOG_ADB_HEADER_AND_FOOTER_SIZE = LOG_ADB_HEADER.getBytes().length + LOG_ADB_FOOTER.getBytes().length;
    private static final int LOG_PARTS_SEPARATOR_SIZE = LOG_PARTS_SEPARATOR.getBytes().length;

    private static final String LOG_TIME_PATTERN = "HH:mm:ss.SSS";
    private static final String UNKNOWN_CLASS = "UNKNOWN_CLASS";

    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(LOG_TIME_PATTERN);

    /**
     * Gate for most logging methods: several accept only exactly 0 while others accept any value
     * up to 0, so a negative value keeps the Object... overloads logging but silences e(String)
     * and similar.
     */
    public static int MIN_PRIORITY = 0;

    public static boolean isLogingFile;

    /**
     * Dumps the whole current logcat buffer into Crashlytics line by line on the slow worker; a
     * failing shell call logs nothing, and a failure on one line does not stop the rest.
     */
    public static void writeLogcatToFabric() {
        ThreadUtils.runOnSlowWorker(() -> {
            String[] lines = null;

            try {
                lines = ShellUtils.getShellExecOutput(LOGCAT_SHELL_COMMAND);
            } catch (Exception ex) {
                lines = null;
            }

            if (lines != null) {
                for (String line : lines) {
                    try {
                        Crashlytics.log(line);
                    } catch (Throwable ex) {}
                }
            }
        });
    }

    /**
     * Builds a text dump without a date filter: logcat section first, then application log
     * entries, each capped by its share of limitSize; with limitSize 1000 in ALL mode the budgets
     * are about 700 and 300 bytes. The application section's count also includes the parts
     * separator, because the logcat section is already in the builder.
     */
    public static String buildAppLog(int limitSize, LogMode log_mode, ILogDatabase appLogDatabase) {

        StringBuilder builder = new StringBuilder();

        if (log_mode == LogMode.ALL || log_mode == LogMode.LOGCAT) {
            String[] cmd_lines = ShellUtils.getShellExecOutput(LOGCAT_SHELL_COMMAND);
            addLog(cmd_lines, true, builder, (log_mode == LogMode.LOGCAT ? limitSize : (int) (limitSize * PART_OF_LOGCAT_IN_LOG)), LOG_ADB_HEADER, LOG_ADB_FOOTER, LOG_ADB_HEADER_AND_FOOTER_SIZE);
        }

        if (log_mode == LogMode.ALL || log_mode == LogMode.MAPI) {
            AppLog[] app_lines = appLogDatabase.getAppLog();
            addLog(app_lines, false, builder, (log_mode == LogMode.MAPI ? limitSize : (int) (limitSize * PART_OF_APPLOG_IN_LOG)), LOG_APP_HEADER, LOG_APP_FOOTER, LOG_APP_HEADER_AND_FOOTER_SIZE);
        }

        return builder.toString();
    }

    /**
     * Same layout and budgets as buildAppLog, but logcat is read with "-t" and the formatted date,
     * and application entries come from getAppLogFromDate with the same date.
     */
    public static String buildAppLogFromDate(int limitSize, LogMode log_mode, ILogDatabase appLogDatabase, Date date) {

        StringBuilder builder = new StringBuilder();

        if (log_mode == LogMode.ALL || log_mode == LogMode.LOGCAT) {
            String[] cmd_lines = ShellUtils.getShellExecOutputFromArray(ArrayUtils.concat(LOGCAT_TIME_FILTER_SHELL_COMMAND, new String[]{DateUtils.formatLogcatDate(date)}));
            addLog(cmd_lines, true, builder, (log_mode == LogMode.LOGCAT ? limitSize : (int) (limitSize * PART_OF_LOGCAT_IN_LOG)), LOG_ADB_HEADER, LOG_ADB_FOOTER, LOG_ADB_HEADER_AND_FOOTER_SIZE);
        }

        if (log_mode == LogMode.ALL || log_mode == LogMode.MAPI) {
            AppLog[] app_lines = appLogDatabase.getAppLogFromDate(date);
            addLog(app_lines, false, builder, (log_mode == LogMode.MAPI ? limitSize : (int) (limitSize * PART_OF_APPLOG_IN_LOG)), LOG_APP_HEADER, LOG_APP_FOOTER, LOG_APP_HEADER_AND_FOOTER_SIZE);
        }

        return builder.toString();
    }

    /**
     * The exception always goes to AppLogger regardless of switches; only the logcat copy and
     * stack trace print depend on isLoging and MIN_PRIORITY. The inner call resolves to e(String,
     * Exception), which queues a second worker task.
     */
    public static void e(final Exception e) {
        ThreadUtils.runOnSlowWorker(() -> {
            AppLogger.getInstance().log(e);
            if (isLoging && MIN_PRIORITY == 0) {
                e.printStackTrace();
                e("error", e);
            }
        });
    }

    /**
     * Independent switches: isLoging covers the e, d, billing and dTag families, isLogingSpec the
     * ee family, isLogingInfo only i.
     */
    public static boolean isLoging = true;
    public static boolean isLogingSpec = true;
    public static boolean isLogingInfo = true;
    /**
     * Threshold for the numbered l-methods: a call at level n logs only while PRIORITY > n, so 0
     * silences all of them and 3 enables l1 to l3.
     */
    public static int PRIORITY = 0;

    public static void e(final int value) {
        if (isLoging && MIN_PRIORITY == 0) {
            e("int value = " + value, null);
        }
    }

    public static void e(final float value) {
        if (isLoging && MIN_PRIORITY == 0) {
            e("float value = " + value, null);
        }
    }

    public static void e(final boolean value) {
        if (isLoging && MIN_PRIORITY == 0) {
            e("boolean value = " + value, null);
        }
    }

    public static void e(final String message) {
        if (isLoging && MIN_PRIORITY == 0) {
            e(message, null);
        }
    }

    /**
     * Writes under the fixed tag UNKNOWN_CLASS, unlike d(Object...), which uses the tag "d".
     */
    public static void d(final String message) {
        if (isLoging && MIN_PRIORITY == 0) {
            ThreadUtils.runOnSlowWorker(() -> Log.d(UNKNOWN_CLASS, composeLogMessage(message).toString()));
        }
    }

    public static void l1(Object... values) {
        if (PRIORITY > 0) {
            l(0, values);
        }
    }

    public static void l2(Object... values) {
        if (PRIORITY > 1) {
            l(1, values);
        }
    }
    public static void l3(Object... values) {
        if (PRIORITY > 2) {
            l(2, values);
        }
    }
    public static void l4(Object... values) {
        if (PRIORITY > 3) {
            l(3, values);
        }
    }
    public static void l5(Object... values) {
        if (PRIORITY > 4) {
            l(4, values);
        }
    }
    public static void l6(Object... values) {
        if (PRIORITY > 5) {
            l(5, values);
        }
    }
    public static void l7(Object... values) {
        if (PRIORITY > 6) {
            l(6, values);
        }
    }
    public static void l8(Object... values) {
        if (PRIORITY > 7) {
            l(7, values);
        }
    }

    /**
     * Level-filtered trace that writes the same line to logcat and to AppLogger; it is reached
     * both directly and through l1..l8, which pass level n-1.
     */
    public static void l(final int level, Object... values) {
        if (PRIORITY > level) {
            // The time, thread and stack are captured here on the calling thread because the
            // worker runs later on another thread and would otherwise record its own.
            final long now = System.currentTimeMillis();
            final Thread thread = Thread.currentThread();
            final Exception ex = new Exception();
            ThreadUtils.runOnSlowWorker(() -> {
                String timeString = getLogTimeFormat().format(new Date(now));
                String message = ArrayUtils.toString(values);
                StringBuilder requiredSb = new StringBuilder();
                requiredSb.append(thread.getId());
                requiredSb.append("\t");
                // element 2 of the captured stack is the caller of the l1..l8 helper
                ExceptionsUtils.appendLine(requiredSb, ex.getStackTrace()[2]);
                // The resulting line is thread id, tab, caller stack element as formatted by
                // ExceptionsUtils, then the joined values, tab, time and a trailing tab.
                requiredSb.append(message).append("\t").append(timeString).append("\t");
                String requiredLog = requiredSb.toString();

                // The tag carries the level, for example "ru.valvonex.log.3" for l4.
                android.util.Log.d("ru.valvonex.log." + level, requiredLog);
                AppLogger.getInstance().log(requiredLog);
            });
        }
    }

    /**
     * A single string goes to the error level under UNKNOWN_CLASS, while the Object... overload
     * logs at debug level under the tag "ee".
     */
    public static void ee(final String value) {
        if (isLogingSpec && MIN_PRIORITY == 0) {
            ThreadUtils.runOnSlowWorker(() -> {
                android.util.Log.e(UNKNOWN_CLASS, composeLogMessage(value).toString());
            });
        }
    }

    public static void ee(final Object... values) {
        if (isLogingSpec && MIN_PRIORITY <= 0) {
            log("ee", values);
        }
    }

    /**
     * Two separate worker tasks: the AppLogger record is queued unconditionally, the logcat error
     * only when isLogingSpec is set and MIN_PRIORITY is 0.
     */
    public static void ee(final Throwable throwable) {
        ThreadUtils.runOnSlowWorker(() -> AppLogger.getInstance().log(throwable));

        if (isLogingSpec && MIN_PRIORITY == 0) {
            ThreadUtils.runOnSlowWorker(() -> android.util.Log.e(UNKNOWN_CLASS, composeLogMessage().toString(), throwable));
        }
    }

    public static void e(final Object... values) {
        if (isLoging && MIN_PRIORITY <= 0) {
            log("e", values);
        }
    }

    /**
     * Level-based variant: logs when level is at least MIN_PRIORITY, so level 0 passes when
     * MIN_PRIORITY is 0 or negative.
     */
    public static void d(int level, final String value) {
        if (!isLoging || level < MIN_PRIORITY) return;
        log("d", value);
    }

    public static void d(final Object... values) {
        if (isLoging && MIN_PRIORITY <= 0) {
            log("d", values);
        }
    }

    public static void i(final Object... values) {
        if (isLogingInfo && MIN_PRIORITY <= 0) {
            log("i", values);
        }
    }

    public static void billing(final Object... values) {
        if (isLoging && MIN_PRIORITY <= 0) {
            logDWithTag("billing", "Billing", values);
        }
    }

    public static void dTag(String tag, final Object... values) {
        if (isLoging && MIN_PRIORITY <= 0) {
            logDWithTag("dTag", tag, values);
        }
    }

    public static void dTag(int level, String tag, final Object... values) {
        if (!isLoging || level < MIN_PRIORITY) return;
        logDWithTag("dTag", tag, values);
    }

    /**
     * With a null exception only the message is written; otherwise device parameters are first
     * written to Crashlytics through the application context from EventBus, and any failure there
     * is swallowed so the error line is still logged.
     */
    public static void e(final String message, final Exception ex) {
        if (isLoging && MIN_PRIORITY == 0) {
            ThreadUtils.runOnSlowWorker(() -> {
                StringBuilder messageAndTime = composeLogMessage(message);

                if (ex == null) {
                    android.util.Log.e(UNKNOWN_CLASS, messageAndTime.toString());
                } else {
                    try {
                        EventBus eventBus = EventBus.getInst();
                        if (eventBus != null) {
                            DeviceParametersLogger.writeCrashlyticsDeviceParameters(eventBus.getApplicationContext());
                        }
                    } catch (Throwable ignore) {}
                    android.util.Log.e(UNKNOWN_CLASS, messageAndTime.toString(), ex);
                }
            });
        }
    }

    /**
     * The message text holds only the time, because composeLogMessage gets no values; the caller's
     * tag replaces UNKNOWN_CLASS.
     */
    public static void eTag(final String tag, final Exception ex) {
        if (isLoging && MIN_PRIORITY == 0) {
            ThreadUtils.runOnSlowWorker(() -> {
                StringBuilder messageAndTime = composeLogMessage();

                if (ex == null) {
                    android.util.Log.e(tag, messageAndTime.toString());
                } else {
                    android.util.Log.e(tag, messageAndTime.toString(), ex);
                }
            });
        }
    }

    public static void eTag(String tag, final Object... values) {
        if (isLoging && MIN_PRIORITY <= 0) {
            logEWithTag("eTag", tag, values);
        }
    }

    /**
     * Runs "logcat -d" synchronously on the caller's thread and returns its whole output joined
     * with the system line separator; an IOException from starting or reading becomes a
     * RuntimeException.
     */
    public static String getAllLogs() {
        Process process;

        try {
            process = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Calls d(Object...) with no values, which queues a debug line under tag "d" that holds
        // only a time stamp.
        d();
        try {
            return IoUtils.readString(process.getInputStream(), System.getProperty("line.separator"), true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The finally block closes the error stream and destroys the process whether reading
            // succeeded or threw.
            try {
                process.getErrorStream().close();
            } catch (IOException ignore) {}
            process.destroy();
        }
    }

    /**
     * Each line goes through ee, so all four depend on isLogingSpec; the memory figures are the
     * JVM Runtime values in bytes, logged with their label through the Object... overload.
     */
    public static void logMemory(final String message) {
        ee(message);
        ee("Free memory: ", Runtime.getRuntime().freeMemory());
        ee("Total memory: ", Runtime.getRuntime().totalMemory());
        ee("Max memory: ", Runtime.getRuntime().maxMemory());
    }

    /**
     * Written directly on the calling thread with no switch checks, so it appears in logcat
     * regardless of isLoging or MIN_PRIORITY.
     */
    public static void logMainPageLoaded() {
        android.util.Log.d("autotest", "main_page_loaded");
    }

    static {
        // Runs once when the class is first loaded and starts a slow handler thread named from
        // "logger" through NamedThreadFactory.
        new NamedThreadFactory("logger").slow().newHandlerThread().start();
    }

    private static DateFormat getLogTimeFormat() {
        return SIMPLE_DATE_FORMAT;
    }

    /**
     * Joins each value with a trailing space and appends the time in parentheses; "a" and 5 give
     * "a 5  (HH:mm:ss.SSS)" with two spaces. The time is taken when this runs, which for most
     * callers is on the worker, not at the call site.
     */
    private static StringBuilder composeLogMessage(final Object... values) {
        Date logPointDate = new Date(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();

        for (Object value : values) {
            sb.append(value).append(" ");
        }

        return sb.append(" (").append(getLogTimeFormat().format(logPointDate)).append(')');
    }

    /**
     * The tag is the calling method's short name, such as "e", "d", "i" or "ee", and every line is
     * written at debug level whatever that name is.
     */
    private static void log(final String method, final Object... values) {
        ThreadUtils.runOnSlowWorker(() -> android.util.Log.d(method, composeLogMessage(values).toString()));
    }

    /**
     * The method argument is not written anywhere; only tag and values reach logcat, at debug
     * level here and at error level in logEWithTag.
     */
    private static void logDWithTag(final String method, final String tag, final Object... values) {
        ThreadUtils.runOnSlowWorker(() -> android.util.Log.d(tag, composeLogMessage(values).toString()));
    }

    private static void logEWithTag(final String method, final String tag, final Object... values) {
        ThreadUtils.runOnSlowWorker(() -> android.util.Log.e(tag, composeLogMessage(values).toString()));
    }

    /**
     * Returns the first stack element after a run of elements whose method name equals method,
     * that is the caller of that method, or null if no such element follows.
     */
    private static StackTraceElement trace(String method, StackTraceElement[] stack) {
        boolean flag = false;
        for (StackTraceElement stack1 : stack) {
            if (flag && !stack1.getMethodName().equals(method)) {
                return stack1;
            }
            flag = stack1.getMethodName().equals(method);
        }
        return null;
    }

    /**
     * Appends one framed section and returns the bytes it counted, or -1 with the builder
     * untouched when lines is null. The header and footer are always written, even when limitSize
     * is smaller than their size and no line fits, so count can exceed the limit.
     */
    private static <T> int addLog(T[] lines, boolean inverse, StringBuilder builder, int limitSize, String separator_before, String separator_after, int separators_size) {
        if (lines == null) return -1;
        int count = 0;
        if (builder.length() > 0) {
            count += LOG_PARTS_SEPARATOR_SIZE;
            builder.append(LOG_PARTS_SEPARATOR);
        }

        // The framing bytes are charged to the budget before any line, so the lines get limitSize
        // minus separators_size at most.
        count += separators_size;

        builder.append(separator_before);
        // Lines in inverse mode are inserted at this fixed position, just after the header, so
        // each older line lands before the newer ones and chronological order is kept.
        int insert_pos = builder.length();

        // inverse: walk from the last line backwards so the newest lines fit into the limit
        if (inverse) {
            for (int i = lines.length - 1; i >= 0; i--) {
                // The line separator follows every line except the last in the array, so the
                // section text ends without a trailing separator before the footer.
                String curr_cmd_str = lines[i].toString() + (i < lines.length - 1 ? LOG_STRINGS_SEPARATOR : "");
                int curr_cmd_str_size = curr_cmd_str.getBytes().length;
                // Stops at the first line that does not fit instead of skipping to shorter ones,
                // so the kept lines stay contiguous; with 100 bytes left and lines of 60 and 30
                // bytes in that order, only the first is kept.
                if (count + curr_cmd_str_size > limitSize) {
                    break;
                }

                count += curr_cmd_str_size;

                builder.insert(insert_pos, curr_cmd_str);
            }
        } else {
            for (int i = 0; i < lines.length; i++) {
                // In forward mode the separator goes before every line but the first, giving the
                // same joined layout as the inverse branch, but here the oldest lines are kept.
                String curr_cmd_str = (i > 0 ? LOG_STRINGS_SEPARATOR : "") + lines[i].toString();
                int curr_cmd_str_size = curr_cmd_str.getBytes().length;
                if (count + curr_cmd_str_size > limitSize) {
                    break;
                }

                count += curr_cmd_str_size;

                builder.append(curr_cmd_str);
            }
        }

        builder.append(separator_after);

        return count;
    }
}
