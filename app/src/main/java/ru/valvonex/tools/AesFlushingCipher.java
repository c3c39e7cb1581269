package ru.valvonex.tools;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ru.valvonex.utils.Assert;

/**
 * AES in counter mode over a stream of any length: every update gives out as many bytes as it
 * takes in, so nothing waits in the cipher for a block to fill.
 */
public final class AesFlushingCipher {
    private final Cipher mCipher;

    public AesFlushingCipher(int mode, byte[] secretKey, IvParameterSpec iv) {
        try {
            mCipher = Cipher.getInstance(CipherUtils.CipherTransformationType.AES_CTR_NoPadding);
            mCipher.init(mode, new SecretKeySpec(secretKey, "AES"), iv);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getBlockSize() {
        return mCipher.getBlockSize();
    }

    public void updateInPlace(byte[] data, int offset, int length) {
        update(data, offset, length, data, offset);
    }

    /** Writes the result at the start of out. */
    public void update(byte[] in, int offset, int length, byte[] out) {
        update(in, offset, length, out, 0);
    }

    private void update(byte[] in, int offset, int length, byte[] out, int outOffset) {
        try {
            Assert.assertEquals(length, mCipher.update(in, offset, length, out, outOffset));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
