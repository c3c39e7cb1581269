/*
 * Holds either a DataOutputStream over a growing byte array for writing, or a DataInputStream over
 * given bytes for reading; each parcel does only one of the two, and the other stream is null.
 * Numbers are big-endian, as DataOutputStream writes them. Every I/O failure becomes an
 * IllegalStateException, and a read past the last byte is reported as the parcel ending early.
 */
package ru.valvonex.mapping;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The byte buffer that Serializer and the ObjectMaps write values into and read them back from, in
 * the same order. A null string is written as the length -1.
 */
public final class Parcel {
    private final ByteArrayOutputStream mBytes;
    private final DataOutputStream mOut;
    private final DataInputStream mIn;

    /** An empty parcel to write into. */
    public Parcel() {
        mBytes = new ByteArrayOutputStream();
        mOut = new DataOutputStream(mBytes);
        mIn = null;
    }

    /** A parcel that reads the given bytes from the start. */
    public Parcel(byte[] data) {
        mBytes = null;
        mOut = null;
        mIn = new DataInputStream(new ByteArrayInputStream(data));
    }

    public byte[] marshall() {
        // Returns a copy of every byte written so far; this works only on a parcel made with the
        // no-argument constructor.
        return mBytes.toByteArray();
    }

    public void writeByte(byte value) {
        try {
            mOut.writeByte(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte readByte() {
        try {
            return mIn.readByte();
        } catch (IOException e) {
            throw new IllegalStateException("parcel ends early", e);
        }
    }

    public void writeInt(int value) {
        try {
            mOut.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int readInt() {
        try {
            return mIn.readInt();
        } catch (IOException e) {
            throw new IllegalStateException("parcel ends early", e);
        }
    }

    public void writeLong(long value) {
        try {
            mOut.writeLong(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public long readLong() {
        try {
            return mIn.readLong();
        } catch (IOException e) {
            throw new IllegalStateException("parcel ends early", e);
        }
    }

    public void writeFloat(float value) {
        // The float is stored as its int bits, so infinities and -0.0 come back exactly;
        // floatToIntBits turns every NaN into one canonical NaN.
        writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public void writeString(String value) {
        if (value == null) {
            writeInt(-1);
        } else {
            // The length is counted in UTF-8 bytes, not chars, e.g. "é" is written as length 2
            // followed by 2 bytes.
            final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeInt(bytes.length);
            try {
                mOut.write(bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String readString() {
        final int length = readInt();
        // Any negative length, not only the -1 that writeString uses, reads as null.
        if (length < 0) {
            return null;
        }
        final byte[] bytes = new byte[length];
        try {
            // readFully needs exactly length bytes; fewer left in the parcel throws EOFException,
            // which is rethrown below.
            mIn.readFully(bytes);
        } catch (IOException e) {
            throw new IllegalStateException("parcel ends early", e);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
