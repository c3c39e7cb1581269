/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads a stream with an HTTP GET (a range from the position), telling its listener what it moved. */
public final class DefaultHttpDataSource implements HttpDataSource {
    private final String userAgent;
    private final TransferListener<? super DefaultHttpDataSource> listener;
    private HttpURLConnection connection;
    private InputStream in;
    private Uri uri;

    public DefaultHttpDataSource(String userAgent, TransferListener<? super DefaultHttpDataSource> listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        if (dataSpec.position > 0 || dataSpec.length != C.LENGTH_UNSET) {
            connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-"
                    + (dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1)));
        }
        // A 200 reply to a ranged request is read from byte 0 here, whereas the library's source
        // skips to the position itself.
        final int status = connection.getResponseCode();
        if (status / 100 != 2) {
            close();
            throw new InvalidResponseCodeException(status);
        }
        in = connection.getInputStream();
        if (listener != null) listener.onTransferStart(this, dataSpec);
        // Returns the header's length, -1 when unknown; the library returns the asked length
        // whenever one is set.
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        final int count = in.read(buffer, offset, readLength);
        if (count < 0) return C.RESULT_END_OF_INPUT;
        if (listener != null) listener.onBytesTransferred(this, count);
        return count;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (in != null) in.close();
        } finally {
            if (in != null && listener != null) listener.onTransferEnd(this);
            in = null;
            if (connection != null) connection.disconnect();
            connection = null;
        }
    }
}
