/*
 * Encrypts and decrypts whole byte arrays with AES in CTR mode without padding, and supplies the
 * random IVs and password-derived keys those calls take. encryptFile and decryptFile both run
 * cryptFile, which streams the input through an AesFlushingCipher in fixed-size chunks and
 * collects the result. getCipher builds a standalone JCA Cipher for the same transformation. The
 * nested constant class and enums assemble algorithm/mode/padding transformation strings, and
 * getCipher uses only the AES/CTR/NoPadding one.
 */
package ru.valvonex.tools;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import ru.valvonex.utils.Assert;
import ru.valvonex.utils.FasterByteArrayInputStream;
import ru.valvonex.utils.FasterByteArrayOutputStream;

/**
 * Вспомогательные методы для шифрования файлов
 */
public final class CipherUtils {

    /**
     * Length of the chunk that cryptFile reads, transforms and writes in each pass of its loop.
     */
    public static final int BUFFER_SIZE = 8192;

    /**
     * Checks the arguments first, and each failed check throws IllegalArgumentException. It then
     * builds and initializes an AES/CTR/NoPadding cipher, so every path either returns an
     * initialized cipher or throws. The key must be 16, 24 or 32 bytes long for AES, and a CTR
     * IvParameterSpec needs 16 bytes, which is what generateIvKey produces.
     */
    @Nullable
    public static Cipher getCipher(int mode, byte[] secretKey, AlgorithmParameterSpec paramSpec) {

        // Only the two data modes are accepted, so wrap and unwrap modes are rejected here.
        if (mode != Cipher.ENCRYPT_MODE && mode != Cipher.DECRYPT_MODE) {

            throw new IllegalArgumentException("encryptionMode: " + mode + " is not supported");
        }

        if (secretKey == null) {

            throw new IllegalArgumentException("secretKey is null");
        }

        // An empty key is caught here, so every argument problem surfaces as an
        // IllegalArgumentException with a message that names the argument.
        if (secretKey.length == 0) {

            throw new IllegalArgumentException("secretKey is empty");
        }

        if (paramSpec == null) {

            throw new IllegalArgumentException("iv is null");
        }

        try {

            // Enum constants concatenate through their names, so this evaluates to
            // "AES/CTR/NoPadding" whatever mode or parameters the caller passes.
            final String cipherTransformationType = CipherTransformationType.AES_CTR_NoPadding;
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey, CipherAlgorithmType.AES.getAlgorithmName());

            Cipher cipher = Cipher.getInstance(cipherTransformationType);
            cipher.init(mode, secretKeySpec, paramSpec);
            return cipher;

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                InvalidAlgorithmParameterException exc) {

            // The checked JCA exceptions are handed to Assert.nonFatal and then rethrown as an
            // Error, so callers never catch them. A key of the wrong length passes the checks
            // above and fails here.
            Assert.nonFatal(exc);
            throw new Error(exc);
        }
    }

    /**
     * Derives a 128-bit (16-byte) key from the password with PBKDF2-HMAC-SHA1, 1000 iterations and
     * a 16-byte salt. The salt is drawn fresh from SecureRandom on every call, so two calls with
     * the same password give different keys. Returns null after logging if the factory or the key
     * spec is rejected.
     */
    public static byte[] generateSecretKey(@NonNull String password) {

        try {

            SecureRandom sr = new SecureRandom();
            byte[] salt = new byte[16];
            sr.nextBytes(salt);

            PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), salt, 1000, 128);
            SecretKeyFactory secretKeyFactory;

            // API 19 and later ask for the 8-bit variant of the PBKDF2 algorithm name and earlier
            // releases ask for the plain one. Both are given a 128-bit key length here.
            if (Build.VERSION.SDK_INT >= 19) {
                secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            } else {
                secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            }
            return secretKeyFactory.generateSecret(pbeKeySpec).getEncoded();
        } catch (InvalidKeySpecException e) {
            Log.e("SimpleStorageConfig", "NoSuchAlgorithmException", e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            Log.e("SimpleStorageConfig", "NoSuchAlgorithmException", e);
            return null;
        }
    }

    /**
     * Returns 16 random bytes, one AES block, which is the length the CTR IvParameterSpec needs as
     * its initial counter block.
     */
    public static byte[] generateIvKey() {

        SecureRandom sr = new SecureRandom();
        byte[] ivKey = new byte[16];
        sr.nextBytes(ivKey);
        return ivKey;
    }

    /**
     * In CTR mode encryption and decryption apply the same keystream, so decryptFile with the same
     * key and IV bytes restores the input. Both methods return null on any failure.
     */
    public static byte[] encryptFile(byte[] originalData, byte[] secretKey, byte[] ivBytes) {

        return cryptFile(Cipher.ENCRYPT_MODE, originalData, secretKey, ivBytes);
    }

    public static byte[] decryptFile(byte[] originalData, byte[] secretKey, byte[] ivBytes) {

        return cryptFile(Cipher.DECRYPT_MODE, originalData, secretKey, ivBytes);
    }

    /**
     * Wraps the input in a stream and passes it through the cipher chunk by chunk, writing each
     * chunk to a growing output buffer. The write after updateInPlace reads the same buffer
     * region, so the output is whatever that call leaves in the first read bytes, and its length
     * matches the input length. Any exception, such as one from a null IV array, is printed and
     * turned into a null result. For example, if each read fills the buffer, 20000 bytes pass as
     * 8192, 8192 and 3616.
     */
    private static byte[] cryptFile(int cipherMode, byte[] originalData, byte[] secretKey, byte[] ivBytes) {

        try {

            final AesFlushingCipher c = new AesFlushingCipher(cipherMode, secretKey, new IvParameterSpec(ivBytes));

            final InputStream is = new FasterByteArrayInputStream(originalData);
            final FasterByteArrayOutputStream os = new FasterByteArrayOutputStream();

            final byte[] buffer = new byte[BUFFER_SIZE];
            int read = is.read(buffer);
            while (read != -1) {
                c.updateInPlace(buffer, 0, read);
                os.write(buffer, 0, read);
                read = is.read(buffer);
            }
            os.flush();
            os.close();
            return os.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds transformation strings of the form algorithm/mode/padding from the enums below. Plain
     * concatenation relies on each constant's identifier matching its JCA name.
     */
    public static class CipherTransformationType {

        private static final String SLASH = "/";

        public static final String AES_CTR_NoPadding = CipherAlgorithmType.AES + SLASH +
                                                            CipherModeType.CTR + SLASH +
                                                            CipherPaddingType.NoPadding;

        public static final String AES_CTR_PKCS5Padding = CipherAlgorithmType.AES + SLASH +
                CipherModeType.CTR + SLASH + CipherPaddingType.PKCS5Padding;

        public static final String AES_CBC_NoPadding = CipherAlgorithmType.AES + SLASH +
                CipherModeType.CBC + SLASH + CipherPaddingType.NoPadding;

        public static final String AES_CBC_PKCS5Padding = CipherAlgorithmType.AES + SLASH +
                CipherModeType.CBC + SLASH + CipherPaddingType.PKCS5Padding;

        public static final String AES_ECB_NoPadding = CipherAlgorithmType.AES + SLASH +
                CipherModeType.ECB + SLASH + CipherPaddingType.NoPadding;

        public static final String AES_ECB_PKCS5Padding = CipherAlgorithmType.AES + SLASH +
                CipherModeType.ECB + SLASH + CipherPaddingType.PKCS5Padding;

        public static final String DES_CBC_NoPadding = CipherAlgorithmType.DES + SLASH +
                CipherModeType.CBC + SLASH + CipherPaddingType.NoPadding;

        public static final String DES_CBC_PKCS5Padding = CipherAlgorithmType.DES + SLASH +
                CipherModeType.CBC + SLASH + CipherPaddingType.PKCS5Padding;

        public static final String DES_ECB_NoPadding = CipherAlgorithmType.DES + SLASH +
                CipherModeType.ECB + SLASH + CipherPaddingType.NoPadding;

        public static final String DES_ECB_PKCS5Padding = CipherAlgorithmType.DES + SLASH +
                CipherModeType.ECB + SLASH + CipherPaddingType.PKCS5Padding;

        public static final String DESede_CBC_NoPadding = CipherAlgorithmType.DESede + SLASH +
                CipherModeType.CBC + SLASH + CipherPaddingType.NoPadding;

        public static final String DESede_CBC_PKCS5Padding = CipherAlgorithmType.DESede + SLASH +
                CipherModeType.CBC + SLASH + CipherPaddingType.PKCS5Padding;

        public static final String DESede_ECB_NoPadding = CipherAlgorithmType.DESede + SLASH +
                CipherModeType.ECB + SLASH + CipherPaddingType.NoPadding;

        public static final String DESede_ECB_PKCS5Padding = CipherAlgorithmType.DESede + SLASH +
                CipherModeType.ECB + SLASH + CipherPaddingType.PKCS5Padding;

        public static final String RSA_ECB_PKCS1Padding = CipherAlgorithmType.RSA + SLASH +
                CipherModeType.ECB + SLASH + CipherPaddingType.PKCS1Padding;

        /**
         * The OAEP padding identifiers use underscores where the JCA names use hyphens. These two
         * strings therefore take getAlgorithmName() instead of the identifier, which gives
         * "RSA/ECB/OAEPWithSHA-1AndMGF1Padding".
         */
        public static final String RSA_ECB_OAEPWithSHA_1AndMGF1Padding = CipherAlgorithmType.RSA + SLASH +
                CipherModeType.ECB + SLASH + CipherPaddingType.OAEPWithSHA_1AndMGF1Padding.getAlgorithmName();

        public static final String RSA_ECB_OAEPWithSHA_256AndMGF1Padding = CipherAlgorithmType.RSA + SLASH +
                CipherModeType.ECB + SLASH + CipherPaddingType.OAEPWithSHA_256AndMGF1Padding.getAlgorithmName();
    }

    /**
     * Every name here equals its constant identifier, so toString() and getAlgorithmName() give
     * the same text.
     */
    public enum CipherAlgorithmType {

        AES("AES"),
        DES("DES"),
        DESede("DESede"),
        RSA("RSA");

        private String mName;

        CipherAlgorithmType(String name) {
            mName = name;
        }

        public String getAlgorithmName() {
            return mName;
        }
    }

    public enum CipherModeType {

        CTR("CTR"),
        CBC("CBC"),
        ECB("ECB");

        private final String mName;

        CipherModeType(String name) {
            mName = name;
        }

        public String getAlgorithmName() {
            return mName;
        }
    }

    /**
     * Only the two OAEP constants carry names that differ from their identifiers.
     */
    public enum CipherPaddingType {

        NoPadding("NoPadding"),
        PKCS5Padding("PKCS5Padding"),
        PKCS1Padding("PKCS1Padding"),
        OAEPWithSHA_1AndMGF1Padding("OAEPWithSHA-1AndMGF1Padding"),
        OAEPWithSHA_256AndMGF1Padding("OAEPWithSHA-256AndMGF1Padding");

        private String mName;

        CipherPaddingType(String name) {
            mName = name;
        }

        public String getAlgorithmName() {
            return mName;
        }
    }
}
