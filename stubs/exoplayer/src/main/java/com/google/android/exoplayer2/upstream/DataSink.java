/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.upstream;

/** Where read data is written (the cache). */
public interface DataSink {
    /** Makes sinks. */
    interface Factory {
        DataSink createDataSink();
    }
}
