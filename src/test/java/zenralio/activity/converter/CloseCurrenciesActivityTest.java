package zenralio.activity.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import stubs.server.OrdersHandler;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;

/** The nav menu's close-currencies item opens the screen, which lists the account's balances in other currencies than its base; Next and Submit close them, and the screen opened again has none left. */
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
        final org.robolectric.android.controller.ActivityController<CloseCurrenciesActivity> opened = Robolectric.buildActivity(CloseCurrenciesActivity.class, next).setup();
        final CloseCurrenciesActivity screen = opened.get();
        // the stand-in server's cash balances of the account: USD (its base currency) and EUR, the one
        // there is to close
        assertTrue(LoginTestSupport.waitFor(() -> {
            final RecyclerView list = screen.findViewById(R.id.recycler);
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 1000);
            return list.getVisibility() == View.VISIBLE && QuotesFragmentTest.texts(list, new StringBuilder()).toString().startsWith("EUR  4200.0|");
        }));
        assertEquals(2, screen.fragment().getSubscription().getCurrencies().size());

        // Next takes the ticked currency (each is ticked as the screen opens); the sheet names it, and Submit sells
        // its balance through the pair's cash contract, which the stand-in fills
        screen.findViewById(R.id.converter_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ViewGroup sheet = (ViewGroup) screen.fragment().getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("EUR", ((TextView) sheet.getChildAt(0)).getText().toString());
        sheet.getChildAt(1).performClick();
        final OrdersHandler orders = (OrdersHandler) TradingServer.running.handlers.get(OrdersHandler.TYPE_ORDER);
        assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("demo").size() == 1));
        final OrdersHandler.StoredOrder sent = orders.ordersOf("demo").get(0);
        assertEquals("S 4200.0 12087792 MKT Filled", sent.side + " " + sent.quantity + " " + sent.conidEx.split("@")[0] + " " + sent.type + " " + sent.status);

        // the fill moved the account's balances: no EUR is left, and its proceeds at the bid (4200 x 1.0851) are in USD;
        // the screen opened again from the drawer has nothing left to close
        final com.google.gson.JsonObject account = TradingServer.running.data.account(sent.account);
        assertEquals("29557.42 {}", account.get("cash").getAsString() + " " + account.get("otherCash"));
        screen.onBackPressed();
        opened.pause().stop().destroy();
        main.getBottomNavigationMenu().handleExtras(extras, new Intent().putExtras(extras), null);
        final CloseCurrenciesActivity again = Robolectric.buildActivity(CloseCurrenciesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> "No non base currencies".equals(((TextView) again.findViewById(R.id.empty_text)).getText().toString())));
        assertEquals(View.GONE, again.findViewById(R.id.recycler).getVisibility());
    }

    /** The ticked currency stays the selection when the screen pauses and resumes (the user leaves the app and comes back): Next opens the sheet naming it. */
    @Test
    public void nextTakesTheTickedCurrencyAfterThePauseAndResume() throws Exception {
        LoginTestSupport.startServer();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsDemo()).setup().get();
        final Bundle extras = new Bundle();
        extras.putBoolean("CLOSE_CURRENCIES_EXPANDABLE", true);
        main.getBottomNavigationMenu().handleExtras(extras, new Intent().putExtras(extras), null);
        final org.robolectric.android.controller.ActivityController<CloseCurrenciesActivity> opened = Robolectric.buildActivity(CloseCurrenciesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final CloseCurrenciesActivity screen = opened.get();
        assertTrue(LoginTestSupport.waitFor(() -> "[EUR]".equals(String.valueOf(screen.fragment().adapter().getItems()))));

        opened.pause().resume();
        screen.findViewById(R.id.converter_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.fragment().getChildFragmentManager().getFragments().size());
        final ViewGroup sheet = (ViewGroup) screen.fragment().getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("EUR", ((TextView) sheet.getChildAt(0)).getText().toString());
    }
}
