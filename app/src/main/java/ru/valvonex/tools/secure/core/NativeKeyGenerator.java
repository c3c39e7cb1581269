/*
 * Provides a 32-byte AES data key as a Base64 string, keeping it on disk only in wrapped form
 * under the app's files directory. When the key file is missing, a random key is generated,
 * wrapped by NativeSecretKeyWrapper and written out. Every call then reads the file back and
 * unwraps it, so the returned key always comes from the stored bytes. isHardwareBacked reports
 * false.
 */
package ru.valvonex.tools.secure.core;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

import ru.valvonex.tools.secure.vault.NativeSecretKeyWrapper;
import ru.valvonex.utils.FasterByteArrayOutputStream;

public class NativeKeyGenerator implements KeyGenerator {

    private final Context mApplication;
    private final File mKeyFile;

    private static final int DATA_KEY_LENGTH = 32;

    /**
     * The file path is resolved once, under the app's private files directory, and is reused by
     * every later load.
     */
    private NativeKeyGenerator(Context application, String filename) {
        mApplication = application;
        mKeyFile = new File(mApplication.getFilesDir(), filename);
    }

    @Override
    public boolean isHardwareBacked() {
        return false;
    }

    public static NativeKeyGenerator get(Context application, String filename) {
        return new NativeKeyGenerator(application, filename);
    }

    @Override
    public String loadOrGenerateKeys() throws GeneralSecurityException, IOException {
        final NativeSecretKeyWrapper keyWrapper = new NativeSecretKeyWrapper(mApplication);

        // The file's existence is the only check made, so any existing file, whatever its
        // contents, goes straight to unwrap below.
        if (!mKeyFile.exists()) {
            // Generate a random data encryption key
            final byte[] keyBytes = new byte[DATA_KEY_LENGTH];
            new SecureRandom().nextBytes(keyBytes);
            final SecretKeySpec dataKey = new SecretKeySpec(keyBytes, "AES");

            // Wrap the data encryption key and store it
            final byte[] wrappedKey = keyWrapper.wrap(dataKey);
            OutputStream outputStream = new FileOutputStream(mKeyFile);
            try {
                outputStream.write(wrappedKey);
            } finally {
                outputStream.close();
            }
        }

        // Reading back even right after writing means the first call and later calls take the same
        // unwrap path.
        final byte encryptedKey[] = readFully(mKeyFile);
        final byte decryptedKey[] = keyWrapper.unwrap(encryptedKey);
        // Base64.DEFAULT ends the output with a line break, so the 32 key bytes become 44
        // characters plus a newline.
        return Base64.encodeToString(decryptedKey, Base64.DEFAULT);
    }

    /**
     * Copies the whole file into memory in 1024-byte chunks until read returns -1; an empty file
     * gives an empty array.
     */
    private static byte[] readFully(File file) throws IOException {

        final InputStream inputStream = new FileInputStream(file);
        try {
            final FasterByteArrayOutputStream outputStream = new FasterByteArrayOutputStream();

            final byte[] buffer = new byte[1024];
            for (int read; (read = inputStream.read(buffer)) != -1;) {
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toByteArray();
        } finally {
            inputStream.close();
        }
    }
}
