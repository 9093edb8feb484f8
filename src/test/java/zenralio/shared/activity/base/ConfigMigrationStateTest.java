package zenralio.shared.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import app.bridge.SessionManager;
import stubs.server.WebAppPages;
import utils.MessageBuilder;
import zenralio.activity.login.LoginTestSupport;
import zenralio.shared.persistent.UserConfigStorage;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * A login moves the user's settings kept under the plain user name into the file of the encrypted name, and
 * sends the settings restore to the stand-in (the setting tws.webapp.baseurl), which answers for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigMigrationStateTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.startServer();
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void loginMovesThePlainNamedSettingsAndRestoresTheSettingsAtTheStandIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences(UserPersistentStorage.getConfigName("demo"), Context.MODE_PRIVATE)
                .edit().putString("QUOTES_SORT", "symbol").commit();
        File plain = new File(ConfigMigrationState.getConfigFilePath("demo"));
        assertTrue(plain.exists());

        WebAppPages pages = WebAppPages.startDefault();

        LoginTestSupport.logInAsDemo();

        assertFalse(plain.exists());
        UserConfigStorage migrated = new UserConfigStorage(UserPersistentStorage.getConfigName(MessageBuilder.encrypt("demo")), ctx);
        assertEquals("symbol", migrated.getString("QUOTES_SORT"));
        // the settings restore reached the stand-in under the REST_API link, which answered for the SSO token's user
        // (a migration of a test before may still log its answer: wait for this user's)
        assertTrue(waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("ConfigMigrationState.impactPreferencesMigration. Migration request "
                + "successful. Service response: {\"user\":\"demo\",\"paperAccounts\":[\"DU1234567\"]}"))));
        assertTrue(pages.lastRequest("/webapp/REST_APItws.proxy/impact/settings/restore") != null);
    }
}
