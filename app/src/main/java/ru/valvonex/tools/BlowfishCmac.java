package ru.valvonex.tools;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * CMAC (the OMAC1 message authentication code) over the Blowfish block cipher, keyed with the
 * signature key's bytes: the 8-byte tag that signs a request.
 */
public final class BlowfishCmac {
    private static final int BLOCK_SIZE = 8;
    /** The constant of the subkey doubling for 64-bit blocks. */
    private static final int RB = 0x1B;

    private BlowfishCmac() {
    }

    public static byte[] calculateHash(byte[] message, RequestSignatureKeys keys) {
        try {
            final Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys.signatureKey.getBytes(), "Blowfish"));
            final byte[] k1 = doubled(cipher.doFinal(new byte[BLOCK_SIZE]));
            final byte[] k2 = doubled(k1);

            final int blocks = Math.max(1, (message.length + BLOCK_SIZE - 1) / BLOCK_SIZE);
            final boolean complete = message.length > 0 && message.length % BLOCK_SIZE == 0;
            byte[] state = new byte[BLOCK_SIZE];
            for (int block = 0; block < blocks; block++) {
                final int offset = block * BLOCK_SIZE;
                final byte[] input = new byte[BLOCK_SIZE];
                if (block < blocks - 1) {
                    System.arraycopy(message, offset, input, 0, BLOCK_SIZE);
                } else {
                    // The last block: whole, it is masked with K1; short (or empty), it is padded
                    // with 0x80 and zeros and masked with K2.
                    final int length = message.length - offset;
                    System.arraycopy(message, offset, input, 0, length);
                    if (!complete) {
                        input[length] = (byte) 0x80;
                    }
                    xor(input, complete ? k1 : k2);
                }
                xor(input, state);
                state = cipher.doFinal(input);
            }
            return state;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The block shifted left by one bit, with RB added when the top bit falls out. */
    private static byte[] doubled(byte[] block) {
        final byte[] result = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; i++) {
            final int next = i + 1 < BLOCK_SIZE ? (block[i + 1] & 0xFF) >>> 7 : 0;
            result[i] = (byte) ((block[i] << 1) | next);
        }
        if ((block[0] & 0x80) != 0) {
            result[BLOCK_SIZE - 1] ^= RB;
        }
        return result;
    }

    private static void xor(byte[] target, byte[] mask) {
        for (int i = 0; i < BLOCK_SIZE; i++) {
            target[i] ^= mask[i];
        }
    }
}
