package ru.valvonex.utils;

import java.io.ByteArrayInputStream;

/** A byte array input stream for one thread: its reads take no lock. */
public class FasterByteArrayInputStream extends ByteArrayInputStream {
    public FasterByteArrayInputStream(byte[] bytes) {
        super(bytes);
    }

    @Override
    public int read() {
        return pos < count ? buf[pos++] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (pos >= count) {
            return -1;
        }
        final int n = Math.min(len, count - pos);
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
        return n;
    }
}
