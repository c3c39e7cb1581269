/*
 * Drains input streams into byte buffers or line-joined text, and writes a byte array out; when
 * asked, each call closes its stream in a finally block, so closing happens even when reading or
 * writing fails.
 */
package ru.valvonex.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/** Reads and writes whole streams; the flag says whether the stream is closed afterwards. */
public final class IoUtils {
    private static final int BUFFER_SIZE = 8192;

    private IoUtils() {
    }

    public static ByteArrayOutputStream readByteStream(InputStream in, boolean close) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            // Loops until read reports end of stream with -1; an empty stream gives an empty
            // buffer.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            if (close) {
                // An exception thrown by close here replaces any exception the read loop threw.
                in.close();
            }
        }
        return out;
    }

    public static byte[] readBytes(InputStream in, boolean close) throws IOException {
        return readByteStream(in, close).toByteArray();
    }

    /** The lines of the stream, each followed by the separator. */
    public static String readString(InputStream in, String lineSeparator, boolean close) throws IOException {
        final StringBuilder sb = new StringBuilder();
        // With no charset given, the reader decodes with the platform's default charset.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips each line's own ending (\n, \r or \r\n), so every line, the last
                // included, gets the given separator: "a\r\nb" with "\n" gives "a\nb\n".
                sb.append(line).append(lineSeparator);
            }
        } finally {
            if (close) {
                // Closing the reader also closes the wrapped input stream.
                reader.close();
            }
        }
        return sb.toString();
    }

    public static void writeBytes(byte[] bytes, OutputStream out, boolean close) throws IOException {
        try {
            out.write(bytes);
            // Flushing before the optional close pushes buffered bytes out even when the caller
            // keeps the stream open.
            out.flush();
        } finally {
            if (close) {
                out.close();
            }
        }
    }
}
