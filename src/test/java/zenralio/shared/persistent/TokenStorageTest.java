/*
 * Stores a session token in TokenStorage, whose constructor takes a prefix and a callback that
 * runs on every save. Here the callback counts saves and keeps the storage's encoded text. A
 * second TokenStorage decodes that text to check the token's fields, a timestamp update and a
 * cleared token. A token whose bytes are not encrypted for storage is refused, and no save
 * happens.
 */
package zenralio.shared.persistent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.test.core.app.ApplicationProvider;

import com.connection.auth2.SessionToken;
import com.connection.auth2.TokenByteData;
import com.connection.auth2.XYZSessionTokenType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TokenStorageTest {
    /**
     * How many times the save callback has run.
     */
    private final AtomicInteger saves = new AtomicInteger();
    /**
     * A one-element array, so the lambda can hold the latest encoded text.
     */
    private final String[] saved = new String[1];
    private TokenStorage storage;

    @Before
    public void setUp() {
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        // The lambda reads the storage field only when it runs, which is after the constructor has
        // returned and the field has been set.
        storage = new TokenStorage("TST: ", () -> {
            saves.incrementAndGet();
            saved[0] = storage.encode();
        });
    }

    private static SessionToken token(long timestamp, long expires) {
        byte[] bytes = {7, 1, 2, 3, 9};
        // Uses bytes marked for storage encryption, the first token type and two fingerprint
        // strings, while the timestamp and expiry vary per test.
        return new SessionToken("alice", new TokenByteData(bytes, TokenByteData.ENCRYPTION.STORAGE),
                XYZSessionTokenType.values()[0], timestamp, expires, "fp1", "fp2");
    }

    @Test
    public void storedTokenIsEncryptedAndReadBackByANewStorage() {
        // One hour (3,600,000 ms) ahead, so the token counts as valid when it is read back.
        long expires = System.currentTimeMillis() + 3_600_000L;
        storage.storeToken(token(1234L, expires));
        assertEquals(1, saves.get());
        // The user name does not appear in the saved text.
        assertFalse("the stored text is encrypted", saved[0].contains("alice"));

        // A no-op callback, because this instance only reads.
        TokenStorage reread = new TokenStorage("TST: ", () -> { });
        reread.decode(saved[0]);
        SessionToken back = reread.getToken();
        assertNotNull(back);
        assertEquals("alice", back.user());
        assertEquals(XYZSessionTokenType.values()[0], back.type());
        assertEquals(1234L, back.timestamp());
        assertEquals(expires, back.expires());
        assertArrayEquals(new byte[] {7, 1, 2, 3, 9}, back.data().bytes());
        assertTrue(reread.hasValidToken());
    }

    @Test
    public void timestampUpdateIsStored() {
        storage.storeToken(token(1000L, 0L));
        // The update is saved through the callback, so saved[0] holds the new timestamp of 5000.
        storage.updateTimestamp(5000L);
        TokenStorage reread = new TokenStorage("TST: ", () -> { });
        reread.decode(saved[0]);
        assertEquals(5000L, reread.getToken().timestamp());
    }

    @Test
    public void unencryptedDataIsRefused() {
        // Bytes marked ENCRYPTION.NONE, built with the shorter constructor that takes no expiry or
        // fingerprints.
        SessionToken plain = new SessionToken("bob", new TokenByteData(new byte[] {1}, TokenByteData.ENCRYPTION.NONE),
                XYZSessionTokenType.values()[0], 1L);
        // storeToken refuses the token by throwing IllegalAccessError.
        try {
            storage.storeToken(plain);
            fail("plain token bytes must not be stored");
        } catch (IllegalAccessError expected) {
            // refused
        }
        // The refused token never reached the save callback.
        assertEquals(0, saves.get());
    }

    @Test
    public void clearedTokenKeepsTheUserButIsNoLongerValid() {
        storage.storeToken(token(1000L, System.currentTimeMillis() + 3_600_000L));
        // Clearing drops the token's data but keeps the user name in the saved text.
        storage.clearTokenData(storage.getToken());
        TokenStorage reread = new TokenStorage("TST: ", () -> { });
        reread.decode(saved[0]);
        assertEquals("alice", reread.getUserName());
        assertFalse(reread.hasValidToken());
    }
}
