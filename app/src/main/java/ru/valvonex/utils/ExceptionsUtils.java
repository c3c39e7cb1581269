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
}
