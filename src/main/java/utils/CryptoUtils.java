/*
 * Encrypts and decrypts byte arrays and UTF-8 strings with one cached AES-256 key. key() returns
 * that key, loading it from the PKCS12 file or generating it on first use. encrypt draws a new IV
 * for each call and puts it before the GCM output, so decrypt reads the IV back from the first
 * bytes. The string overloads wrap both directions in single-line Base64. decode and encode only
 * convert between text and Base64, with no encryption.
 */
package utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts stored values with the app's own AES key. The key is created once and kept in a key
 * store file in the app's files folder ({@link #setKeyStoreDir}); without a folder it lives only in
 * memory. Values are AES/GCM encrypted; the text form is Base64 of the IV followed by the cipher
 * text.
 */
public final class CryptoUtils {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String KEY_ALIAS = "app_storage_key";
    private static final String KEY_STORE_FILE = "app_keys.p12";
    private static final char[] KEY_STORE_PASSWORD = "app-storage".toCharArray();
    /**
     * The GCM IV length: encrypt writes exactly this many leading bytes and decrypt reads them
     * back.
     */
    private static final int IV_LENGTH = 12;
    /**
     * A 128-bit tag adds 16 bytes after the cipher text, so the output is 12 + plain length + 16
     * bytes; for example, 5 plain bytes give 33.
     */
    private static final int TAG_BITS = 128;

    private static volatile File s_dir;
    /**
     * Read and written only inside the synchronized methods, so it is guarded by the class lock.
     */
    private static SecretKey s_key;

    private CryptoUtils() {
    }

    /** The folder that holds the key store; the key is read again from there. */
    public static synchronized void setKeyStoreDir(File dir) {
        s_dir = dir;
        // Dropping the cached key makes the next key() call load or create the key in the new
        // folder, instead of going on with the old one.
        s_key = null;
    }

    /**
     * Returns the cached key, else the one stored in the file, else a new 256-bit key that is
     * written into the store when a folder is set. Any failure, including I/O, is rethrown as
     * InvalidKeyException with the original as its cause.
     */
    private static synchronized SecretKey key() throws InvalidKeyException {
        if (s_key != null) {
            return s_key;
        }
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            File file = s_dir == null ? null : new File(s_dir, KEY_STORE_FILE);
            if (file != null && file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    ks.load(in, KEY_STORE_PASSWORD);
                }
                KeyStore.Entry entry = ks.getEntry(KEY_ALIAS, new KeyStore.PasswordProtection(KEY_STORE_PASSWORD));
                // An existing file without a secret key under the alias falls through to
                // generation, and the new entry is added to the loaded store before the file is
                // rewritten.
                if (entry instanceof KeyStore.SecretKeyEntry) {
                    s_key = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
                    return s_key;
                }
            } else {
                // Loading from null creates an empty store, which must happen before setEntry can
                // be called on it.
                ks.load(null, KEY_STORE_PASSWORD);
            }
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            if (file != null) {
                ks.setEntry(KEY_ALIAS, new KeyStore.SecretKeyEntry(key), new KeyStore.PasswordProtection(KEY_STORE_PASSWORD));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    ks.store(out, KEY_STORE_PASSWORD);
                }
            }
            s_key = key;
            return key;
        } catch (Exception e) {
            InvalidKeyException ike = new InvalidKeyException("storage key unavailable");
            ike.initCause(e);
            throw ike;
        }
    }

    public static byte[] encrypt(byte[] plain) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV for each call, since GCM must not see the same IV twice under one key.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
        } catch (java.security.InvalidAlgorithmParameterException e) {
            // Rewrapping keeps the declared exception list.
            throw new InvalidKeyException(e);
        }
        byte[] body = cipher.doFinal(plain);
        byte[] result = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(body, 0, result, iv.length, body.length);
        return result;
    }

    public static byte[] decrypt(byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {
        // Input shorter than the IV is refused here; a wrong key or altered bytes fail later in
        // doFinal, when the tag does not match.
        if (encrypted == null || encrypted.length < IV_LENGTH) {
            throw new IllegalBlockSizeException("too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
        } catch (java.security.InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
        // Decrypts everything after the IV and checks the tag, all in one call.
        return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
    }

    public static String encrypt(String plain) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // For example, "hi" becomes 2 UTF-8 bytes, which encrypt to 30 bytes and then 40 Base64
        // characters.
        return Base64.encodeToString(encrypt(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return new String(decrypt(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
    }

    /** The text of a Base64 value. */
    public static String decode(String base64) throws UnsupportedEncodingException {
        // Only Base64 decoding with no decryption, so it must not be given output of
        // encrypt(String).
        return new String(Base64.decode(base64, Base64.NO_WRAP), "UTF-8");
    }

    public static String encode(String text) throws UnsupportedEncodingException {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
