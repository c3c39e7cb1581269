/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.upstream;

/** Makes local file sources. */
public final class FileDataSourceFactory implements DataSource.Factory {
    @Override
    public FileDataSource createDataSource() {
        return new FileDataSource();
    }
}
