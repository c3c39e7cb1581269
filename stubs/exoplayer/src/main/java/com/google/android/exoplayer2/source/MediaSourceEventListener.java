/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/** Hears a media source's loads. */
public interface MediaSourceEventListener {
    /** A load. */
    final class LoadEventInfo {
        public final DataSpec dataSpec;
        public final long loadDurationMs;
        public final long bytesLoaded;

        /**
         * The library's LoadEventInfo also records the elapsed realtime; this stub keeps only
         * these three values.
         */
        public LoadEventInfo(DataSpec dataSpec, long loadDurationMs, long bytesLoaded) {
            this.dataSpec = dataSpec;
            this.loadDurationMs = loadDurationMs;
            this.bytesLoaded = bytesLoaded;
        }
    }

    /** What a load carried. */
    final class MediaLoadData {
        public final int dataType;
        public final int trackType;
        public final Format trackFormat;

        /**
         * Unlike the library's MediaLoadData, no selection reason or media start and end times are
         * kept.
         */
        public MediaLoadData(int dataType, int trackType, Format trackFormat) {
            this.dataType = dataType;
            this.trackType = trackType;
            this.trackFormat = trackFormat;
        }
    }

    void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                     IOException error, boolean wasCanceled);

    void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);

    void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);
}
