package ru.valvonex.utils;

/** Writes stack frames into log lines. */
public final class ExceptionsUtils {
    private ExceptionsUtils() {
    }

    /** Appends "Class.method(File:line)" and a tab, e.g. "a.B.c(B.java:12)\t". */
    public static void appendLine(StringBuilder sb, StackTraceElement element) {
        sb.append(element).append('\t');
    }

    /** Drops the reactive library's own frames from the throwable's stack, leaving the app's. */
    public static void removeRx(Throwable throwable) {
        final java.util.List<StackTraceElement> frames = new java.util.ArrayList<>();
        for (StackTraceElement element : throwable.getStackTrace()) {
            if (!element.getClassName().startsWith("io.reactivex.")) {
                frames.add(element);
            }
        }
        throwable.setStackTrace(frames.toArray(new StackTraceElement[0]));
    }

    /** The throwable's stack trace as text. */
    public static String getStackTrace(Throwable throwable) {
        final java.io.StringWriter writer = new java.io.StringWriter();
        throwable.printStackTrace(new java.io.PrintWriter(writer));
        return writer.toString();
    }

    /** The simple name of the frame's class, e.g. "B" for "a.B$C". */
    public static String getClassName(StackTraceElement element) {
        final String name = element.getClassName();
        final String simple = name.substring(name.lastIndexOf('.') + 1);
        final int inner = simple.indexOf('$');
        return inner < 0 ? simple : simple.substring(0, inner);
    }
}
