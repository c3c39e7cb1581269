package ru.valvonex.utils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** A byte array output stream for one thread: its writes take no lock. */
public class FasterByteArrayOutputStream extends ByteArrayOutputStream {
    @Override
    public void write(byte[] b, int off, int len) {
        if (count + len > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + len));
        }
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }
}
