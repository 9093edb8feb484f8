package zenralio.activity.navmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import zenralio.activity.converter.ConverterActivity;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;

/** J19: a menu item of the main screen opens the screen its extras name (here the currency converter, J74). */
@RunWith(RobolectricTestRunner.class)
public class NavMenuControllerTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void theConvertItemOpensTheCurrencyConverter() throws Exception {
        LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        final Intent mainIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();

        final Bundle extras = new Bundle();
        extras.putBoolean("CONVERT_EXTRA", true);
        main.getBottomNavigationMenu().handleExtras(extras, new Intent().putExtras(extras), null);

        final Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ConverterActivity.class.getName(), next.getComponent().getClassName());
        final ConverterActivity converter = Robolectric.buildActivity(ConverterActivity.class, next).setup().get();
        // the converter offers the account's currencies, as the server lists them
        assertTrue(LoginTestSupport.waitFor(() -> {
            final Spinner from = converter.findViewById(R.id.converter_from);
            return from != null && from.getCount() > 0 && "USD".equals(String.valueOf(from.getItemAtPosition(0)));
        }));
    }
}
