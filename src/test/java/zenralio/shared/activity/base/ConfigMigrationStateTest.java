package zenralio.shared.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Context;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.bridge.SessionManager;
import utils.MessageBuilder;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.persistent.UserConfigStorage;
import zenralio.shared.persistent.UserPersistentStorage;

/** J16: a login moves the user's settings kept under the plain user name into the file of the encrypted name. */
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
    public void loginMovesThePlainNamedSettingsToTheEncryptedName() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences(UserPersistentStorage.getConfigName("demo"), Context.MODE_PRIVATE)
                .edit().putString("QUOTES_SORT", "symbol").commit();
        File plain = new File(ConfigMigrationState.getConfigFilePath("demo"));
        assertTrue(plain.exists());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(waitFor(login::isFinishing));

        assertFalse(plain.exists());
        UserConfigStorage migrated = new UserConfigStorage(UserPersistentStorage.getConfigName(MessageBuilder.encrypt("demo")), ctx);
        assertEquals("symbol", migrated.getString("QUOTES_SORT"));
    }
}
