package zenralio.impact.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import account.Account;

import app.android.ServiceLocator;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;

import control.AppConfig;
import control.FeatureFlags;

import orders.StandInOrders;
import utils.OptionalValue;

import app.bridge.SessionManager;
import stubs.server.OrdersHandler;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.selectcontract.QueryContractActivity;
import zenralio.shared.options.OptionsUtils;
import zenralio.shared.util.SelectContractIntents;
import zenralio.activity.orders.posttrade.PostTradeActivity;
import zenralio.activity.login.LoginTestSupport;


import zenralio.app.R;
import zenralio.shared.account.oe2.Oe2AccountBottomSheetDialogFragment;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.component.TwsSlider;

import contract.ContractDetailsBuilder;

/**
 * The impact ticket as the app opens it (the router's order ticket while impact is on): it
 * asks the stand-in server for the contract's order rules and, with no cost report in them, offers
 * to slide the order to transmit. Logged in, a typed limit order slid to buy reaches the server and
 * the post-trade screen follows it; from there it is modified (the ticket opens filled from the
 * order) and cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactOrderEditActivityTest {
    private StandInOrders standIn;
    private ActivityController<ImpactOrderEditActivity> ticket;

    @Before
    public void setUp() throws Exception {
        FeatureFlags.reset();
        FeatureFlags.set("isImpactEnabled", true);
    }

    /** The first test's connection: the stand-in server with AppConfig attached as a logged-in session. */
    private void connectStandIn() throws Exception {
        if (PersistentSettings.instance == null) {
            PersistentSettings.init(RuntimeEnvironment.getApplication());
        }
        if (utils.AppSessionFacade.delegate == null || utils.AppSessionFacade.getConfig() == null) {
            utils.AppSessionFacade.setLoginBridge(new app.bridge.SsoLoginBridge());
        }
        standIn = new StandInOrders();
        standIn.addContract(700001, "IMPX", "STK", "SMART", "USD", "IMPACT STAND-IN CO");
        standIn.addPrice(700001, 20.05, 20.0, 20.1, 19.5);
        AppConfig.instance().setCurrentAccount(new Account("U1234567"));
    }

    @After
    public void tearDown() {
        if (ticket != null) {
            ticket.pause().stop().destroy();
        }
        if (standIn != null) {
            standIn.stop();
        }
        SessionManager.instance().logout();
        FeatureFlags.reset();
    }

    @Test
    public void theRouterOpensTheTicketWhichTakesTheServersRulesAndOffersToSlideToBuy() throws Exception {
        connectStandIn();
        ContractSelectedParcelable contract = new ContractSelectedParcelable(
                new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx("700001", "SMART")).symbol("IMPX").secType("STK").build());
        Intent intent = BaseOrderEditFragment.getStartIntent(RuntimeEnvironment.getApplication(), null, null, contract, 'B', null, null, null);
        assertEquals(ImpactOrderEditActivity.class.getName(), intent.getComponent().getClassName());

        ImpactOrderEditActivity activity = Robolectric.buildActivity(ImpactOrderEditActivity.class, intent).setup().get();
        ImpactOrderEntryDataHolder holder = activity.fragment().dataHolder();
        for (int i = 0; i < 1500 && !holder.hasOrderRules(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // the stand-in's rules for the contract reached the ticket
        assertTrue(holder.hasOrderRules());
        assertEquals("LMT;MKT;STP;STP LMT", holder.getOrderRules().getOrderTypes());
        // they carry no cost report: the order is slid to transmit, no preview first
        assertFalse(holder.isPreviewMode());
        TwsSlider slider = activity.findViewById(R.id.SliderTransmit);
        assertEquals(activity.getString(R.string.SLIDE_TO_BUY), slider.getContentDescription().toString());
        // a new ticket takes the rules' first type; with no account or quantity it makes no order
        assertEquals(orders.OrderTypeToken.LIMIT, holder.getOrder().getToken());
        assertEquals("You must specify account\nInvalid quantity", holder.buildValidationErrors().toString());
        assertTrue(standIn.orders().ordersOf("demo").isEmpty());
    }

    @Test
    public void aSlidOrderReachesTheServerAndItsStatusScreenModifiesAndCancelsIt() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        // the stand-in server may keep orders of tests before: this test's order is the one after them
        int before = orders.ordersOf("impact").size();
        ImpactOrderEditActivity activity = logInAndTypeABuyOf("impact", "265598");
        ImpactOrderEntryDataHolder holder = activity.fragment().dataHolder();
        pickInSheet(activity, R.id.SpinnerTIF, "Good till canceled");
        // a new ticket orders for the session's default account
        assertEquals(AppConfig.instance().defaultAccount(), holder.getAccount());
        assertEquals("", holder.buildValidationErrors().toString());
        slide(activity);

        assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("impact").size() > before));
        OrdersHandler.StoredOrder sent = java.util.Collections.max(orders.ordersOf("impact"), java.util.Comparator.comparingLong(o -> o.id));
        assertEquals("265598", sent.conidEx.split("@")[0]);
        assertEquals(5.0, sent.quantity, 0);
        assertEquals(190.5, sent.limitPrice, 0);
        assertEquals("LMT", sent.type);
        assertEquals(holder.getAccount().getAccountId(), sent.account);

        // the ticket gives way to the post-trade screen, which follows the order's status
        ActivityController<PostTradeActivity> postTrade = postTradeOf(activity, OrdersHandler.SUBMITTED);
        // Modify opens the router's ticket on the order, filled from it, and the page closes
        postTrade.get().findViewById(R.id.post_trade_modify_button).performClick();
        Intent modify = shadowOf(postTrade.get()).getNextStartedActivity();
        assertEquals(ImpactOrderEditActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals(sent.id, modify.getLongExtra("zenralio.act.order.orderId", 0L));
        assertTrue(postTrade.get().isFinishing());
        postTrade.pause().stop().destroy();
        ticket = Robolectric.buildActivity(ImpactOrderEditActivity.class, modify).setup();
        ImpactOrderEditActivity edit = ticket.get();
        EditText qty = edit.findViewById(R.id.QtyEditor);
        assertTrue(LoginTestSupport.waitFor(() -> "5".equals(qty.getText().toString())));
        assertEquals("190.50", ((TextView) edit.findViewById(R.id.LmtPriceEditor)).getText().toString());
        assertTrue(LoginTestSupport.waitFor(() -> "Good till canceled".equals(((TextView) edit.findViewById(R.id.TextViewTIFValue)).getText().toString())));
        // its Modify makes the order editable; the slid change replaces the order at the server
        edit.findViewById(R.id.oe_preview_button).performClick();
        type(qty, "7");
        slide(edit);
        assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("impact").stream()
                .anyMatch(o -> o.id == sent.id && o.quantity == 7.0 && "GTC".equals(o.tif) && OrdersHandler.MODIFIED.equals(o.status))));
        assertEquals(before + 1, orders.ordersOf("impact").size());

        // the working order is cancelled from the post-trade screen, and the server cancels it
        postTrade = postTradeOf(edit, OrdersHandler.MODIFIED);
        View cancel = postTrade.get().findViewById(R.id.post_trade_cancel_button);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals("Cancel order", ((TextView) cancel).getText().toString());
        cancel.performClick();
        assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("impact").stream()
                .anyMatch(o -> o.id == sent.id && OrdersHandler.CANCELLED.equals(o.status))));
        postTrade.pause().stop().destroy();
    }

    /**
     * By taps: the drawer's Sell order, TSLA picked in the search; on the ticket a tap on the order
     * type and on the time in force opens the editor sheet, whose choices set them; the typed quantity's
     * estimate shows in the bottom panel (no dialog), and the slid sell reaches the server as picked.
     */
    @Test
    public void aSellFromTheDrawerPicksTypeAndTimeInForceInTheSheetAndReachesTheServer() throws Exception {
        OrdersHandler orders = (OrdersHandler) LoginTestSupport.startServer().handlers.get(OrdersHandler.TYPE_ORDER);
        zenralio.activity.main.RootContainerActivity main = zenralio.activity.orders.OrderTaps.mainScreen("impact");
        Intent next = zenralio.activity.orders.OrderTaps.pick(zenralio.activity.orders.OrderTaps.openMenuItem(main, "SELL_ORDER_EXPANDABLE"), "TSLA");
        ticket = Robolectric.buildActivity(ImpactOrderEditActivity.class, next).setup();
        ImpactOrderEditActivity activity = ticket.get();
        assertTrue(LoginTestSupport.waitFor(activity.fragment().dataHolder()::hasOrderRules));
        pickInSheet(activity, R.id.SpinnerOType, "Market");
        pickInSheet(activity, R.id.SpinnerTIF, "Good till canceled");
        // the sheet names its row in words and shows the ticket's estimate under the ticket's label
        ViewGroup sheet = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("OrderEntryEditorBottomSheetDialog").getView();
        assertEquals("Time in force|Est. amount 0", ((TextView) sheet.getChildAt(0)).getText() + "|" + ((TextView) sheet.getChildAt(1)).getText());
        assertEquals("Market", ((TextView) activity.findViewById(R.id.SpinnerOType)).getText().toString());
        assertEquals("Good till canceled", ((TextView) activity.findViewById(R.id.TextViewTIFValue)).getText().toString());
        type(activity.findViewById(R.id.QtyEditor), "2");
        assertEquals("Est. amount ", ((TextView) activity.findViewById(R.id.oe_total_estimate_label)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.oe_total_estimate)).getText().toString().isEmpty());
        // the slider draws its label on the bar, in a colour other than the bar's
        TwsSlider slider = activity.findViewById(R.id.SliderTransmit);
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        slider.draw(canvas);
        assertEquals("Slide to sell", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertTrue(shadowOf(canvas).getDrawnTextEvent(0).paint.getColor() != ((android.graphics.drawable.GradientDrawable) slider.getBackground()).getColor().getDefaultColor());
        slide(activity);
        assertTrue(LoginTestSupport.waitFor(() -> !orders.ordersOf("impact").isEmpty()));
        OrdersHandler.StoredOrder sent = orders.ordersOf("impact").get(0);
        assertEquals("S 2.0 MKT GTC 76792991", sent.side + " " + sent.quantity + " " + sent.type + " " + sent.tif + " " + sent.conidEx.split("@")[0]);
    }

    /**
     * By taps: the stand-in's TSLA with its market-data label shows the ticket's market-data bar; a tap opens
     * the quote-info sheet with its rows (the contract's permission row, the stand-in's clarification,
     * the trading key's row and its upgrade), and that row's tap reaches its listener: the disclaimer sheet.
     */
    @Test
    public void theMarketDataBarOpensTheQuoteInfoSheetWhoseRowShowsItsDisclaimer() throws Exception {
        LoginTestSupport.startServer();
        zenralio.activity.main.RootContainerActivity main = zenralio.activity.orders.OrderTaps.mainScreen("impact");
        ticket = Robolectric.buildActivity(ImpactOrderEditActivity.class, zenralio.activity.orders.OrderTaps.pick(
                zenralio.activity.orders.OrderTaps.openMenuItem(main, "SELL_ORDER_EXPANDABLE"), "TSLA")).setup();
        ImpactOrderEditActivity activity = ticket.get();
        View bar = activity.findViewById(R.id.quote_info_and_permission_bar);
        assertTrue(LoginTestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE));
        bar.performClick();
        String[] rows = new String[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            androidx.fragment.app.Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("QuoteInfoPermissionBottomSheetDialogFragment");
            rows[0] = sheet == null || sheet.getView() == null ? "" : zenralio.activity.orders.OrderTaps.texts(sheet.getView());
            return rows[0].contains("trades on");
        }));
        assertEquals("TSLA - TESLA INC\nNASDAQ|TESLA INC (TSLA, STK) trades on NASDAQ in USD.|US stocks|Upgrade market data\nSee recommended bundles|", rows[0]);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getSupportFragmentManager().findFragmentByTag("QuoteInfoPermissionBottomSheetDialogFragment").getView()
                .findViewsWithText(found, "US stocks", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment tooltip = activity.getSupportFragmentManager().findFragmentByTag("Alert-QuoteInfoPermissionsTooltip");
        assertEquals("Quotes of US stocks stream in real time", ((TextView) tooltip.getView().findViewById(R.id.shell_alert_message)).getText().toString());
    }

    /** Taps the ticket's row view, then the choice with the text in the editor sheet it opens. */
    private static void pickInSheet(ImpactOrderEditActivity activity, int row, String choice) {
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("OrderEntryEditorBottomSheetDialog").getView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        sheet.findViewsWithText(found, choice, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The post-trade screen the sending ticket gives way to, once it shows the order's status. */
    private ActivityController<PostTradeActivity> postTradeOf(ImpactOrderEditActivity sender, String expected) throws Exception {
        assertTrue(LoginTestSupport.waitFor(sender::isFinishing));
        ticket.pause().stop().destroy();
        ticket = null;
        Intent next = shadowOf(sender).getNextStartedActivity();
        assertEquals(PostTradeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PostTradeActivity> postTrade = Robolectric.buildActivity(PostTradeActivity.class, next).setup();
        TextView status = postTrade.get().findViewById(R.id.post_trade_status_text);
        assertTrue(LoginTestSupport.waitFor(() -> expected.equals(status.getText().toString())));
        return postTrade;
    }

    /** Logs in on the login screen, picks the contract in the menu's Buy search and types a limit of 190.5 for 5 into the ticket it opens. */
    private ImpactOrderEditActivity logInAndTypeABuyOf(String user, String conid) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText(user);
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return typeABuyOf(conid, "190.5", "5");
    }

    /** Picks the contract in the menu's Buy search and types the limit and quantity into the ticket it opens. */
    private ImpactOrderEditActivity typeABuyOf(String conid, String price, String quantity) throws Exception {
        // the navigation menu's Buy opens the contract search (NavMenuControllerTest); the picked contract opens the ticket
        Intent buy = SelectContractIntents.createOrderIntent(RuntimeEnvironment.getApplication(), 'B', null, false, OptionsUtils.ComboWebAppStartupMode.MULTIPLE_SELECTION);
        QueryContractActivity search = Robolectric.buildActivity(QueryContractActivity.class, buy).setup().get();
        search.exitActivityForLocalSearchByConidEx(conid + "@SMART");
        assertTrue(LoginTestSupport.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null));
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ImpactOrderEditActivity.class.getName(), intent.getComponent().getClassName());
        ticket = Robolectric.buildActivity(ImpactOrderEditActivity.class, intent).setup();
        ImpactOrderEditActivity activity = ticket.get();
        assertTrue(LoginTestSupport.waitFor(activity.fragment().dataHolder()::hasOrderRules));
        type(activity.findViewById(R.id.LmtPriceEditor), price);
        type(activity.findViewById(R.id.QtyEditor), quantity);
        return activity;
    }

    /**
     * Each Preview shows its own order: AAPL 7 @ 190.05 previews 1330.35 USD and is sent; a new
     * AAPL ticket's 9 @ 189.70 then previews 1707.30 USD (the first sheet's controller ended with it).
     */
    @Test
    public void aNewTicketsPreviewOfTheSameContractShowsItsOwnAmount() throws Exception {
        LoginTestSupport.startServer();
        ImpactOrderEditActivity first = logInAndTypeABuyOf("impact", "265598");
        type(first.findViewById(R.id.LmtPriceEditor), "190.05");
        type(first.findViewById(R.id.QtyEditor), "7");
        assertEquals("1330.35 USD", previewAmount(first));
        first.getSupportFragmentManager().findFragmentByTag("OrderPreviewBottomSheetDialogFragment").getView()
                .findViewById(R.id.oe_transmit_button).performClick();
        assertTrue(LoginTestSupport.waitFor(first::isFinishing));
        ticket.pause().stop().destroy();
        ticket = null;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals("1707.30 USD", previewAmount(typeABuyOf("265598", "189.70", "9")));
    }

    /** Taps the ticket's Preview and reads the order value on the preview sheet once it has loaded. */
    private static String previewAmount(ImpactOrderEditActivity activity) throws Exception {
        activity.findViewById(R.id.oe_preview_button).performClick();
        View[] root = new View[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            androidx.fragment.app.Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("OrderPreviewBottomSheetDialogFragment");
            root[0] = sheet == null ? null : sheet.getView();
            return root[0] != null && root[0].findViewById(R.id.validate_order_screen).getVisibility() == View.GONE;
        }));
        return ((TextView) root[0].findViewById(R.id.impact_order_value)).getText().toString();
    }

    /**
     * From the ticket: the rules of a contract with a cost report (the stand-in's SPY) make the
     * ticket preview the order; the slide opens the preview sheet, and its Buy sends the order.
     */
    @Test
    public void aContractWithACostReportIsPreviewedAndThePreviewsBuySendsIt() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        int before = orders.ordersOf("impact").size();
        PersistentSettings.instance.putBoolean("orderDoneScreen", false);
        try {
            ImpactOrderEditActivity activity = logInAndTypeABuyOf("impact", "756733");
            assertTrue(activity.fragment().dataHolder().isPreviewMode());
            slide(activity);
            assertTrue(LoginTestSupport.waitFor(() -> {
                androidx.fragment.app.Fragment sheet = activity.getSupportFragmentManager()
                        .findFragmentByTag("OrderPreviewBottomSheetDialogFragment");
                View root = sheet == null ? null : sheet.getView();
                return root != null && root.findViewById(R.id.validate_order_screen).getVisibility() == View.GONE;
            }));
            // the sheet's header names the order's side, the contract's symbol and its exchange (the picked one)
            assertEquals("Buy SPY (SMART)", ((TextView) activity.getSupportFragmentManager().findFragmentByTag("OrderPreviewBottomSheetDialogFragment")
                    .getView().findViewById(R.id.order_preview_description)).getText().toString());
            // nothing is sent before the preview's Buy
            assertEquals(before, orders.ordersOf("impact").size());
            View buy = activity.getSupportFragmentManager().findFragmentByTag("OrderPreviewBottomSheetDialogFragment").getView()
                    .findViewById(R.id.oe_transmit_button);
            assertEquals("Submit buy order", ((TextView) buy).getText().toString());
            buy.performClick();
            assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("impact").size() > before));
            OrdersHandler.StoredOrder sent = java.util.Collections.max(orders.ordersOf("impact"), java.util.Comparator.comparingLong(o -> o.id));
            assertEquals("756733", sent.conidEx.split("@")[0]);
            assertEquals(5.0, sent.quantity, 0);
            assertEquals(190.5, sent.limitPrice, 0);
        } finally {
            PersistentSettings.instance.putBoolean("orderDoneScreen", true);
        }
    }

    /** The ticket's account sheet, re-created with its screen, still lists the given accounts with the picked one marked. */
    @Test
    public void aRecreatedAccountSheetKeepsItsAccountsAndSelection() {
        Account first = new Account("U1"), second = new Account("U2");
        AppConfig.instance().setAccounts(java.util.List.of(first, second, new Account("U3")));
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        Oe2AccountBottomSheetDialogFragment.showChooser(host.get().getSupportFragmentManager(), new Oe2AccountBottomSheetDialogFragment.Builder()
                .accounts(java.util.List.of(first, second)).selectedAccount(OptionalValue.of(second)), account -> { });
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = (ViewGroup) host.get().getSupportFragmentManager().findFragmentByTag(Oe2AccountBottomSheetDialogFragment.TAG).requireView();
        assertEquals(2, rows.getChildCount());
        assertTrue(rows.getChildAt(1).isSelected());
    }

    private static void slide(ImpactOrderEditActivity activity) {
        TwsSlider slider = activity.findViewById(R.id.SliderTransmit);
        slider.setProgress(slider.getMax());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
    }

    private static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
