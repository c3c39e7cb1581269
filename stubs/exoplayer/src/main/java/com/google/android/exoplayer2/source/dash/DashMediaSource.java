/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import standin.media.MediaEngine;

/** A DASH stream: its manifest is read through the manifest's data source for the duration it plays for. */
public final class DashMediaSource extends BaseMediaSource {
    private final DataSource.Factory manifestDataSourceFactory;
    private final DashManifestParser manifestParser;

    private DashMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory, DashManifestParser manifestParser) {
        super(uri);
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.manifestParser = manifestParser;
    }

    /** Makes DASH sources. */
    public static final class Factory {
        private final DataSource.Factory manifestDataSourceFactory;
        private DashManifestParser manifestParser = new DashManifestParser();

        /**
         * The chunk source factory is dropped here, unlike the library's factory, which keeps it
         * to load the stream's segments.
         */
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public Factory setManifestParser(DashManifestParser manifestParser) {
            this.manifestParser = manifestParser;
            return this;
        }

        /**
         * This setter and the next ignore their argument, unlike the library's factory, which
         * keeps the retry count and the live presentation delay; this stub reads the manifest
         * once, blocking, with no retry.
         */
        public Factory setMinLoadableRetryCount(int minLoadableRetryCount) {
            return this;
        }

        public Factory setLivePresentationDelayMs(long livePresentationDelayMs) {
            return this;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, manifestDataSourceFactory, manifestParser);
        }
    }

    @Override
    public void open(MediaEngine engine, int startMs) throws IOException {
        final DataSource source = manifestDataSourceFactory.createDataSource();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            source.open(new DataSpec(uri));
            final byte[] buffer = new byte[8192];
            for (int count; (count = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT; ) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            source.close();
        }
        final DashManifest manifest = manifestParser.parse(uri, new ByteArrayInputStream(bytes.toByteArray()));
        engine.open(manifest.durationMs == C.TIME_UNSET ? -1 : (int) manifest.durationMs, startMs);
    }
}
