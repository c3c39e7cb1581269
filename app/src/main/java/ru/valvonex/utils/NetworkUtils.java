package ru.valvonex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.logging.L;

/** The device's network, and HTTP exchanges with handlers for what goes out and comes in. */
public final class NetworkUtils {
    private static final int TIMEOUT_MS = 15_000;

    /** Reads the answer's body. */
    public interface InputHandler<T> {
        T handleInput(InputStream inputStream) throws IOException;
    }

    /** Gives the request's body (and may write it to the stream itself). */
    public interface OutputHandler {
        byte[] getOutputBytes(OutputStream outputStream) throws IOException;
    }

    /** Hears the answer's status, or the failure of the exchange. */
    public interface ResponseHandler {
        void handleResponseCode(int code);

        void handleException(Exception e);
    }

    private NetworkUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    /** Whether the device is on a fast network (Wi-Fi or Ethernet) rather than a mobile one. */
    public static boolean isWidebandConnected(Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    public static boolean isUrlValid(String url) {
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url);
    }

    /** The size of the file at the address (its Content-Length for a HEAD), 0 when it can't be had. */
    public static long getSize(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(GeneralConstants.DevelopOptions.applyUrlReplacement(url)).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            return connection.getResponseCode() / 100 == 2 ? Math.max(0, connection.getContentLengthLong()) : 0;
        } catch (IOException e) {
            L.e(e);
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static <T> T handleConnection(String url, String method, String contentType, OutputHandler outputHandler,
                                         InputHandler<T> inputHandler, ResponseHandler responseHandler) {
        return handleConnection(url, Collections.emptyMap(), method, outputHandler, contentType, inputHandler, responseHandler);
    }

    /**
     * Sends the request (with the headers, the content type when given and the output handler's
     * body) and hands the answer's body to the input handler. The response handler hears the
     * status and any failure; the result is null on failure or without an input handler.
     */
    public static <T> T handleConnection(String url, Map<String, String> headers, String method, OutputHandler outputHandler,
                                         String contentType, InputHandler<T> inputHandler, ResponseHandler responseHandler) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (outputHandler != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    final byte[] body = outputHandler.getOutputBytes(out);
                    if (body != null) {
                        out.write(body);
                    }
                }
            }
            final int code = connection.getResponseCode();
            if (responseHandler != null) {
                responseHandler.handleResponseCode(code);
            }
            if (inputHandler == null || code / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return inputHandler.handleInput(in);
            }
        } catch (IOException | RuntimeException e) {
            L.e(e);
            if (responseHandler != null) {
                responseHandler.handleException(e);
            }
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
