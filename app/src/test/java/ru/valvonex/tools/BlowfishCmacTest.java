package ru.valvonex.tools;

import static org.junit.Assert.assertArrayEquals;

import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

/** The request signature is the CMAC of Blowfish: the same tag as an independent CMAC, for each kind of last block. */
public class BlowfishCmacTest {
    @Test
    public void givesTheCmacOfBlowfishForEmptyWholeAndPartialLastBlocks() {
        final RequestSignatureKeys keys = new RequestSignatureKeys("rsa", "aes", "signature-key");
        for (String message : new String[]{"", "12345678", "1700000000{\"method\":\"da.content.get\"}"}) {
            final CMac reference = new CMac(new BlowfishEngine());
            reference.init(new KeyParameter("signature-key".getBytes()));
            reference.update(message.getBytes(), 0, message.length());
            final byte[] expected = new byte[reference.getMacSize()];
            reference.doFinal(expected, 0);

            assertArrayEquals(message, expected, BlowfishCmac.calculateHash(message.getBytes(), keys));
        }
    }
}
