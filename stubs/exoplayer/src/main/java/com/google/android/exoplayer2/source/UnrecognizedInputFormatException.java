/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

/** A progressive stream in no format that can be read. */
public final class UnrecognizedInputFormatException extends IOException {
    public final Uri uri;

    public UnrecognizedInputFormatException(String message, Uri uri) {
        super(message);
        this.uri = uri;
    }
}
