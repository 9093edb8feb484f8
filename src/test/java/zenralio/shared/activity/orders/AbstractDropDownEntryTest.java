/*
 * Robolectric tests of AbstractDropDownEntry used as the ticket's decision-maker field. setUp
 * clears the shared DecisionMakerHolder and builds a bare activity with a FrameLayout row holding
 * the decision maker label. It also builds a stub OrderEntryActivity whose view lookups go to that
 * row. The first test feeds order previews and checks the chosen value, the label's enabled state,
 * parsing and selectability. The second builds the list adapter and checks a plain row, the
 * special row's text and that tapping it calls the owner's callback once.
 */
package zenralio.shared.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import control.Record;

import messages.AnnotationResult;

import orders.DecisionMakerHolder;
import orders.OrderPreview;
import orders.OrderTypeCatalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ids.ViewIds;

/**
 * The ticket's decision-maker choice: an order's own decision maker, else the one the trading settings reported;
 * no decision maker to choose disables it; the list's special row hands the tap to its owner.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractDropDownEntryTest {

    private Activity m_activity;
    private AbstractDropDownEntry m_field;
    private TextView m_value;

    @Before
    public void setUp() {
        // DecisionMakerHolder.INSTANCE is process-wide, so it is cleared here and in tearDown;
        // otherwise a name left by another test would enable the field.
        DecisionMakerHolder.INSTANCE.update(null);
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout row = new FrameLayout(m_activity);
        m_value = new TextView(m_activity);
        m_value.setId(ViewIds.decision_maker_label);
        row.addView(m_value);
        // The stub sends findViewById to the row, so the field finds m_value by
        // ViewIds.decision_maker_label. It reports a buy side and no record.
        final OrderEntryActivity screen = new OrderEntryActivity() {
            @Override public Activity getActivity() { return m_activity; }
            @Override public View findViewById(int id) { return row.findViewById(id); }
            @Override public Record getRecordOrSnapshot() { return null; }
            @Override public char side() { return 'B'; }
            @Override public ViewGroup contentView() { return row; }
            @Override public String getSubtitle() { return ""; }
        };
        // The empty body gives an instance with no overrides, so the base class behaviour is what
        // gets tested.
        m_field = new AbstractDropDownEntry(screen, row, null) { };
    }

    @After
    public void tearDown() {
        DecisionMakerHolder.INSTANCE.update(null);
    }

    @Test
    public void theOrdersDecisionMakerElseTheReportedOneIsTaken() {
        // With no holder name and no value in the preview, the value stays null and updateState
        // disables the label.
        m_field.onValueSet(preview(null));
        assertEquals("nothing to choose leaves the field empty", null, m_field.getValue());
        m_field.updateState();
        assertFalse(m_value.isEnabled());

        // Once the holder has a name, the label is enabled and a preview without its own value
        // takes that name.
        DecisionMakerHolder.INSTANCE.update("J. Smith");
        m_field.updateState();
        assertTrue(m_value.isEnabled());
        m_field.onValueSet(preview(null));
        assertEquals("J. Smith", m_field.getDisplayText(m_field.getValue()));
        // A preview that carries a decision maker overrides the holder's name.
        m_field.onValueSet(preview("A. Jones"));
        assertEquals("A. Jones", m_field.getDisplayText(m_field.getValue()));
        // Typed text never selects an entry, even when it equals the current name; it parses to
        // NO_ITEM, which is also not selectable.
        assertSame("typed text names no decision maker", OrderTypeCatalog.NO_ITEM, m_field.parseInputValue("J. Smith"));
        assertFalse(m_field.isItemSelectable(OrderTypeCatalog.NO_ITEM));
        assertTrue(m_field.isItemSelectable(OrderTypeCatalog.CATALOG.getDefaultItem()));
    }

    @Test
    public void theDecisionMakerRowShowsItsTextAndTellsTheOwner() {
        // A one-element array lets the lambda count taps.
        final int[] taps = {0};
        DropDownOwner.ItemAdapterBase adapter = m_field.createAdapter(m_activity,
            new ArrayList<Object>(Arrays.asList(new OrderTypeCatalog.CatalogItem("JS", "J. Smith"), DropDownRowType.DECISION_MAKER)),
            () -> taps[0]++);
        FrameLayout parent = new FrameLayout(m_activity);
        // Row 0 is a plain catalog item whose view is a TextView showing the item's display text,
        // "J. Smith".
        assertEquals("J. Smith", ((TextView) adapter.getView(0, null, parent)).getText().toString());
        // Row 1, the DECISION_MAKER row type, is looked up through its row_text child; clicking
        // that child must run the owner callback exactly once.
        TextView special = adapter.getView(1, null, parent).findViewById(ViewIds.row_text);
        assertEquals(DropDownRowType.DECISION_MAKER.displayString(), special.getText().toString());
        special.performClick();
        assertEquals(1, taps[0]);
    }

    private static OrderPreview preview(String decisionMaker) {
        AnnotationResult fields = new AnnotationResult();
        // A null name leaves key 6498 absent instead of storing null. A name put under 6498 is
        // what the field reads as the order's decision maker, as the "A. Jones" case shows.
        if (decisionMaker != null) {
            fields.put(6498, decisionMaker);
        }
        return new OrderPreview(fields);
    }
}
