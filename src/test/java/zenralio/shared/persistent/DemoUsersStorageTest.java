/*
 * Saves a demo login's credentials in DemoUsersStorage, encodes the storage and decodes the text
 * into a fresh instance. It checks that the email and its current flag come back, while the
 * password is returned only after the "storePassword" setting is switched on.
 */
package zenralio.shared.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import login.UserCredentialsForDemoEmail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DemoUsersStorageTest {

    @Test
    public void rememberedDemoUserIsReadBackWithoutPasswordUnlessAllowed() {
        PersistentSettings settings = PersistentSettings.init(ApplicationProvider.getApplicationContext());
        DemoUsersStorage storage = new DemoUsersStorage();
        // Null credentials are refused and the call returns false.
        assertFalse(storage.saveEmail(null));

        // The last argument marks the entry as the current one, which isCurrent reads back.
        storage.saveEmail(new UserCredentialsForDemoEmail("demo@example.com", "secret", null, true));
        DemoUsersStorage reread = new DemoUsersStorage();
        reread.decode(storage.encode());
        assertEquals(1, reread.getEmails().size());
        UserCredentialsForDemoEmail back = (UserCredentialsForDemoEmail) reread.getEmails().get(0);
        assertEquals("demo@example.com", back.getEmail());
        assertTrue(back.isCurrent());
        assertNull("the password is kept only when the settings allow it", reread.getPasswordForEmail("demo@example.com"));

        settings.putBoolean("storePassword", true);
        storage.saveEmail(new UserCredentialsForDemoEmail("demo@example.com", "secret", null, false));
        // Decoding again into reread picks up the save made after the setting changed.
        reread.decode(storage.encode());
        assertEquals("secret", reread.getPasswordForEmail("demo@example.com"));
    }
}
