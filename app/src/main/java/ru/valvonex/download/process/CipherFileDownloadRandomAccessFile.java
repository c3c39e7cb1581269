/*
 * Encrypts downloaded bytes with an AES cipher as FileDownloader writes them into a
 * RandomAccessFile, and buffers input so the file receives large chunks. Each write fills a tail
 * buffer. Once the buffer reaches mBlockSize bytes, that chunk is encrypted in place and written,
 * and flush writes out any partial chunk. The constructor and seek move the cipher to the matching
 * byte offset by adding the block index to the base IV and feeding zero bytes through the cipher.
 * Creator holds the key and IV and builds instances for the library, which may seek because
 * supportSeek returns true.
 */
package ru.valvonex.download.process;

import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.stream.FileDownloadOutputStream;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import ru.valvonex.tools.AesFlushingCipher;

import static ru.valvonex.utils.Assert.assertEquals;
import static ru.valvonex.utils.Assert.assertNotNull;
import static ru.valvonex.utils.Assert.assertTrue;

public final class CipherFileDownloadRandomAccessFile implements FileDownloadOutputStream
{
    /**
     * Fixed 16-byte step that splits a byte offset into a block index and a remainder inside the
     * block, whatever the cipher reports.
     */
    private static final int AES_BLOCK_SIZE = 16;
    private final RandomAccessFile mAccessFile;
    private final byte[] mTail;
    private final int mBlockSize;
    private int mTailCount;
    private AesFlushingCipher mAesFlushingCipher;
    private final byte[] mSecretKey;
    private final byte[] mIv;

