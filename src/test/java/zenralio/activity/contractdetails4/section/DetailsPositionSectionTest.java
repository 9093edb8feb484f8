/*
 * Drives the details screen of held positions from end to end against a TradingServer started
 * through LoginTestSupport. setUp extends the server's JSON data with an event contract FFX (conid
 * 700011), its prices, a position of 3 and a watchlist entry, and tearDown removes them again.
 * Each test logs in as the impact user, finds a watchlist row by its text and builds the details
 * activity from the intent the row's tap starts. show records every activity controller so
 * tearDown can finish and destroy them. The position section is found by its tag in each tab's
 * child fragment manager, and cellValue, header and button read its views.
 */
package zenralio.activity.contractdetails4.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SessionManager;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;
import control.AppConfig;
import stubs.server.OrdersHandler;
import stubs.server.TradingServer;
import stubs.server.WebAppPages;
import zenralio.impact.contractdetails3.sections.web.ContractDetails3WebSectionsTest;
import zenralio.activity.contractdetails2.PnLComputationBottomSheetFragment;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.impact.quotes.ImpactQuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.activity.selectcontract.SwapHoldingsActivity;
import zenralio.app.R;
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment;
import zenralio.impact.orders.ImpactOrderEditActivity;

/**
 * From the start: the user holds 3 of an event contract of the watchlist. Its row opens the
 * details, whose position section shows the position and its values; a tap on the unrealized P&L
 * opens its computation, "How is P&L calculated?" its FAQ page. "Exchange position" (confirmed) opens the swap sheet, which refuses an event
 * contract (a swap trades stocks); the user then picks AAPL from the holdings and MSFT to buy, and the
 * preview's button sends the swap of the two.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsPositionSectionTest {
    /**
     * The server started in setUp; tests edit its data root and read what its orders handler
     * stores.
     */
    private TradingServer m_server;
    /**
     * Every controller passed to show, kept so tearDown can take each screen down.
     */
    private final java.util.List<ActivityController<?>> m_screens = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Subscriptions and record caches are static and would otherwise keep records from an
        // earlier test, so records of conid 700011 are built from this test's data.
        app.bridge.SubscriptionManager.subscriptions.clear();
        AppConfig.getRecordManager().recordsByKey.clear();
        AppConfig.getRecordManager().recordsByServerId.clear();
        m_server = LoginTestSupport.startServer();
        m_server.data.savedWatchlists.clear();
        JsonObject root = m_server.data.root;
        // The contract is appended as the last element, which is the one tearDown removes; secType
        // EC makes it an event contract.
        root.getAsJsonArray("contracts").add(JsonParser.parseString("{conid: 700011, symbol: FFX, secType: EC, exchange: FORECASTX, currency: USD, description: 'FED FUNDS ABOVE 4.25'}"));
        root.getAsJsonObject("prices").add("700011", JsonParser.parseString("{last: 0.60, bid: 0.59, ask: 0.61, close: 0.55}"));
        // U1234567 is the account whose positions array positions() returns, and the same account
        // appears on the stored swap order.
        positions().add(JsonParser.parseString("{conid: 700011, position: 3, avgCost: 0.40}"));
        // Adding the conid to the first impact watchlist gives the main screen a row starting
        // "FFX|".
        watchlist().add(700011);
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
    }

    @After
    public void tearDown() {
        // Each screen is finished and then taken through pause, stop and destroy, so none stays
        // running into the next test.
        for (ActivityController<?> screen : m_screens) {
            screen.get().finish();
            screen.pause().stop().destroy();
        }
        JsonObject root = m_server.data.root;
        // Removing the last element of each array relies on setUp having appended there and on no
        // test appending more. The FUND test changes that contract's secType in place, so it goes
        // with it.
        root.getAsJsonArray("contracts").remove(root.getAsJsonArray("contracts").size() - 1);
        positions().remove(positions().size() - 1);
        root.getAsJsonObject("prices").remove("700011");
        watchlist().remove(watchlist().size() - 1);
        ((OrdersHandler) m_server.handlers.get(OrdersHandler.TYPE_ORDER)).orders.clear();
        SessionManager.instance().logout();
        // The impact login turns on features for event contracts; resetting the flags keeps them
        // out of the next test.
        control.FeatureFlags.reset();
    }

    private JsonArray positions() {
        // Positions are kept per account, under the account id as key.
        return m_server.data.root.getAsJsonObject("positions").getAsJsonArray("U1234567");
    }

    private JsonArray watchlist() {
        // The conids of the first impact watchlist, whose rows the main screen shows.
        return m_server.data.root.getAsJsonObject("watchlists").getAsJsonArray("impact").get(0).getAsJsonObject().getAsJsonArray("conids");
    }

    @Test
    public void theHeldPositionShowsItsPnlAndSwapsForAnotherStock() throws Exception {
        // Starts the web app pages so the FAQ link below can be compared with
        // pages.pageUrl("FAQ").
        WebAppPages pages = WebAppPages.startDefault();
        ContractDetailsActivity4 details = details(impactQuotes(), "FFX|");

        // the position section: the position and its values (3 held at 0.40, last 0.60, close 0.55)
        assertTrue(LoginTestSupport.waitFor(() -> section(details) != null && section(details).getView() != null
                && "3".equals(((TextView) section(details).getView().findViewById(R.id.position)).getText().toString())
                && "0.60".equals(cellValue(section(details).getView(), R.id.unrl_pnl))
                && "0.15".equals(cellValue(section(details).getView(), R.id.daily_pnl))));
        // The values waited for follow from 3 held at 0.40: unrealized 3 × (0.60 − 0.40) = 0.60,
        // daily 3 × (0.60 − 0.55) = 0.15, and below, market value 3 × 0.60 = 1.80.
        View view = section(details).getView().findViewById(R.id.position_container);
        assertEquals("1.80", cellValue(view, R.id.mkt_value));
        assertEquals("0.40", cellValue(view, R.id.avg_px));
        // its P&L in the header (redrawn by two taps on it, to percent and back): the amounts, no symbol before them
        View pnlPanel = section(details).getView().findViewById(R.id.pnl_panel);
        // Two taps switch to percent and back, so the amounts show again; idling the looper runs
        // the redraws the taps posted.
        pnlPanel.performClick();
        pnlPanel.performClick();
        ShadowLooper.idleMainLooper();
        // Both amounts carry a sign but no currency symbol.
        assertEquals("+0.60|+0.15", ((TextView) pnlPanel.findViewById(R.id.upnl)).getText() + "|" + ((TextView) pnlPanel.findViewById(R.id.pnl)).getText());
        // The computation sheet is added to the details' own fragment manager, and the test waits
        // for it there.
        view.findViewById(R.id.unrl_pnl).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> details.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PnLComputationBottomSheetFragment)));
        // "How is P&L calculated?" opens the stand-in's FAQ page of the P&L
        section(details).getView().findViewById(R.id.position_faq).performClick();
        // OrderTaps.next reads the next intent the details started; its page is the FAQ page under
        // the /mobile_pnl path.
        assertEquals(pages.pageUrl("FAQ") + "/mobile_pnl", ContractDetails3WebSectionsTest.loadedPage(zenralio.activity.orders.OrderTaps.next(details)));

        // "Exchange position", confirmed: the swap sheet refuses the event contract
        RecyclerView buttons = view.findViewById(R.id.button_holder);
        // The RecyclerView creates its button children only after measure and layout, and the wide
        // width gives them room so button() can find them by label.
        buttons.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        buttons.layout(0, 0, 4000, buttons.getMeasuredHeight());
        button(buttons, details.getString(R.string.EXCHANGE_POSITION)).performClick();
        ShadowLooper.idleMainLooper();
        // The confirmation that "Exchange position" shows before opening the swap sheet.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The manager that holds the section, where the swap and preview sheets are looked up by
        // tag.
        FragmentManager fm = section(details).getParentFragmentManager();
        // The refusal comes as a second AlertDialog after the confirmation, so the wait is for a
        // dialog other than confirm.
        assertTrue(LoginTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals(details.getString(R.string.securityTypeNotSupported),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The sheet stays open after the refusal, and the rest of the test works in it.
        View sheet = fm.findFragmentByTag("ImpactSwapBottomSheetDialogFragment").getView();

        // the user picks AAPL from the holdings to sell, and MSFT (as the target search answers) to buy
        sheet.findViewById(R.id.sell_order_view).performClick();
        // A tap on the sell side starts the holdings picker for a result.
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        SwapHoldingsActivity holdings = show(Robolectric.buildActivity(SwapHoldingsActivity.class, pick)).get();
        // Waits until the holdings list's first row is AAPL.
        assertTrue(LoginTestSupport.waitFor(() -> QuotesFragmentTest.texts(holdings.findViewById(R.id.contract_list_fragment_frame), new StringBuilder()).toString().startsWith("AAPL|")));
        ImpactQuotesPredefinedFragment list = (ImpactQuotesPredefinedFragment) holdings.getSupportFragmentManager().findFragmentById(R.id.contract_list_fragment_frame);
        ((RecyclerView) list.getView().findViewById(R.id.quotes_list)).getLayoutManager().findViewByPosition(0).performClick();
        // The holdings' result intent is handed back to the details as the answer to the pick
        // request.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, shadowOf(holdings).getResultIntent());
        sheet.findViewById(R.id.buy_order_view).performClick();
        // The buy side starts a second picker. The test does not run that picker; it answers with
        // the record of 272093@NASDAQ (MSFT) and echoes the mirror_data extra that the request
        // carried.
        Intent target = shadowOf(details).getNextStartedActivityForResult().intent;
        shadowOf(details).receiveResult(target, Activity.RESULT_OK, new Intent()
                .putExtra("zenralio.contractdetails.data", ContractSelectedParcelable.fromRecord(AppConfig.instance().getRecord(new ConidEx("272093@NASDAQ"))))
                .putExtra("zenralio.form.selectcontract.mirror_data", target.getStringExtra("zenralio.form.selectcontract.mirror_data")));
        // The preview button is enabled once both sides have a contract.
        assertTrue(LoginTestSupport.waitFor(() -> sheet.findViewById(R.id.preview_button).isEnabled()));
        // The AAPL holding on the server is 50 shares.
        assertEquals("AAPL|Position: 50|", QuotesFragmentTest.texts(sheet.findViewById(R.id.sell_order_view), new StringBuilder()).toString());
        assertTrue(QuotesFragmentTest.texts(sheet.findViewById(R.id.buy_order_view), new StringBuilder()).toString().startsWith("MSFT|"));

        // the preview shows the swap; its button sends it: sell the 50 AAPL, buy MSFT with the proceeds
        sheet.findViewById(R.id.preview_button).performClick();
        // A one-element array so the lambda can keep the preview view it found.
        View[] preview = new View[1];
        // Polls until the preview's view exists with its validate_order_screen gone.
        assertTrue(LoginTestSupport.waitFor(() -> (preview[0] = fm.findFragmentByTag("OrderPreviewBottomSheetDialogFragment").getView()) != null
                && preview[0].findViewById(R.id.validate_order_screen).getVisibility() == View.GONE));
        assertEquals("Swap AAPL for MSFT", ((TextView) preview[0].findViewById(R.id.order_preview_description)).getText().toString());
        preview[0].findViewById(R.id.oe_transmit_button).performClick();
        OrdersHandler orders = (OrdersHandler) m_server.handlers.get(OrdersHandler.TYPE_ORDER);
        assertTrue(LoginTestSupport.waitFor(() -> !orders.ordersOf("impact").isEmpty()));
        OrdersHandler.StoredOrder swap = orders.ordersOf("impact").get(0);
        // Expected order: type SWAP, side S, the whole 50 AAPL (265598@NASDAQ) traded for MSFT
        // (272093@NASDAQ) on account U1234567.
        assertEquals("SWAP|S|50.0|265598@NASDAQ|272093@NASDAQ|U1234567",
                swap.type + "|" + swap.side + "|" + swap.quantity + "|" + swap.conidEx + "|" + swap.swapTarget + "|" + swap.account);
    }

    /** The swap sheet of a held fund keeps the quantity the user types (the rules offer no swap order type). */
    @Test
    public void theSwapSheetOfAHeldFundKeepsATypedQuantity() throws Exception {
        // The last contract is FFX, appended by setUp; changing its secType to FUND in place makes
        // the held position a fund before its details open.
        JsonArray contracts = m_server.data.root.getAsJsonArray("contracts");
        contracts.get(contracts.size() - 1).getAsJsonObject().addProperty("secType", "FUND");
        ContractDetailsActivity4 details = details(impactQuotes(), "FFX|");
        assertTrue(LoginTestSupport.waitFor(() -> section(details) != null && section(details).getView() != null
                && "3".equals(((TextView) section(details).getView().findViewById(R.id.position)).getText().toString())));
        RecyclerView buttons = section(details).getView().findViewById(R.id.button_holder);
        buttons.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        buttons.layout(0, 0, 4000, buttons.getMeasuredHeight());
        button(buttons, details.getString(R.string.EXCHANGE_POSITION)).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FragmentManager fm = section(details).getParentFragmentManager();
        // The quantity field may be shown before it accepts input, so the wait is for it to be
        // enabled.
        assertTrue(LoginTestSupport.waitFor(() -> fm.findFragmentByTag("ImpactSwapBottomSheetDialogFragment") != null
                && fm.findFragmentByTag("ImpactSwapBottomSheetDialogFragment").getView().findViewById(R.id.quantity_input).isEnabled()));
        TextView quantity = fm.findFragmentByTag("ImpactSwapBottomSheetDialogFragment").getView().findViewById(R.id.quantity_input);
        quantity.setText("2");
        // The Done action runs the field's editor handling, and the assertion checks that the
        // typed 2 is still there afterwards.
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("2", quantity.getText().toString());
    }

    /** The header of a held stock's position shows its values as they arrive, without a tap (20 MSFT at 380.50, last 415.20, close 412.85), and a tap on its P&L the percent. */
    @Test
    public void theHeaderShowsThePositionsValuesWithoutATap() throws Exception {
        ContractDetailsActivity4 details = details(impactQuotes(), "MSFT|");
        // Holds the header text from the last poll, so the assertion can report what was shown
        // when the wait ended.
        String[] shown = new String[1];
        // polled until the values show (or the wait ends); the header shows what it holds then
        LoginTestSupport.waitFor(() -> section(details) != null && section(details).getView() != null
                && "20|(8304.00)|Avg price: 380.50|+694.00|+47.00".equals(shown[0] = header(section(details).getView())));
        // Worked values: market value 20 × 415.20 = 8304.00 in parentheses, unrealized 20 ×
        // (415.20 − 380.50) = 694.00, daily 20 × (415.20 − 412.85) = 47.00.
        assertEquals("20|(8304.00)|Avg price: 380.50|+694.00|+47.00", shown[0]);
        // a tap on the P&L shows the unrealized P&L in percent of the cost (694 / 7610), the next the amount again
        View pnlPanel = section(details).getView().findViewById(R.id.pnl_panel);
        pnlPanel.performClick();
        ShadowLooper.idleMainLooper();
        // 694 / 7610 = 0.09120, where 7610 = 20 × 380.50, shown as +9.12%.
        assertEquals("+9.12%", ((TextView) pnlPanel.findViewById(R.id.upnl)).getText().toString());
        pnlPanel.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("+694.00", ((TextView) pnlPanel.findViewById(R.id.upnl)).getText().toString());
    }

    private static String header(View section) {
        // Joins the five header fields in a fixed order with "|" between them, which is the layout
        // of the expected string.
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.position, R.id.mkt_value, R.id.avg_price, R.id.upnl, R.id.pnl}) {
            s.append(s.length() == 0 ? "" : "|").append(((TextView) section.findViewById(id)).getText());
        }
        return s.toString();
    }

    /** The impact user's main screen on its watchlist (the impact user's features turn event contracts on). */
    private RootContainerActivity impactQuotes() throws Exception {
        // The extra selects ImpactQuotesFragment as the main screen's root fragment.
        Intent mainIntent = LoginTestSupport.logInAsImpact().putExtra("zenralio.root.fragment", ImpactQuotesFragment.class);
        return show(Robolectric.buildActivity(RootContainerActivity.class, mainIntent)).get();
    }

    /** The details that a tap on the watchlist's row opens. */
    private ContractDetailsActivity4 details(RootContainerActivity main, String rowText) throws Exception {
        View[] row = new View[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            ViewGroup list = main.findViewById(R.id.quotes_list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                // Only the first child whose text starts with rowText is kept; later matches are
                // ignored.
                if (row[0] == null && QuotesFragmentTest.texts(list.getChildAt(i), new StringBuilder()).toString().startsWith(rowText)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        }));
        row[0].performClick();
        // Runs the main-thread work the tap posted before the started intent is read.
        ShadowLooper.idleMainLooper();
        return show(Robolectric.buildActivity(ContractDetailsActivity4.class,
                shadowOf(main).getNextStartedActivityForResult().intent)).get();
    }

    /** The ticket that the position section's Close position opens: its order type row's label, price label and price. */
    private String closingTicket(RootContainerActivity main, String rowText) throws Exception {
        // Each call opens a new details screen from the watchlist row.
        ContractDetailsActivity4 details = details(main, rowText);
        Button[] close = new Button[1];
        // The holder is measured and laid out on every poll, because its buttons may arrive after
        // the section first shows.
        assertTrue(LoginTestSupport.waitFor(() -> {
            View holder = section(details) == null || section(details).getView() == null ? null : section(details).getView().findViewById(R.id.button_holder);
            if (holder != null) {
                holder.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
                holder.layout(0, 0, 4000, holder.getMeasuredHeight());
            }
            return holder != null && (close[0] = button(holder, details.getString(R.string.CLOSE_POSITION))) != null;
        }));
        // its red text lies on the screen's white, not on a fill of the button's own
        int fill = close[0].getBackgroundTintList().getColorForState(close[0].getDrawableState(), 0);
        // The contrast ratio between the text colour and that background must be above 3.
        assertTrue(ColorUtils.calculateContrast(close[0].getCurrentTextColor(), ColorUtils.compositeColors(fill, Color.WHITE)) > 3);
        close[0].performClick();
        Intent[] next = new Intent[1];
        assertTrue(LoginTestSupport.waitFor(() -> (next[0] = zenralio.activity.orders.OrderTaps.next(details)) != null));
        ActivityController<ImpactOrderEditActivity> screen = Robolectric.buildActivity(ImpactOrderEditActivity.class, next[0]).setup();
        ImpactOrderEditActivity ticket = screen.get();
        // Waits until the order rules have arrived and the last price is filled in.
        assertTrue(LoginTestSupport.waitFor(() -> ticket.fragment().dataHolder().hasOrderRules()
                && ((TextView) ticket.findViewById(R.id.lastPriceField)).getText().length() > 0));
        String texts = ((TextView) ticket.findViewById(R.id.orderTypeHolder).findViewById(R.id.RowLabel)).getText() + "|"
                + ((TextView) ticket.findViewById(R.id.priceLabel)).getText() + "|" + ((TextView) ticket.findViewById(R.id.lastPriceField)).getText();
        // the user leaves the ticket
        ticket.finish();
        // This controller is not recorded by show, so the ticket is taken down here.
        screen.pause().stop().destroy();
        return texts;
    }

    /** From the details: the ticket of a held position's close names its contract and shows its price. */
    @Test
    public void theTicketOfAPositionsCloseNamesItsContractAndShowsItsPrice() throws Exception {
        RootContainerActivity main = impactQuotes();
        // The same main screen serves both calls: 415.2 is MSFT's last price and 0.60 is FFX's.
        assertEquals("Sell MSFT at|MSFT price|415.2", closingTicket(main, "MSFT|"));
        assertEquals("Sell FFX at|FFX price|0.60", closingTicket(main, "FFX|"));
    }

    private <A extends Activity> ActivityController<A> show(ActivityController<A> screen) {
        // setup takes the activity through create, start and resume; recording the controller lets
        // tearDown destroy it.
        m_screens.add(screen.setup());
        return screen;
    }

    private static Fragment section(ContractDetailsActivity4 details) {
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            // Returns the first position section found under its tag in any tab, or null while
            // none exists.
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_OPPOSITE_POSITION");
            if (section != null) {
                return section;
            }
        }
        return null;
    }

    private static String cellValue(View root, int cellId) {
        View cell = root.findViewById(cellId);
        // Returns null when the root has no such cell; otherwise the text of that cell's value
        // view.
        return cell == null ? null : ((TextView) cell.findViewById(R.id.cell_value)).getText().toString();
    }

    private static Button button(View root, String label) {
        // A depth-first search that returns the first Button whose text equals the label, or null
        // if no view matches.
        if (root instanceof Button && label.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Button b = button(((ViewGroup) root).getChildAt(i), label);
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
