/*
 * Packs a byte array into gzip form in memory and unpacks it again; unpacking reads the whole
 * inflated stream through IoUtils.readByteStream, which then closes it.
 */
package ru.valvonex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Gzip packing of byte arrays. */
public final class GZIPUtils {
    private GZIPUtils() {
    }

    public static byte[] compressBytes(byte[] bytes) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(bytes);
        }
        // The bytes are taken only after try-with-resources closed the gzip stream, which writes
        // the gzip trailer; taken earlier, the archive would be cut short.
        return out.toByteArray();
    }

    public static byte[] decompressBytes(byte[] bytes) throws IOException {
        return IoUtils.readByteStream(new GZIPInputStream(new ByteArrayInputStream(bytes)), true).toByteArray();
    }
}
