/*
 * Initialises UserPersistentStorage for several user ids on the Robolectric application context.
 * It writes settings through the instance and reads them through getSettings after a fresh init
 * for the same id, as after a restart. A second test puts a legacy web-section key into a user's
 * preferences file before init and checks the value that init leaves in its place.
 */
package zenralio.shared.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import melneno.WebSections;

/**
 * J-user storage: each user's settings live in a store of their own that outlives the process,
 * a new user starts in the simplified order entry, and legacy web-section keys are migrated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserPersistentStorageTest {

    @After
    public void tearDown() {
        UserPersistentStorage.resetInstance();
    }

    @Test
    public void settingsOutliveTheInstanceAndStayPerUser() {
        Context context = RuntimeEnvironment.getApplication();

        UserPersistentStorage.init("u1", context);
        AppSettings settings = UserPersistentStorage.getSettings();
        // A user id not seen before starts as a new user with simplified order entry switched on.
        assertTrue(settings.isNewUser());
        assertTrue(settings.isSimplifiedOrderEntry());
        // Values are written through the storage instance, while getSettings gives the AppSettings
        // view that is read back.
        UserPersistentStorage first = UserPersistentStorage.getInstance();
        first.clearNewUser();
        first.setSimplifiedOrderEntry(false);
        first.setQuoteDetailsTabs("overview,news");

        UserPersistentStorage.init("u1", context);
        AppSettings again = UserPersistentStorage.getSettings();
        // After the second init for "u1", the values are read through a newly fetched settings
        // object, so they come from storage.
        assertNotSame(first, again);
        assertFalse(again.isNewUser());
        assertFalse(again.isSimplifiedOrderEntry());
        assertEquals("overview,news", UserPersistentStorage.getInstance().getQuoteDetailsTabs());

        UserPersistentStorage.init("u2", context);
        // "u2" has its own store and starts as a new user.
        assertTrue(UserPersistentStorage.getSettings().isNewUser());

        // An empty user id leaves no settings, so getSettings gives null.
        UserPersistentStorage.init("", context);
        assertNull(UserPersistentStorage.getSettings());
    }

    @Test
    public void legacyWebSectionsAreMigratedOnInit() {
        Context context = RuntimeEnvironment.getApplication();
        // buildPrefsName gives the file that init opens for "u3". commit writes synchronously, so
        // the legacy key exists before init runs.
        context.getSharedPreferences(UserPersistentStorage.buildPrefsName("u3"), Context.MODE_PRIVATE)
                .edit().putString("CD4_WEB_SECTIONSw1", "s1,s3").commit();
        // The known sections of "w1", in order. The legacy value lists only the enabled ones.
        WebSections.setSections("w1", Arrays.asList("s1", "s2", "s3"));

        UserPersistentStorage.init("u3", context);
        UserPersistentStorage storage = UserPersistentStorage.getInstance();

        // Each known section becomes name:1 if the legacy value lists it and name:0 if not. So
        // "s1,s3" over s1, s2 and s3 gives s1:1,s2:0,s3:1.
        assertEquals("s1:1,s2:0,s3:1", storage.getWebSections("w1"));
        // The migration removes the legacy key.
        assertFalse(storage.getPrefs().contains("CD4_WEB_SECTIONSw1"));
    }
}
