package zenralio.activity.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import currency.CurrencyItem;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;

/** J74: the nav menu's close-currencies item opens the screen, which shows the account's currency balances. */
@RunWith(RobolectricTestRunner.class)
public class CloseCurrenciesActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void theMenuItemOpensTheScreenWithTheAccountsCurrencies() throws Exception {
        LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        final Intent mainIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();

        final Bundle extras = new Bundle();
        extras.putBoolean("CLOSE_CURRENCIES_EXPANDABLE", true);
        main.getBottomNavigationMenu().handleExtras(extras, new Intent().putExtras(extras), null);

        final Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CloseCurrenciesActivity.class.getName(), next.getComponent().getClassName());
        final CloseCurrenciesActivity screen = Robolectric.buildActivity(CloseCurrenciesActivity.class, next).setup().get();
        // the stand-in server's one cash balance of the account arrives; it is in the base
        // currency, so there is nothing to close: no row, and the screen says so
        assertTrue(LoginTestSupport.waitFor(() -> {
            final RecyclerView list = screen.findViewById(R.id.recycler);
            final TextView empty = screen.findViewById(R.id.empty_text);
            return list.getAdapter().getItemCount() == 0
                    && screen.getString(R.string.NO_NON_BASE_CURRENCIES).equals(empty.getText().toString());
        }));
        final CurrencyItem usd = (CurrencyItem) screen.fragment().getSubscription().getCurrencies().get(0);
        assertEquals("USD", usd.getCode());
        assertTrue(usd.isBaseCurrency());
    }
}
