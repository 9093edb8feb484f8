/*
 * Runs the enhanced trades list against the stub server: after login and two market orders it
 * waits for the RecyclerView, then checks the subscription's trades, P&L, count and request state
 * alongside the views. It works the sort, filter and date-range sheets by clicking their rows, and
 * finds each sheet by tag in the fragment's child fragment manager. settle advances the main
 * looper between steps, and RecyclerViews are measured and laid out by hand so their rows are
 * bound. setUp destroys a details processor left by an earlier test, and tearDown logs out.
 */
package zenralio.activity.trades.unlimited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SessionManager;
import zenralio.activity.liveorders.LiveOrdersTest;
import zenralio.activity.liveorders.OrdersTradesActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.trades.dateselect.DateSelectBottomSheetDialogFragment;
import zenralio.activity.trades.filtertrades.FilterTradesViewModel;
import zenralio.activity.trades.sortselect.SortSelectBottomSheetDialogFragment;
import zenralio.app.R;
import zenralio.shared.orderstrades.OrdersTradesIntentBuilder;
import zenralio.shared.orderstrades.OrdersTradesPageType;

/**
 * The trades tab shows the enhanced list: the session's executions of the last 7 days under
 * their day, the realized P&L of the closing sell in the pill, and the sort, filter and date range.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlimitedTradesTest {

    @org.junit.Before
    public void setUp() {
        // a details screen of an earlier test left its processor under the screen's key
        zenralio.shared.activity.base.BaseSubscription old =
                zenralio.shared.activity.base.BaseSubscription.findByKey(app.bridge.SubscriptionManager.tradeDetailsKey);
        // Null when no earlier test opened a details screen.
        if (old != null) {
            old.destroy();
        }
    }

    @After
    public void tearDown() {
        // Logging out stops the next test from finding this session.
        SessionManager.instance().logout();
    }

    @Test
    public void tradesTabShowsTheDaysTradesWithTheirPnlAndFollowsSortFilterAndRange() throws Exception {
        // No legacy-list preference is set here, so the tab shows the enhanced list.
        LoginTestSupport.startServer();
        LiveOrdersTest.login();
        LiveOrdersTest.order("265598@NASDAQ", "B", "7", "MKT", null);
        LiveOrdersTest.order("272093@NASDAQ", "S", "4", "MKT", null);

        OrdersTradesActivity activity = Robolectric.buildActivity(OrdersTradesActivity.class,
                new OrdersTradesIntentBuilder(OrdersTradesPageType.TRADES).toIntent(RuntimeEnvironment.getApplication()))
                .setup().get();
        // At least three items: a date header and the two trades.
        assertTrue(waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.trades_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 3;
        }));
        // find searches nested child fragment managers as well, since the fragment need not be at
        // the top level.
        UnlimitedTradesFragment fragment = find(activity.getSupportFragmentManager().getFragments());
        UnlimitedTradesSubscription subscription = fragment.getOrCreateSubscription();
        RecyclerView list = activity.findViewById(R.id.trades_list);
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.listContainer)).getVisibility());

        // most recent first, under today's header; the sell closes 4 of 20 shares bought at 380.50
        assertEquals(IUnlimitedTradeItem.ItemType.DATE_HEADER, subscription.trades().getValue().get(0).getItemType());
        assertEquals("MSFT", ((TradeRecent) subscription.trades().getValue().get(1)).getSymbol());
        // The sell at 415.1 against a cost of 380.5 for 4 shares gives 34.6 × 4 = 138.4, compared
        // with a tolerance because of double rounding.
        assertEquals((415.1 - 380.5) * 4, subscription.pnl().getValue(), 1e-6);
        assertTrue(((TextView) activity.findViewById(R.id.pnl)).getText().toString().contains("138.4"));
        // The range pill starts on the default seven-day label.
        assertEquals("Last 7 days", ((TextView) activity.findViewById(R.id.date_range_picker_textview)).getText().toString());
        activity.findViewById(R.id.sort_picker_pill).performClick();
        settle();
        // After settle the sheet is committed, so findFragmentByTag finds it; its rows are indexed
        // by SortType ordinal.
        View sortSheet = fragment.getChildFragmentManager().findFragmentByTag(SortSelectBottomSheetDialogFragment.TAG).getView();
        ((android.view.ViewGroup) sortSheet.findViewById(R.id.sort_items_container))
                .getChildAt(SortSelectBottomSheetDialogFragment.SortType.SYMBOL_ASCENDING.ordinal()).performClick();
        settle();
        // Sorting by symbol puts a trade rather than the date header at item 0.
        assertEquals("AAPL", ((TradeRecent) subscription.trades().getValue().get(0)).getSymbol());
        assertTrue(waitFor(() -> {
            settle();
            // A RecyclerView binds view holders only during a layout pass, so each poll measures
            // and lays it out at fixed sizes until row 0 shows AAPL.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            return first != null && first.itemView.findViewById(R.id.trade_symbol) != null
                    && "AAPL".equals(((TextView) first.itemView.findViewById(R.id.trade_symbol)).getText().toString());
        }));

        // a trade opens its details
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The started intent is recorded, not launched, so the details screen is built from it.
        android.content.Intent details = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        zenralio.activity.trades.TradeDetailsActivity screen =
                Robolectric.buildActivity(zenralio.activity.trades.TradeDetailsActivity.class, details).setup().get();
        // This screen shows the symbol with the security type, "AAPL STK", unlike the classic
        // list's bare symbol.
        assertEquals("AAPL STK", ((TextView) screen.findViewById(R.id.trade_details_symbol)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.trade_details_exec_id)).getText().toString().startsWith("E"));
        // the aggregated trade's details come from the server
        assertTrue(waitFor(() -> "192.4".equals(((TextView) screen.findViewById(R.id.trade_details_price)).getText().toString())));
        assertEquals("7", ((TextView) screen.findViewById(R.id.trade_details_quantity)).getText().toString());

        subscription.replaceFilters(Collections.singleton(
                new FilterTradesViewModel.TradeFilter("MSFT", FilterTradesViewModel.TradeFilterType.SYMBOL)), true);
        // A size of 1 means the MSFT trade alone is left, with no date header.
        assertEquals(1, subscription.trades().getValue().size());
        assertEquals(1, (int) subscription.numberOfTrades().getValue());
        // Clearing the filters lets the next step start from all trades again.
        subscription.clearFilters();

        // the filter sheet offers the trades' sides; picking the sell keeps the sell
        activity.findViewById(R.id.filter_pill).performClick();
        settle();
        zenralio.activity.trades.filtertrades.FilterTradesBottomSheetDialogFragment sheet =
                (zenralio.activity.trades.filtertrades.FilterTradesBottomSheetDialogFragment) fragment.getChildFragmentManager()
                        .findFragmentByTag(zenralio.activity.trades.filtertrades.FilterTradesBottomSheetDialogFragment.TAG);
        // The rows of the filter values; the row titled "S" is the sell side, clicked once layout
        // has bound it.
        RecyclerView values = sheet.getView().findViewById(R.id.filters_recyclerview);
        assertTrue(waitFor(() -> {
            settle();
            values.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            values.layout(0, 0, 1000, 5000);
            for (int i = 0; i < values.getChildCount(); i++) {
                View row = values.getChildAt(i);
                if ("S".equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                    row.performClick();
                    return true;
                }
            }
            return false;
        }));
        // Dismissing the sheet and settling leaves the sell as the one trade counted.
        sheet.dismiss();
        settle();
        assertEquals(1, (int) subscription.numberOfTrades().getValue());
        assertEquals("MSFT", ((TradeRecent) subscription.trades().getValue().get(0)).getSymbol());
        subscription.clearFilters();

        // a range of an earlier year holds none of the session's trades
        activity.findViewById(R.id.date_range_picker_pill).performClick();
        settle();
        // The date sheet's root view is itself the RecyclerView of ranges.
        RecyclerView ranges = (RecyclerView) fragment.getChildFragmentManager().findFragmentByTag(DateSelectBottomSheetDialogFragment.TAG).getView();
        int period = DateSelectBottomSheetDialogFragment.PreCreatedDateRange.Period1Start.ordinal();
        // On failure the message gives how many ranges the sheet had.
        assertTrue("ranges: " + ranges.getAdapter().getItemCount(), waitFor(() -> {
            settle();
            ranges.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            ranges.layout(0, 0, 1000, 5000);
            return ranges.findViewHolderForAdapterPosition(period) != null;
        }));
        ranges.findViewHolderForAdapterPosition(DateSelectBottomSheetDialogFragment.PreCreatedDateRange.Period1Start.ordinal()).itemView.performClick();
        // Picking a range sends a new request, so the test waits for it to succeed with no trades.
        assertTrue(waitFor(() -> subscription.requestState().getValue() == UnlimitedTradesSubscription.RequestState.SUCCEEDED
                && subscription.trades().getValue().isEmpty()));
        settle();
        // With no trades, the empty state shows the NO_TRADES text.
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.empty_state)).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NO_TRADES),
                ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());

        // the page menu's tax lots item opens the tax optimizer to pick a contract there
        for (zenralio.shared.activity.configmenu.PageConfigContext item : fragment.configItemsList()) {
            // Menu items are matched by their localized title, and the matching item is run.
            if (RuntimeEnvironment.getApplication().getString(R.string.CHANGE_TAX_LOTS).equals(item.getTitle())) {
                item.run();
            }
        }
        settle();
        android.content.Intent taxLots = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(zenralio.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity.class.getName(),
                taxLots.getComponent().getClassName());
        // The extra asks the tax optimizer to open in single-selection mode.
        assertEquals("SINGLE_SELECTION", taxLots.getStringExtra(zenralio.shared.options.OptionsUtils.ComboWebAppStartupMode.EXTRA));
    }

    /** Runs the main looper with its clock 200 ms on (the list takes new rows after a short delay). */
    private static void settle() {
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Depth-first search giving the first UnlimitedTradesFragment found, or null when there is
     * none.
     */
    private static UnlimitedTradesFragment find(java.util.List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof UnlimitedTradesFragment) {
                return (UnlimitedTradesFragment) f;
            }
            // Looks through each fragment's own children before moving on to the next sibling.
            UnlimitedTradesFragment child = find(f.getChildFragmentManager().getFragments());
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
