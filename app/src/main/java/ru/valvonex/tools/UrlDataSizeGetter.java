package ru.valvonex.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.valvonex.utils.NetworkUtils;

/** Finds the size of the file at an address off the caller's thread. */
public final class UrlDataSizeGetter {
    /** Hears the size (0 when it can't be had). */
    public interface OnSizeListener {
        void onSize(int contentLength);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("url size"));

    private UrlDataSizeGetter() {
    }

    public static void getSize(String url, OnSizeListener listener) {
        EXECUTOR.execute(() -> listener.onSize((int) Math.min(Integer.MAX_VALUE, NetworkUtils.getSize(url))));
    }
}
