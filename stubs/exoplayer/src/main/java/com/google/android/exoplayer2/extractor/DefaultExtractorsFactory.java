/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.extractor;

/** The extractors of progressive streams (here the MP4 header reader of ExtractorMediaSource). */
public final class DefaultExtractorsFactory {
}
