package zenralio.activity.tradelaunchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.bridge.SessionManager;
import control.FeatureFlags;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.liveorders.LiveOrdersTest;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;

/**
 * The trade launchpad opens over the main screen with the most active instruments and its toolbox; its buy tool
 * starts the search for a buy order.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLaunchpadTest {

    @Before
    public void setUp() {
        FeatureFlags.reset();
        // an earlier test's launchpad, never stopped, would keep the totals of its session
        zenralio.activity.portfolio.PortfolioTotalsManager.INSTANCE.cleanup(true);
    }

    @After
    public void tearDown() {
        FeatureFlags.reset();
        SessionManager.instance().logout();
    }

    /** Logs the user in as the user does; the intent of the main screen that the login starts. */
    private static Intent login(String user) throws Exception {
        LoginTestSupport.startServer();
        return LoginTestSupport.logInAs(user);
    }

    /** The user's opener: the main screen's launchpad button (TradeLaunchpadActivity), shown with the impact UI only (the impact user's). */
    @Test
    public void theMainScreensButtonOpensTheLaunchpadOnlyWithTheImpactUiOn() throws Exception {
        final Intent mainIntent = login("impact");
        final ActivityController<RootContainerActivity> impact = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup();
        final RootContainerActivity main = impact.get();
        final TextView fab = main.findViewById(R.id.trade_launchpad_fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals("Trade", fab.getText().toString());

        fab.performClick();
        final Intent padIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RootContainerActivity.class.getName(), padIntent.getComponent().getClassName());
        assertEquals(TwsTradeLaunchpadFragment.class, padIntent.getSerializableExtra("zenralio.root.fragment"));

        impact.pause().stop().destroy();

        final ActivityController<RootContainerActivity> tws = Robolectric.buildActivity(RootContainerActivity.class, login("demo")).setup();
        assertEquals(View.GONE, tws.get().findViewById(R.id.trade_launchpad_fab).getVisibility());
        tws.pause().stop().destroy();
    }

    @Test
    public void theLaunchpadShowsItsToolsAndBuyOpensTheSearch() throws Exception {
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, login("impact")).setup().get();

        final RootContainerActivity pad = openLaunchpad(main);

        final ViewGroup toolbox = pad.findViewById(R.id.toolbox_grid_layout);
        final String tools = QuotesFragmentTest.texts(toolbox, new StringBuilder()).toString();
        assertTrue(tools, tools.startsWith("BUY|") && tools.contains("Book trader|") && tools.contains("Option chain|")
                && tools.contains("Trading settings|"));

        // no recently viewed instruments yet: the most active ones of the server, most moved first (AAPL)
        assertTrue(LoginTestSupport.waitFor(() -> {
            final TextView label = pad.findViewById(R.id.recent_label);
            final String recents = QuotesFragmentTest.texts(pad.findViewById(R.id.recents_list), new StringBuilder()).toString();
            return "Most active".contentEquals(label.getText()) && recents.startsWith("AAPL|");
        }));

        toolbox.getChildAt(0).performClick();
        final Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(search);
        assertEquals('B', search.getCharExtra("zenralio.act.contractdetails.orderSide", ' '));

        // Ask the bot opens the bot's screen, whose page loads from the web-app host
        final stubs.server.WebAppPages pages = stubs.server.WebAppPages.startDefault();
        tapTool(pad, "Ask the bot|");
        final zenralio.activity.velvatia.VelvaTiaActivity bot = Robolectric.buildActivity(zenralio.activity.velvatia.VelvaTiaActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final android.webkit.WebView web = ((zenralio.activity.velvatia.VelvaTiaFragment) bot.fragment()).webView();
        assertTrue(LoginTestSupport.waitFor(() -> (pages.baseUrl() + "/webapp/index.html").equals(shadowOf(web).getLastLoadedUrl())));
        // the page's order command (an OrderBotCommand's shape) opens the ticket with its contract, side and size
        ((zenralio.activity.velvatia.VelvaTiaFragment) bot.fragment()).getSubscription().new JsBridge().sendJSON(
                "{\"action\":\"order\",\"data\":{\"BOT\":{\"ORDER\":{\"SIDE\":\"S\",\"SIZE\":\"7\"}},\"CEX\":\"265598@NASDAQ\",\"SYMBOL\":\"AAPL\",\"SEC_TYPE\":\"STK\"}}");
        final Intent[] order = new Intent[1];
        assertTrue(LoginTestSupport.waitFor(() -> (order[0] = shadowOf(bot).getNextStartedActivity()) != null));
        final android.app.Activity ticket = Robolectric.buildActivity(zenralio.impact.orders.ImpactOrderEditActivity.class, order[0]).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> "7".equals(((TextView) ticket.findViewById(R.id.QtyEditor)).getText().toString())));
        assertEquals("Slide to sell 265598@NASDAQ", ticket.findViewById(R.id.SliderTransmit).getContentDescription() + " "
                + app.contracts.select.ContractSelectedParcelable.fromIntent(order[0]).conidEx());
        // titled with the page's symbol of the contract, as a search pick's ticket is
        final String texts = QuotesFragmentTest.texts(ticket.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(texts, texts.startsWith("Sell AAPL|") && texts.contains("|Sell AAPL at|"));
    }

    /** The counters show the server's open orders and today's trades, a tap on one opens that list; the
     * daily P&L is the portfolio's daily one; the IA portfolios tool opens the account's IA model portfolio. */
    @Test
    public void theCountersShowTheOrdersAndTradesAndOpenTheirList() throws Exception {
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, login("impact")).setup().get();
        LiveOrdersTest.order("265598@NASDAQ", "B", "10", "LMT", "150.00");
        LiveOrdersTest.order("272093@NASDAQ", "B", "5", "MKT", null);
        final RootContainerActivity pad = openLaunchpad(main);

        final RecyclerView counters = pad.findViewById(R.id.trade_page_counters);
        // and the account's recurring investment plans that the server keeps
        assertTrue(LoginTestSupport.waitFor(() -> "1 Orders 1 Trades 1 Recurring investments".equals(
                counter(counters, 0) + " " + counter(counters, 2) + " " + counter(counters, 4))));
        // the running plans' dialog that the launchpad asks for gives the loaded count
        assertTrue(LoginTestSupport.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        assertEquals("Running plans: 1", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        final TextView pnl = pad.findViewById(R.id.daily_pnl);
        // the portfolio's daily P&L of the stand-in's positions (not their unrealized 1811.50)
        assertTrue(LoginTestSupport.waitFor(() -> "159.50".contentEquals(pnl.getText())));
        // and its percent of the day's starting value 17762.00 (not the unrealized 11.24)
        assertEquals("0.90", ((TextView) pad.findViewById(R.id.daily_pnl_perc)).getText().toString());

        counters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tradePageCounterContainerInline).performClick();
        final Intent orders = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("orders", orders.getStringExtra("zenralio.activity.orderstrades.destination.tab"));

        // the recurring investment tool opens the app's recurring investments page
        tapTool(pad, "Recurring investment|");
        final Intent recurring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("recurring", recurring.getStringExtra("zenralio.activity.orderstrades.destination.tab"));

        // the IA portfolios tool opens the account's IA model portfolio: the model the web-app server names for the
        // account, and the account partition that the portfolio table follows
        stubs.server.WebAppPages.startDefault();
        tapTool(pad, "IA portfolios|");
        final Intent ia = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final zenralio.activity.partitions.IaPartitionActivity page = Robolectric.buildActivity(
                zenralio.activity.partitions.IaPartitionActivity.class, ia).setup().get();
        final TextView name = page.findViewById(R.id.ia_partition_name);
        assertTrue(LoginTestSupport.waitFor(() -> "Growth Portfolio".contentEquals(name.getText())));
        assertEquals("Account partition U1234567.IAGROWTH", ((TextView) page.findViewById(R.id.ia_partition_path)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.ia_partition_details)).getText().toString().startsWith("Manager: Demo Advisors\nFee: 0.08%"));
        // and the positions table with the account's positions
        assertTrue(LoginTestSupport.waitFor(() -> {
            final View positions = page.findViewById(R.id.portfolio_positions);
            if (positions == null) {
                return false;
            }
            positions.measure(0, 0);
            positions.layout(0, 0, 1000, 2000);
            final String shown = QuotesFragmentTest.texts(positions, new StringBuilder()).toString();
            return shown.contains("AAPL") && shown.contains("MSFT");
        }));
        assertTrue(stubs.server.WebAppPages.running.lastRequest(stubs.server.WebAppPages.MODEL_PATH).startsWith(
                stubs.server.WebAppPages.MODEL_PATH + "U1234567?token="));
    }

    /** On a tablet in landscape the launchpad opens with its recents in a grid as wide as the screen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletInLandscapeTheRecentsFillAGrid() throws Exception {
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, login("impact")).setup().get();
        final RootContainerActivity pad = openLaunchpad(main);

        // all four of the server's most active instruments, not just the two rows of a one-column grid
        final RecyclerView recents = pad.findViewById(R.id.recents_list);
        assertTrue(LoginTestSupport.waitFor(() -> {
            final String shown = QuotesFragmentTest.texts(recents, new StringBuilder()).toString();
            return shown.startsWith("AAPL|") && shown.contains("|TSLA|") && shown.contains("|MSFT|") && shown.contains("|SPY|");
        }));
    }

    private static void tapTool(RootContainerActivity pad, String label) {
        final ViewGroup toolbox = pad.findViewById(R.id.toolbox_grid_layout);
        for (int i = 0; i < toolbox.getChildCount(); i++) {
            if (QuotesFragmentTest.texts(toolbox.getChildAt(i), new StringBuilder()).toString().contains(label)) {
                toolbox.getChildAt(i).performClick();
            }
        }
    }

    /** The count and name that the counter at the position shows. */
    private static String counter(RecyclerView counters, int position) {
        counters.measure(0, 0);
        counters.layout(0, 0, 2000, 200);
        final RecyclerView.ViewHolder holder = counters.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tvCountInline)).getText() + " "
                + ((TextView) holder.itemView.findViewById(R.id.tvNameInline)).getText();
    }

    /** The main screen's launchpad button opens the launchpad. */
    private static RootContainerActivity openLaunchpad(RootContainerActivity main) throws Exception {
        main.findViewById(R.id.trade_launchpad_fab).performClick();
        final Intent padIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final RootContainerActivity pad = Robolectric.buildActivity(RootContainerActivity.class, padIntent).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> pad.fragment() instanceof TwsTradeLaunchpadFragment));
        return pad;
    }
}
