package ru.valvonex.utils;

/** Writes stack frames into log lines. */
public final class ExceptionsUtils {
    private ExceptionsUtils() {
    }

    /** Appends "Class.method(File:line)" and a tab, e.g. "a.B.c(B.java:12)\t". */
    public static void appendLine(StringBuilder sb, StackTraceElement element) {
        sb.append(element).append('\t');
    }
}
