package zenralio.activity.navmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import android.widget.Spinner;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.SessionManager;
import stubs.server.OrdersHandler;
import stubs.server.TradingServer;
import zenralio.activity.calendar.CalendarActivity;
import zenralio.activity.config.SettingsActivity;
import zenralio.activity.converter.CloseCurrenciesActivity;
import zenralio.activity.fyi.NotificationActivity;
import zenralio.activity.liveorders.OrdersTradesActivity;
import zenralio.activity.melneno.restapiwebapp.balances.BalancesWebAppActivity;
import zenralio.activity.melneno.restapiwebapp.discover.DiscoverActivity;
import zenralio.activity.selectcontract.QueryContractActivity;
import zenralio.activity.converter.ConverterActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;

/** The main screen's drawer menu items open their screens; the convert item opens the currency converter. */
@RunWith(RobolectricTestRunner.class)
public class NavMenuControllerTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    /** Logs in (demo) and opens the main screen the login starts. */
    private static RootContainerActivity loginToMainScreen() throws Exception {
        LoginTestSupport.startServer();
        return Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsDemo()).setup().get();
    }

    /** Starts the navigation menu's item with the tag (as its click does) and answers the screen it starts. */
    private static Intent openMenuItem(RootContainerActivity main, String tag) {
        for (SectionRow row : NavMenuDrawerAdapter.loadItems(main)) {
            if (tag.equals(row.getTag())) {
                main.getBottomNavigationMenu().startActivity(row);
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu item " + tag);
    }

    /** Taps the drawer list's item with the tag. */
    private static void tapMenuItem(RootContainerActivity main, String tag) {
        final ListView list = main.findViewById(R.id.nav_menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (tag.equals(((SectionRow) list.getItemAtPosition(i)).getTag())) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** The menu's "Log out" asks first; yes logs the user out, and the login screen opens; the next user sees their own watchlist. */
    @Test
    public void logOutAsksThenLogsOutToTheLoginScreen() throws Exception {
        final TradingServer server = LoginTestSupport.startServer();
        server.data.savedWatchlists.clear();
        // a device that keeps no pages (those of the tests before are not this run's), and no screens of theirs
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        app.bridge.SubscriptionManager.subscriptions.clear();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsImpact()
                .putExtra("zenralio.root.fragment", zenralio.impact.quotes.ImpactQuotesFragment.class)).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> rows(main).contains("MSFT|6.3|")));  // the impact user's MSFT put
        logOut(main);
        final RootContainerActivity demo = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsDemo()).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> rows(demo).contains("SPY|")));
        assertFalse(rows(demo), rows(demo).contains("MSFT|6.3|"));

        // another classic user after demo's log out gets its own watchlist from the server
        final java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        final stubs.server.Handler lists = server.handlers.get(zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr.MESSAGE_TYPE);
        server.register(zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr.MESSAGE_TYPE, (client, m) -> {
            asked.add(client.username + " " + m.get("291"));
            lists.handle(client, m);
        });
        logOut(demo);
        final RootContainerActivity classic = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAs("classic")).setup().get();
        assertTrue(rows(classic), LoginTestSupport.waitFor(() -> rows(classic).contains("EUR.USD|")));
        assertFalse(rows(classic), rows(classic).contains("SPY|"));
        assertTrue(asked.toString(), asked.contains("classic get"));
    }

    /** Taps the drawer's Log out and answers yes: the login screen opens. */
    private static void logOut(RootContainerActivity main) throws Exception {
        tapMenuItem(main, "LOGOUT");
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to log out?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertTrue(SessionManager.instance().isLoggedIn());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> !SessionManager.instance().isLoggedIn()));
        assertEquals(zenralio.activity.login.LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static String rows(RootContainerActivity main) {
        return main.findViewById(R.id.quotes_list) == null ? ""
                : zenralio.activity.quotes.QuotesFragmentTest.texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString();
    }

    /** The toolbar's menu icon of the main screen opens the drawer; tapping an item opens its screen. */
    @Test
    public void theMenuIconOpensTheDrawerWhoseItemOpensItsScreen() throws Exception {
        final RootContainerActivity main = loginToMainScreen();
        tapMenuIconOpensDrawer(main);

        tapMenuItem(main, "ORDERS_TRADES");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {  // (the main screen asked for the notification permission first)
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertEquals(OrdersTradesActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void tapMenuIconOpensDrawer(RootContainerActivity main) {
        final DrawerLayout drawer = main.findViewById(R.id.nav_drawer_layout);
        assertTrue(!drawer.isDrawerOpen(GravityCompat.START));
        main.getTwsToolbar().getNavigationView().performClick();
        for (int i = 0; i < 40 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(main.isFinishing());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** The impact user's main screen, the homepage, opens the drawer from its menu icon too. */
    @Test
    public void theImpactHomepagesMenuIconOpensTheDrawer() throws Exception {
        LoginTestSupport.startServer();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsImpact()).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof zenralio.activity.homepage.HomepageFragment));
        tapMenuIconOpensDrawer(main);
    }

    /** The main screen's title bar: the page's title; its search icon opens the contract search, its notification icon the notifications. */
    @Test
    public void theToolbarsIconsOpenTheSearchAndTheNotifications() throws Exception {
        final RootContainerActivity main = loginToMainScreen();
        assertEquals("Watchlists", main.getTwsToolbar().getTitleText().toString());
        assertTrue(main.getTwsToolbar().getSearchView().isShown());
        main.getTwsToolbar().getSearchView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {  // (the main screen asked for the notification permission first)
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertEquals(QueryContractActivity.class.getName(), next.getComponent().getClassName());

        assertTrue(main.getTwsToolbar().getNotificationView().isShown());
        main.getTwsToolbar().getNotificationView().performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theMenuItemsOpenTheirScreens() throws Exception {
        final RootContainerActivity main = loginToMainScreen();

        Intent next = openMenuItem(main, "ORDERS_TRADES");
        assertEquals(OrdersTradesActivity.class.getName(), next.getComponent().getClassName());
        next = openMenuItem(main, "ALL_BALANCES");
        assertEquals(BalancesWebAppActivity.class.getName(), next.getComponent().getClassName());
        next = openMenuItem(main, "NOTIFICATION");
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("zenralio.fyi.notification_mode"));
        next = openMenuItem(main, "DISCOVER");
        assertEquals(DiscoverActivity.class.getName(), next.getComponent().getClassName());
        next = openMenuItem(main, "CALENDAR");
        assertEquals(CalendarActivity.class.getName(), next.getComponent().getClassName());
        next = openMenuItem(main, "SETTINGS");
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // the order items open the contract search, which sends the picked contract to an order
        next = openMenuItem(main, "BUY_ORDER_EXPANDABLE");
        assertEquals(QueryContractActivity.class.getName(), next.getComponent().getClassName());
        assertEquals('B', next.getCharExtra("zenralio.act.contractdetails.orderSide", ' '));
        next = openMenuItem(main, "OPTIONS_EXPANDABLE");
        assertEquals(QueryContractActivity.class.getName(), next.getComponent().getClassName());
        next = openMenuItem(main, "CLOSE_CURRENCIES_EXPANDABLE");
        assertEquals(CloseCurrenciesActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The tax optimizer's menu entry is offered where the user's features grant it, and opens the tax optimizer. */
    @Test
    public void theTaxOptimizerItemFollowsTheUsersFeatures() throws Exception {
        final RootContainerActivity main = loginToMainScreen();
        assertTrue(LoginTestSupport.waitFor(() -> utils.FeaturesHelper.instance().isLoaded()));
        assertTrue(NavMenuDrawerAdapter.loadItems(main).stream().noneMatch(row -> "TAX_OPTIMIZER".equals(row.getTag())));
        // the impact user's features grant it
        SessionManager.instance().logout();
        final RootContainerActivity impact = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsImpact()).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> utils.FeaturesHelper.instance().isTaxOptimizerEnabled()));
        final Intent next = openMenuItem(impact, "TAX_OPTIMIZER");
        assertEquals(zenralio.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity.class.getName(),
                next.getComponent().getClassName());
    }

    /** While the account application is still to complete, the menu offers it; its item opens the completion sheet. */
    @Test
    public void theCompleteApplicationItemOpensItsSheetWhileTheApplicationIsPending() throws Exception {
        final RootContainerActivity main = loginToMainScreen();
        assertTrue(NavMenuDrawerAdapter.loadItems(main).stream().noneMatch(row -> "COMPLETE_APPLICATION".equals(row.getTag())));
        control.AppConfig.getInstance().setCompleteApplicationPending(true);
        try {
            openMenuItem(main, "COMPLETE_APPLICATION");
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag(
                    zenralio.impact.dialogs.openaccount.ImpactCompleteApplicationBottomSheetDialog.TAG));
        } finally {
            control.AppConfig.getInstance().setCompleteApplicationPending(false);
        }
    }

    /** The convert item opens the converter on the account's foreign balance into its base currency; the
     * preview asks the server for the FX order's cost, and its confirmation sends the order. */
    @Test
    public void theConvertItemOpensTheCurrencyConverter() throws Exception {
        final RootContainerActivity main = loginToMainScreen();
        final Intent next = openMenuItem(main, "CONVERT_EXTRA");
        assertEquals(ConverterActivity.class.getName(), next.getComponent().getClassName());
        final ConverterActivity converter = Robolectric.buildActivity(ConverterActivity.class, next).setup().get();
        // the converter offers the account's currencies, as the server lists them: EUR into USD
        final Spinner from = converter.findViewById(R.id.converter_from);
        final Spinner to = converter.findViewById(R.id.converter_to);
        assertTrue(LoginTestSupport.waitFor(() -> from.getCount() == 2 && "EUR".equals(String.valueOf(from.getSelectedItem()))
                && "USD".equals(String.valueOf(to.getSelectedItem()))));
        // its toolbar's "Reset" reads on the screen's white
        assertTrue(ColorUtils.calculateContrast(((TextView) converter.findViewById(R.id.reset)).getCurrentTextColor(), Color.WHITE) > 3);

        final OrdersHandler orders = (OrdersHandler) TradingServer.running.handlers.get(OrdersHandler.TYPE_ORDER);
        // the converted amount in the currency's decimals
        ((EditText) converter.findViewById(R.id.converter_from_amount)).setText("730");
        assertEquals("792.20 USD", ((TextView) converter.findViewById(R.id.converter_to_amount)).getText().toString());
        ((EditText) converter.findViewById(R.id.converter_from_amount)).setText("1000");
        assertEquals("1085.20 USD", ((TextView) converter.findViewById(R.id.converter_to_amount)).getText().toString());
        converter.findViewById(R.id.converter_btn).performClick();
        final TextView impact = converter.findViewById(R.id.converter_impact);
        // the server's preview of selling 1000 EUR at its bid: its value and commission; nothing placed yet
        assertTrue(LoginTestSupport.waitFor(() -> "1085.10 5.00".contentEquals(impact.getText())));
        assertTrue(orders.orders.isEmpty());

        // Submit asks to confirm (the screen's dialog 16; Robolectric's showDialog does not reach the screen's own
        // onCreateDialog(id, args), so the test shows the dialog the screen makes for it)
        converter.findViewById(R.id.converter_btn).performClick();
        assertEquals(16, (int) shadowOf(converter).getLastShownDialogId());
        final AlertDialog confirm = (AlertDialog) converter.onCreateDialog(16, null);
        confirm.show();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> orders.orders.size() == 1));
        final OrdersHandler.StoredOrder sent = orders.orders.values().iterator().next();
        assertEquals("S 1000.0 12087792", sent.side + " " + sent.quantity + " " + sent.conidEx.split("@")[0]);
    }

    /** A preview that comes after the user picked another pair is not taken for that pair: no Submit offers the old pair's order. */
    @Test
    public void aLatePreviewOfTheOldPairIsNotOfferedForTheNewPair() throws Exception {
        final RootContainerActivity main = loginToMainScreen();
        final ConverterActivity converter = Robolectric.buildActivity(ConverterActivity.class, openMenuItem(main, "CONVERT_EXTRA")).setup().get();
        final Spinner from = converter.findViewById(R.id.converter_from);
        final Spinner to = converter.findViewById(R.id.converter_to);
        assertTrue(LoginTestSupport.waitFor(() -> from.getCount() == 2 && to.getCount() == 2));
        // the stand-in holds back the first preview's answer until the test lets it go
        final OrdersHandler orders = (OrdersHandler) TradingServer.running.handlers.get(OrdersHandler.TYPE_ORDER);
        final java.util.concurrent.atomic.AtomicReference<Runnable> held = new java.util.concurrent.atomic.AtomicReference<>();
        TradingServer.running.register(OrdersHandler.TYPE_PREVIEW, (client, m) -> {
            if (!held.compareAndSet(null, () -> {
                try {
                    orders.handle(client, m);
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            })) {
                orders.handle(client, m);
            }
        });

        ((EditText) converter.findViewById(R.id.converter_from_amount)).setText("1000");
        final TextView button = converter.findViewById(R.id.converter_btn);
        button.performClick();
        assertTrue(LoginTestSupport.waitFor(() -> held.get() != null));
        // USD into EUR picked while EUR into USD is previewed; its answer comes, then the new pair is previewed
        from.setSelection(1, false);
        to.setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("USD EUR", from.getSelectedItem() + " " + to.getSelectedItem());
        held.get().run();
        button.performClick();
        assertTrue(LoginTestSupport.waitFor(() -> "Unknown contract USD.EUR".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("", ((TextView) converter.findViewById(R.id.converter_impact)).getText().toString());
        assertEquals("Preview order", button.getText().toString());
    }
}