    private CipherFileDownloadRandomAccessFile(final File file, final byte[] secretKey, final byte[] iv, final boolean append, final long startOffset) throws FileNotFoundException
    {
        if (file == null)
        {
            throw new IllegalArgumentException("file is null");
        }
        if (secretKey == null)
        {
            throw new IllegalArgumentException("secretKey is null");
        }
        if (secretKey.length == 0)
        {
            throw new IllegalArgumentException("secretKey is empty");
        }
        if (iv == null)
        {
            throw new IllegalArgumentException("ivKey is null");
        }
        if (iv.length == 0)
        {
            throw new IllegalArgumentException("ivKey is empty");
        }
        mSecretKey = secretKey;
        mIv = iv;
        mAccessFile = new RandomAccessFile(file, "rw");
        // In append mode the cipher starts from the base IV whatever startOffset is; otherwise
        // startOffset must be positive and the cipher is moved to it the same way seek does.
        if (append)
        {
            mAesFlushingCipher = new AesFlushingCipher(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        }
        else
        {
            assertTrue(startOffset > 0);
            final IvParameterSpec ivParameterSpec = readIv(startOffset, iv);
            mAesFlushingCipher = new AesFlushingCipher(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            // For startOffset 40, readIv has advanced the IV by 2 blocks, and 8 zero bytes now
            // pass through the cipher, so the next input byte is encrypted as byte 40.
            final int offsetAfterIvRefresh = (int)(startOffset % AES_BLOCK_SIZE);
            final byte[] zeros = new byte[offsetAfterIvRefresh];
            mAesFlushingCipher.update(zeros, 0, offsetAfterIvRefresh, zeros);
        }
        // One chunk is 1024*16 cipher blocks, for example 262144 bytes for a 16-byte block; the
        // tail buffer holds exactly one chunk.
        mBlockSize = mAesFlushingCipher.getBlockSize() * 1024 * 16;
        mTail = new byte[mBlockSize];
    }

    /**
     * Running counts of bytes written to the file and bytes accepted by write; the checks below
     * expect them to differ by exactly mTailCount.
     */
    private int totalWritten = 0;
    private int totalLen = 0;

    @Override
    public void write(final byte[] buffer, final int offset, final int writeLength) throws IOException {
        // The inner write reads from index 0, so a non-zero offset is copied to a new array; with
        // offset 0 the caller's array is passed on and is encrypted in place.
        write(offset == 0 ? buffer : java.util.Arrays.copyOfRange(buffer, offset, offset + writeLength), writeLength);
    }

    /**
     * Returns the bytes that reached the file in this call, which can include earlier buffered
     * bytes, and 0 when the input only went into the tail. Example with 262144-byte chunks: the
     * tail holds 100000 and 300000 arrive; 162144 complete the tail, which is written, the other
     * 137856 become the new tail, and 262144 is returned.
     */
    public int write(final byte[] buffer, final int writeLength) throws IOException {
        if (writeLength <= 0)
        {
            return 0;
        }
        totalLen += writeLength;
        // True when tail plus input is an exact multiple of the chunk, so nothing should stay
        // buffered; only the checks use it.
        final boolean tailEmpty = ((mTailCount + writeLength) % mBlockSize) == 0;
        try
        {
            final int prevTailCount = mTailCount;
            int totalFileWritten = 0;
            int offset = 0;
            int bytesWriten = 0;

            if (mTailCount > 0)
            {
                // Bytes still missing from the buffered chunk; shorter input is only appended and
                // nothing is written.
                int bytesToTopUpTail = mBlockSize - mTailCount;
                if (writeLength < bytesToTopUpTail)
                {
                    System.arraycopy(buffer, offset, mTail, mTailCount, writeLength);
                    mTailCount += writeLength;
                    assertTrue(mTailCount < mBlockSize);
                    assertEquals(tailEmpty, writeLength == 0);
                    assertEquals(totalWritten + mTailCount, totalLen);
                    return bytesWriten;
                }
                assertEquals(mTailCount + bytesToTopUpTail, mBlockSize);
                System.arraycopy(buffer, offset, mTail, mTailCount, bytesToTopUpTail);
                writeEncrypted(mTail, offset, mBlockSize);
                totalFileWritten += mBlockSize;
                mTailCount = 0;
                offset = bytesToTopUpTail;
            }
            assertEquals(mTailCount, 0);
            // Exactly one block left after the tail: write it directly
            if (writeLength - offset == mBlockSize)
            {
                writeEncrypted(buffer, offset, mBlockSize);
                totalFileWritten += mBlockSize;
                assertEquals(tailEmpty, totalFileWritten - prevTailCount == writeLength);
                assertEquals(totalFileWritten - prevTailCount, writeLength);
                assertEquals(totalWritten, totalLen);
                return totalFileWritten;
            }
            // Whole chunks are encrypted straight from the input buffer, with no copy.
            while (writeLength - offset >= mBlockSize)
            {
                writeEncrypted(buffer, offset, mBlockSize);
                offset += mBlockSize;
                totalFileWritten += mBlockSize;
            }

            final int tailSize = writeLength - offset;
            assertTrue(tailSize < mBlockSize);
            if (tailSize > 0)
            {
                System.arraycopy(buffer, offset, mTail, 0, tailSize);
                mTailCount = tailSize;
            }
            bytesWriten = totalFileWritten - prevTailCount;

            assertEquals(mTailCount + bytesWriten, writeLength);
            assertEquals(tailEmpty, mTailCount == 0);
            assertEquals(tailEmpty, (bytesWriten - mTailCount) == writeLength);
            assertEquals(totalWritten + mTailCount, totalLen);
            return totalFileWritten;
        }
        catch (final Exception e)
        {
            // Any failure in this block, including file write errors, reaches the library as an
            // out-of-space error with zero sizes and the original cause attached.
            throw new FileDownloadOutOfSpaceException(0, 0, 0, e);
        }
    }

    /**
     * Encryption is in place, so the buffer holds ciphertext afterwards. The cipher advances by
     * writeLength, which keeps it aligned with the file as long as writes stay sequential.
     */
    private void writeEncrypted(final byte[] buffer, final int offset, final int writeLength) throws IOException
    {
        assertTrue(writeLength > 0);
        mAesFlushingCipher.updateInPlace(buffer, offset, writeLength);
        mAccessFile.write(buffer, offset, writeLength);
        totalWritten += writeLength;
    }

    /**
     * Because the cipher keeps its position between calls, writing a partial chunk here does not
     * misalign later data. Returns the number of bytes flushed.
     */
    public int flush() throws IOException
    {
        final int writeLength = mTailCount;
        if (writeLength > 0)
        {
            writeEncrypted(mTail, 0, mTailCount);
            mTailCount = 0;
        }
        assertEquals(totalWritten + mTailCount, totalLen);
        return writeLength;
    }

    public void close() throws IOException
    {
        mAccessFile.close();
    }

    public void seek(long newPosition) throws IOException
    {
        // The file pointer moves and the cipher is positioned at the same offset.
        mAccessFile.seek(newPosition);
        final IvParameterSpec ivParameterSpec = newPosition > 0 ? readIv(newPosition, mIv) : new IvParameterSpec(mIv);
        mAesFlushingCipher = new AesFlushingCipher(Cipher.ENCRYPT_MODE, mSecretKey, ivParameterSpec);
        final int offsetAfterIvRefresh = (int)(newPosition % AES_BLOCK_SIZE);
        final byte[] zeros = new byte[offsetAfterIvRefresh];
        mAesFlushingCipher.update(zeros, 0, offsetAfterIvRefresh, zeros);
    }

    public void setLength(long newLength) throws IOException
    {
        mAccessFile.setLength(newLength);
    }

    @Override
    public void flushAndSync() throws IOException {
        // The tail must be written first, or sync would persist the file without it.
        flush();
        mAccessFile.getFD().sync();

    }

    /**
     * Reads baseIv as an unsigned big-endian number, adds the index of the 16-byte block that
     * holds offset, and keeps the low 16 bytes, so a sum past 128 bits wraps. Offset 40 gives 40 %
     * 16 = 8 and index (40 - 8) / 16 = 2.
     */
    private static IvParameterSpec readIv(final long offset, final byte[] baseIv) {
        final long blockNumber = (offset - (int)(offset % AES_BLOCK_SIZE)) / AES_BLOCK_SIZE;
        byte[] bytes = new BigInteger(1, baseIv).add(BigInteger.valueOf(blockNumber)).toByteArray();
        // toByteArray drops leading zeros and can add a sign byte, so a short result is
        // left-padded with zeros and a long one is cut to its last 16 bytes.
        if (bytes.length < AES_BLOCK_SIZE)
        {
            final byte[] copyBytes = new byte[AES_BLOCK_SIZE];
            System.arraycopy(bytes, 0, copyBytes, copyBytes.length - bytes.length, bytes.length);
            bytes = copyBytes;
            return new IvParameterSpec(bytes);
        }
        return new IvParameterSpec(bytes, bytes.length - AES_BLOCK_SIZE, AES_BLOCK_SIZE);
    }

    public static class Creator implements FileDownloadHelper.OutputStreamCreator
    {
        private final byte[] mSecretKey;
        private final byte [] mIvKey;

        public Creator(final byte[] secretKey, final byte[] iv)
        {
            if (secretKey == null)
            {
                throw new IllegalArgumentException("secretKey is null");
            }
            if (secretKey.length == 0)
            {
                throw new IllegalArgumentException("secretKey is empty");
            }
            if (iv == null)
            {
                throw new IllegalArgumentException("iv is null");
            }
            if (iv.length == 0)
            {
                throw new IllegalArgumentException("ivKey is empty");
            }
            mSecretKey = secretKey;
            mIvKey = iv;
        }

        @Override
        public FileDownloadOutputStream create(final File file) throws FileNotFoundException
        {
            // The library's one-argument create opens in append mode at offset 0, so the cipher
            // starts from the base IV.
            return create(file, true, 0);
        }

        public FileDownloadOutputStream create(final File file, final boolean append, final long startOffset) throws FileNotFoundException
        {
            if (file == null)
            {
                throw new IllegalArgumentException("file is null");
            }
            assertNotNull(mSecretKey);
            assertNotNull(mIvKey);
            return new CipherFileDownloadRandomAccessFile(file, mSecretKey, mIvKey, append, startOffset);
        }

        @Override
        public boolean supportSeek()
        {
            return true;
        }
    }
}
