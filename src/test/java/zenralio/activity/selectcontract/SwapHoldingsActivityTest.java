package zenralio.activity.selectcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.android.ServiceLocator;
import app.bridge.SessionManager;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment;

/**
 * J38: the swap screen (the router's swap search) lists the stocks the user holds, from the
 * server's swap-holdings answer; the one picked goes back to the caller as the result.
 */
@RunWith(RobolectricTestRunner.class)
public class SwapHoldingsActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void listsTheHeldStocksAndReturnsThePickedOne() throws Exception {
        LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));

        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceLocator.getActivityRouter().swapSearchActivity())
                .putExtra("zenralio.form.selectcontract.mirror_data", "swap");
        final SwapHoldingsActivity swap = Robolectric.buildActivity(SwapHoldingsActivity.class, intent).setup().get();
        // the live account U1234567 holds AAPL and MSFT (long)
        assertTrue(LoginTestSupport.waitFor(() -> {
            final String rows = QuotesFragmentTest.texts(swap.findViewById(R.id.contract_list_fragment_frame), new StringBuilder()).toString();
            return rows.startsWith("AAPL|") && rows.contains("MSFT|");
        }));

        final ImpactQuotesPredefinedFragment list = (ImpactQuotesPredefinedFragment)
                swap.getSupportFragmentManager().findFragmentById(R.id.contract_list_fragment_frame);
        final RecyclerView rows = list.getView().findViewById(R.id.quotes_list);
        list.onListItemClick(1, rows.getAdapter());
        assertTrue(swap.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(swap).getResultCode());
        final Intent result = shadowOf(swap).getResultIntent();
        assertEquals("272093@NASDAQ", result.getStringExtra("zenralio.activity.conidExchange"));
        assertEquals("swap", result.getStringExtra("zenralio.form.selectcontract.mirror_data"));
    }
}
