/*
 * Encrypts and decrypts token bytes with AES-GCM under a 256-bit AES key per token type, which is
 * read from PersistentSettings or generated and saved there on first use. seal writes a fresh
 * random IV in front of the ciphertext, and open splits that same layout again. encrypt and
 * decrypt wrap the bytes in a TokenResult and turn any security failure into a logged null.
 * encryptToken and decryptToken do the same for a SecureToken, whose tag carries the type's name
 * so the matching key can be found again.
 */
package zenralio.shared.auth.token;

import android.util.Base64;

import com.connection.auth2.SecureToken;
import com.connection.auth2.TokenByteData;
import com.connection.auth2.TokenResult;
import com.connection.auth2.XYZSessionTokenType;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import utils.Logger;

import zenralio.shared.persistent.PersistentSettings;

/**
 * Encrypts token bytes for storage (AES-GCM) with the app's key, kept in the app's private
 * settings. Each kind of token has its own key label. A failed decryption gives null.
 */
public class KeyStoreAccessor {

    public static final String KEY_SETTING = "tokenKey.";
    public static final int IV_LENGTH = 12;

    public final SecureRandom random = new SecureRandom();

    public SecretKey key(XYZSessionTokenType type) throws GeneralSecurityException {
        // The setting name is the prefix plus the type's constant name, or "tokenKey.default" when
        // type is null.
        String name = KEY_SETTING + (type != null ? type.name() : "default");
        PersistentSettings settings = PersistentSettings.instance;
        String stored = settings != null ? settings.getString(name, null) : null;
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator gen = KeyGenerator.getInstance("AES");
        gen.init(256);
        SecretKey k = gen.generateKey();
        // With no settings instance, the new key is returned but not kept, so the next call
        // generates a different one.
        if (settings != null) {
            settings.putString(name, Base64.encodeToString(k.getEncoded(), Base64.NO_WRAP));
        }
        return k;
    }

    public byte[] seal(byte[] plain, XYZSessionTokenType type) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, key(type), new GCMParameterSpec(128, iv));
        byte[] enc = c.doFinal(plain);
        // Layout is IV then ciphertext with its 16-byte tag: 20 plain bytes give 12 + 20 + 16 = 48
        // bytes.
        return ByteBuffer.allocate(iv.length + enc.length).put(iv).put(enc).array();
    }

    public byte[] open(byte[] sealed, XYZSessionTokenType type) throws GeneralSecurityException {
        // Input of 12 bytes or fewer holds only an IV (or less) and no ciphertext, so it is
        // rejected at once.
        if (sealed == null || sealed.length <= IV_LENGTH) {
            throw new GeneralSecurityException("no data");
        }
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // A wrong key or altered bytes make the tag check in doFinal throw, which callers turn
        // into null.
        c.init(Cipher.DECRYPT_MODE, key(type), new GCMParameterSpec(128, sealed, 0, IV_LENGTH));
        return c.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
    }

    public TokenResult encrypt(byte[] plain, XYZSessionTokenType type) {
        try {
            return new TokenResult(seal(plain, type));
        } catch (GeneralSecurityException e) {
            Logger.error("KeyStoreAccessor.encrypt failed", e);
            return null;
        }
    }

    public TokenResult decrypt(TokenByteData data, XYZSessionTokenType type) {
        try {
            return new TokenResult(open(data.bytes(), type));
        } catch (GeneralSecurityException e) {
            Logger.error("KeyStoreAccessor.decrypt failed", e);
            return null;
        }
    }

    /** Encrypts bytes kept only in memory; the token's tag names the key kind. */
    public SecureToken encryptToken(byte[] plain, XYZSessionTokenType type) {
        TokenResult r = encrypt(plain, type);
        return r != null ? new SecureToken(r.getBytes(), type.name()) : null;
    }

    public SecureToken decryptToken(SecureToken token) {
        try {
            // A tag that is not a constant's name makes valueOf throw IllegalArgumentException,
            // which also yields null.
            XYZSessionTokenType type = XYZSessionTokenType.valueOf(token.getTag());
            return new SecureToken(open(token.getData(), type), token.getTag());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.error("KeyStoreAccessor.decryptToken failed", e);
            return null;
        }
    }
}
