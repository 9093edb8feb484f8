/*
 * Robolectric test that builds a predefined quotes fragment from a bundle of two contracts,
 * attaches it to a host activity, and reads its list through QuotesFragmentTest.texts. It then
 * calls the fragment's list click directly and checks that the registered listener receives the
 * record of the tapped row.
 */
package zenralio.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import control.Record;
import zenralio.app.R;
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment;

/**
 * A predefined list (search results, top lists) shows the contracts it was given as rows; with a
 * listener set, a tap on a row hands the row's record to the listener instead of opening details.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotesPredefinedFragmentTest {

    @Test
    public void showsTheGivenContractsAndHandsATappedRowToItsListener() {
        final Bundle args = new Bundle();
        // The contracts are passed as parcelables under this key, in the order the rows should
        // show them.
        args.putParcelableArray("zenralio.quotes.contracts", new Parcelable[] {
                new ContractSelectedParcelable(new ContractDetailsBuilder(new ConidEx("265598@NASDAQ"), "AAPL", "STK", "APPLE INC")),
                new ContractSelectedParcelable(new ContractDetailsBuilder(new ConidEx("272093@NASDAQ"), "MSFT", "STK", "MICROSOFT CORP"))});
        args.putString("zenralio.layout_id", "RECENT_CONTRACTS");
        args.putBoolean("zenralio.quotes.KEEP_ACTIVITY", true);
        final QuotesPredefinedFragment fragment = new QuotesPredefinedFragment();
        fragment.setArguments(args);
        final List<Record> selected = new ArrayList<>();
        // Only onQuoteSelected records anything. The other callbacks are left empty because this
        // test does not use them.
        fragment.setOnImpactQuotesPredefinedFragmentListener(new ImpactQuotesPredefinedFragment.PredefinedFragmentListener() {
            @Override public void onQuoteSelected(Record record) { selected.add(record); }
            @Override public void onAllQuotesInvalidated() { }
            @Override public void loadMore(String industryCode, ImpactQuotesPredefinedFragment.LoadMoreListener listener) { }
        });
        final FragmentActivity activity = Robolectric.buildActivity(zenralio.activity.base.PageHostActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView() is not null when it is read
        // below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        final ViewGroup list = fragment.getView().findViewById(R.id.quotes_list);
        final String rows = QuotesFragmentTest.texts(list, new StringBuilder()).toString();
        // The texts must start with AAPL, which shows the rows keep the order they were given in.
        assertTrue(rows, rows.startsWith("AAPL|") && rows.contains("MSFT|"));

        // what the list's row tap (OneWayScrollPaceableRecyclerView.setOnRowClickListener) calls
        fragment.onListItemClick(0, ((androidx.recyclerview.widget.RecyclerView) list).getAdapter());
        assertEquals(1, selected.size());
        // The record's conid and exchange must equal those given in the bundle, which proves the
        // right row was handed over.
        assertEquals("265598@NASDAQ", selected.get(0).getConidExch());
    }
}
