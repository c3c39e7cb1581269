/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import standin.media.MediaEngine;

/**
 * A progressive stream (an MP4 file): it is read through its data source up to the movie header,
 * whose time scale and duration give the duration it plays for.
 */
public final class ExtractorMediaSource extends BaseMediaSource {
    private final DataSource.Factory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri);
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Makes progressive sources. */
    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
            return this;
        }

        public Factory setCustomCacheKey(String customCacheKey) {
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    @Override
    public void open(MediaEngine engine, int startMs) throws IOException {
        final DataSource source = dataSourceFactory.createDataSource();
        source.open(new DataSpec(uri));
        try (DataInputStream in = new DataInputStream(new SourceStream(source))) {
            engine.open(readDurationMs(in, Long.MAX_VALUE), startMs);
        } finally {
            source.close();
        }
    }

    /** The duration in the movie header ("moov"/"mvhd") among the boxes in the next [length] bytes. */
    private int readDurationMs(DataInputStream in, long length) throws IOException {
        long read = 0;
        while (read < length) {
            final long size;
            final int type;
            try {
                size = in.readInt() & 0xFFFFFFFFL;
                type = in.readInt();
            } catch (EOFException e) {
                break;
            }
            if (type == 0x6D6F6F76) { // moov: its boxes
                return readDurationMs(in, size - 8);
            }
            if (type == 0x6D766864) { // mvhd
                final int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 16 : 8);
                final long timescale = in.readInt() & 0xFFFFFFFFL;
                final long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                return (int) (duration * 1000 / timescale);
            }
            if (size < 8) break;
            in.skipNBytes(size - 8);
            read += size;
        }
        throw new UnrecognizedInputFormatException("no movie header", uri);
    }

    /** The bytes of an open data source. */
    private static final class SourceStream extends InputStream {
        private final DataSource source;

        SourceStream(DataSource source) {
            this.source = source;
        }

        @Override
        public int read() throws IOException {
            final byte[] one = new byte[1];
            return read(one, 0, 1) == C.RESULT_END_OF_INPUT ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            final int count = source.read(buffer, offset, length);
            return count == C.RESULT_END_OF_INPUT ? -1 : count;
        }
    }
}
