package ru.valvonex.models.files;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.models.BaseValue;
import ru.valvonex.tools.NamedThreadFactory;

/** The address of a file to play, with its format and language (and the IV of a local encrypted file). */
public class VideoUrl extends BaseValue {
    private static final ExecutorService CHECKER = Executors.newCachedThreadPool(new NamedThreadFactory("video url check"));

    public String url;
    public String contentFormat;
    public String contentLanguage;
    public byte[] ivBytes;
    public boolean local;
    /** Whether the address is played as it is, unchecked (an ad's file). */
    public boolean unchecked;

    /** Hears whether the address still serves the file. */
    public interface VideoUrlExpiredCheckListener {
        /** The address no longer serves the file (a signed address that ran out): a new one is needed. */
        void onVideoUrlExpired();

        void onHttpErrorCode(int httpErrorCode);

        void onVideoUrlValid(String url);
    }

    public VideoUrl() {
    }

    public VideoUrl(String url, String contentFormat, String contentLanguage, boolean local) {
        this.url = url;
        this.contentFormat = contentFormat;
        this.contentLanguage = contentLanguage;
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * Asks the address for the file (within timeout seconds; 0 for the default) off the caller's
     * thread: 403 and 410 mean it ran out, any other failure gives its status (0 when the server
     * can't be reached). A local or unchecked address is valid at once.
     */
    public void checkIsUrlExpired(int timeoutSec, VideoUrlExpiredCheckListener listener) {
        if (local || unchecked) {
            listener.onVideoUrlValid(url);
            return;
        }
        CHECKER.execute(() -> {
            int code;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(GeneralConstants.DevelopOptions.applyUrlReplacement(url)).openConnection();
                final int timeoutMs = (timeoutSec > 0 ? timeoutSec : 30) * 1000;
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                connection.setRequestProperty("Range", "bytes=0-0");
                code = connection.getResponseCode();
            } catch (IOException e) {
                code = 0;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if (code / 100 == 2) {
                listener.onVideoUrlValid(url);
            } else if (code == HttpURLConnection.HTTP_FORBIDDEN || code == HttpURLConnection.HTTP_GONE) {
                listener.onVideoUrlExpired();
            } else {
                listener.onHttpErrorCode(code);
            }
        });
    }

    @Override
    public String toString() {
        return "VideoUrl{" + contentFormat + ", " + url + "}";
    }
}
