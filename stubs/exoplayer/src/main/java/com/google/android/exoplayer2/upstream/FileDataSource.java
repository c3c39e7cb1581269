/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads a local file. */
public final class FileDataSource implements DataSource {
    private RandomAccessFile file;
    private Uri uri;
    private long remaining;

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        file = new RandomAccessFile(uri.getPath(), "r");
        file.seek(dataSpec.position);
        // A position past the end gives a negative count here, whereas the library's source fails
        // to open with an EOFException.
        remaining = dataSpec.length == C.LENGTH_UNSET ? file.length() - dataSpec.position : dataSpec.length;
        return remaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (remaining == 0) return C.RESULT_END_OF_INPUT;
        final int count = file.read(buffer, offset, (int) Math.min(readLength, remaining));
        if (count < 0) return C.RESULT_END_OF_INPUT;
        remaining -= count;
        return count;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (file != null) file.close();
        file = null;
    }
}
