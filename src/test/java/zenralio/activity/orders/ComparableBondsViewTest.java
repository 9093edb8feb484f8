/*
 * Builds ComparableBonds from field maps through the bond helper and feeds them to a
 * ComparableBondsView inflated from the comparable_bonds layout under Robolectric. It then checks
 * the rows the view adds to the holder's row container. The one test makes a chain of updateBonds
 * calls, and their order matters. Each call replaces the rows of the one before it. A tap on the
 * row that is left is checked against the intent it starts. The last two calls show that null data
 * keeps the rows, while an empty list removes them and hides the holder.
 */
package zenralio.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.android.ServiceLocator;
import app.brarovia.FieldTags;
import orders.ComparableBonds;
import zenralio.app.R;

/** The bond ticket's comparable-bonds section: one row per bond, quote side by action, tap opens the bond. */
@RunWith(RobolectricTestRunner.class)
public class ComparableBondsViewTest {

    /**
     * Only the conid, symbol and quote size vary between bonds; the suffix, description, BOND type
     * and price strings are fixed. The title joins symbol and suffix ("T" gives "T 4 1/2 05/30").
     * A null quote size makes the row show no quote for the traded side.
     */
    private static ComparableBonds.ComparableBond bond(int conid, String symbol, String quoteSize) {
        Map<Integer, String> fields = new HashMap<>();
        fields.put(FieldTags.SYMBOL.getId(), symbol);
        fields.put(FieldTags.SYMBOL_SUFFIX.getId(), " 4 1/2 05/30");
        fields.put(FieldTags.DESCRIPTION.getId(), "Treasury note");
        fields.put(FieldTags.SEC_TYPE.getId(), "BOND");
        return new ComparableBonds.ComparableBond(conid, fields, "101.25", "4.10", "50", quoteSize, "101.50", "4.05");
    }

    /**
     * The id must name a TextView inside the row, or the cast fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsBondsWithTheQuoteOfTheTradedSideAndOpensTheTappedBond() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        View holder = LayoutInflater.from(activity).inflate(R.layout.comparable_bonds, null);
        ComparableBondsView view = new ComparableBondsView(activity, holder, R.id.comparable_bonds_holder,
                R.id.comparable_bonds_container, "Comparable bonds", true);
        LinearLayout rows = holder.findViewById(R.id.comparable_bonds_holder);

        // Action 'B' shows the ask side. The second bond has no quote size, so its row reads "No
        // asks" instead of a size and price.
        view.updateBonds(new ComparableBonds(Arrays.asList(bond(11, "T", "10"), bond(12, "US", null))), 'B');
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals(2, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertEquals("T 4 1/2 05/30", text(first, R.id.title));
        assertEquals("Treasury note", text(first, R.id.description));
        assertEquals("Last: 101.25 (4.10) 50", text(first, R.id.last));
        CharSequence ask = ((TextView) first.findViewById(R.id.bid_ask)).getText();
        assertEquals("ASK: 10@101.50 (4.05)", ask.toString());
        // Only the quote after the "ASK: " label is coloured: one span, starting at offset 5, in
        // the view's redColor.
        ForegroundColorSpan[] spans = ((Spanned) ask).getSpans(0, ask.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("ASK: ".length(), ((Spanned) ask).getSpanStart(spans[0]));
        assertEquals(view.redColor, spans[0].getForegroundColor());
        assertEquals("No asks", text(rows.getChildAt(1), R.id.bid_ask));

        // selling shows the bid side
        view.updateBonds(new ComparableBonds(Collections.singletonList(bond(11, "T", "10"))), 'S');
        assertEquals(1, rows.getChildCount());
        assertEquals("BID: 10@101.50 (4.05)", text(rows.getChildAt(0), R.id.bid_ask));

        // The tap starts the activity that ServiceLocator names for contract details, with a
        // parcelable under the zenralio.contractdetails.data key.
        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceLocator.instance().contractDetailsActivity().getName(), opened.getComponent().getClassName());
        assertNotNull(opened.getParcelableExtra("zenralio.contractdetails.data"));

        // no data keeps the rows; an empty list hides the section
        view.updateBonds(null, 'S');
        // Null data leaves the single row from the 'S' update in place.
        assertEquals(1, rows.getChildCount());
        view.updateBonds(new ComparableBonds(Collections.emptyList()), 'S');
        assertEquals(0, rows.getChildCount());
        assertEquals(View.GONE, holder.getVisibility());
    }
}
