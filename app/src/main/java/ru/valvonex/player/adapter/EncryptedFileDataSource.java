/*
 * ExoPlayer DataSource that reads an AES-CTR encrypted local file and returns plaintext. The
 * constructor builds one cipher from the given key and IV. open resolves the file from the URI's
 * path, wraps it in a StreamingCipherInputStream, skips to the requested position and works out
 * how many bytes remain. read counts that number down, and close releases the stream. A transfer
 * listener, if given, gets start, bytes-transferred and end events.
 */
package ru.valvonex.player.adapter;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ru.valvonex.logging.L;
import ru.valvonex.tools.StreamingCipherInputStream;

public final class EncryptedFileDataSource implements DataSource {

    /**
     * One cipher is shared by the stream built in open and by every stream from
     * getInputStreamForFile.
     */
    private final Cipher mCipher;
    private final SecretKeySpec mKeySpec;
    private final IvParameterSpec mIvSpec;
    private final TransferListener<? super EncryptedFileDataSource> mTransferListener;

    private long mBytesRemaining;
    private boolean mOpened;

    private Uri mUri;
    private StreamingCipherInputStream mInputStream;

    public EncryptedFileDataSource(final byte[] key, final byte[] iv,
                                   final TransferListener<? super EncryptedFileDataSource> transferListener) {
        Cipher cipher;
        try {
            // CTR without padding keeps ciphertext and plaintext the same length, so plaintext
            // offsets equal file offsets, which the position skip in open relies on.
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new Error(e);
        }
        mCipher = cipher;
        mKeySpec = new SecretKeySpec(key, "AES");
        mIvSpec = new IvParameterSpec(iv);
        try {
            // An invalid key or IV is only logged, and construction still completes.
            mCipher.init(Cipher.DECRYPT_MODE, mKeySpec, mIvSpec);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            L.e(e);
        }
        this.mTransferListener = transferListener;
    }

    @Override
    public long open(final DataSpec dataSpec) throws EncryptedFileDataSourceException {
        if (mOpened) {
            // A second open before close keeps the current stream and position and ignores the new
            // DataSpec.
            return mBytesRemaining;
        }
        mUri = dataSpec.uri;
        try {
            setupInputStream();
            mInputStream.forceSkip(dataSpec.position);
            computeBytesRemaining(dataSpec);
        } catch (IOException e) {
            throw new EncryptedFileDataSourceException(e);
        }
        // Set only after setup succeeds, so a failed open never leads close to report
        // onTransferEnd.
        mOpened = true;
        if (mTransferListener != null) {
            mTransferListener.onTransferStart(this, dataSpec);
        }
        return mBytesRemaining;
    }

    private void setupInputStream() throws FileNotFoundException {
        final File file = new File(mUri.getPath());
        final FileInputStream fileInputStream = new FileInputStream(file);
        mInputStream = new StreamingCipherInputStream(fileInputStream, mCipher, mKeySpec, mIvSpec, file.length());
    }

    private void computeBytesRemaining(final DataSpec dataSpec) throws IOException {
        if (dataSpec.length != C.LENGTH_UNSET) {
            mBytesRemaining = dataSpec.length;
        } else {
            mBytesRemaining = mInputStream.longAvailable();
            // A value of Integer.MAX_VALUE from the stream is treated as an unknown length.
            if (mBytesRemaining == Integer.MAX_VALUE) {
                mBytesRemaining = C.LENGTH_UNSET;
            }
        }
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int readLength) throws EncryptedFileDataSourceException {
        // A zero-length request returns 0 even at end of input, and only later requests report the
        // end.
        if (readLength == 0) {
            return 0;
        } else if (mBytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }

        // Caps the request at the known remaining count; for example, 100 bytes remaining and a
        // 4096-byte request read at most 100.
        final int bytesToRead = getBytesToRead(readLength);

        int bytesRead;
        try {
            bytesRead = mInputStream.read(buffer, offset, bytesToRead);
        } catch (IOException e) {
            throw new EncryptedFileDataSourceException(e);
        }
        if (bytesRead == -1) {
            // The stream ended before the declared length was delivered, so this is an error
            // rather than a normal end.
            if (mBytesRemaining != C.LENGTH_UNSET) {
                throw new EncryptedFileDataSourceException(new EOFException());
            }
            return C.RESULT_END_OF_INPUT;
        }

        if (mBytesRemaining != C.LENGTH_UNSET) {
            mBytesRemaining -= bytesRead;
        }
        if (mTransferListener != null) {
            mTransferListener.onBytesTransferred(this, bytesRead);
        }
        return bytesRead;
    }

    private int getBytesToRead(final int readLength) {
        return mBytesRemaining == C.LENGTH_UNSET ? readLength
                : (int) Math.min(mBytesRemaining, readLength);
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void close() throws EncryptedFileDataSourceException {
        mUri = null;
        // The finally block nulls the stream and sends onTransferEnd once per successful open,
        // even when closing the stream throws.
        try {
            if (mInputStream != null) {
                mInputStream.close();
            }
        } catch (IOException e) {
            throw new EncryptedFileDataSourceException(e);
        } finally {
            mInputStream = null;
            if (mOpened) {
                mOpened = false;
                if (mTransferListener != null) {
                    mTransferListener.onTransferEnd(this);
                }
            }
        }
    }

    /**
     * Opens an independent decrypting stream over any path. It shares the cipher but is not
     * tracked by open or close, so the caller must close it.
     */
    public StreamingCipherInputStream getInputStreamForFile(final String filepath) throws FileNotFoundException {
        final File file = new File(filepath);
        final FileInputStream fileInputStream = new FileInputStream(file);
        return new StreamingCipherInputStream(fileInputStream, mCipher, mKeySpec, mIvSpec, file.length());
    }

    /**
     * Wraps failures in an IOException subtype, as DataSource methods may only throw IOException.
     */
    private static final class EncryptedFileDataSourceException extends IOException {

        private EncryptedFileDataSourceException(final IOException cause) {
            super(cause);
        }

    }

}
