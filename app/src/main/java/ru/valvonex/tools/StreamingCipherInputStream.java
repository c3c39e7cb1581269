package ru.valvonex.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads a file encrypted with AES/CTR and decrypts it as it goes. CTR lets any position be reached:
 * a skip moves the file and restarts the cipher at the counter of that block.
 */
public class StreamingCipherInputStream extends InputStream {
    private static final int BLOCK_SIZE = 16;

    private final FileInputStream mIn;
    private final Cipher mCipher;
    private final SecretKeySpec mKeySpec;
    private final IvParameterSpec mIvSpec;
    private final long mLength;
    private long mPosition;

    public StreamingCipherInputStream(FileInputStream in, Cipher cipher, SecretKeySpec keySpec, IvParameterSpec ivSpec, long length) {
        mIn = in;
        mCipher = cipher;
        mKeySpec = keySpec;
        mIvSpec = ivSpec;
        mLength = length;
    }

    @Override
    public int read() throws IOException {
        final byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        final int count = mIn.read(buffer, offset, length);
        if (count <= 0) {
            return count;
        }
        final byte[] plain = mCipher.update(buffer, offset, count);
        final int produced = plain == null ? 0 : plain.length;
        if (produced > 0) {
            System.arraycopy(plain, 0, buffer, offset, produced);
        }
        mPosition += count;
        return count;
    }

    /** Moves to the position (from the start of the file) and sets the cipher to decrypt from there. */
    public long forceSkip(long position) throws IOException {
        mIn.getChannel().position(position);
        final long block = position / BLOCK_SIZE;
        final byte[] counter = new BigInteger(1, mIvSpec.getIV()).add(BigInteger.valueOf(block)).toByteArray();
        final byte[] iv = new byte[BLOCK_SIZE];
        final int copied = Math.min(counter.length, BLOCK_SIZE);
        System.arraycopy(counter, counter.length - copied, iv, BLOCK_SIZE - copied, copied);
        try {
            mCipher.init(Cipher.DECRYPT_MODE, mKeySpec, new IvParameterSpec(iv));
            final int inBlock = (int) (position % BLOCK_SIZE);
            if (inBlock > 0) {
                mCipher.update(new byte[inBlock]);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        mPosition = position;
        return position;
    }

    /** The bytes left to read. */
    public long longAvailable() {
        return mLength - mPosition;
    }

    @Override
    public void close() throws IOException {
        mIn.close();
    }
}
