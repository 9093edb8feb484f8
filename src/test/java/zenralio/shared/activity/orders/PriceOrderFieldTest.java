/*
 * Checks PriceOrderField on a one-row layout built over a Robolectric activity. setUp gives the
 * field an anonymous OrderEntryActivity whose view lookup resolves only that row and its single
 * TextView, so every text the field displays can be read back from m_value. The tests parse typed
 * text before and after price rules are set, step the value by a set size, and check half-up
 * rounding on display. A last test checks that PctChangeOrderParamItem steps by its own increment.
 */
package zenralio.shared.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ids.ViewIds;

import control.AppLocale;
import control.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The ticket's price field: typed text and steps of the set size, shown in the contract's price format. */
@RunWith(RobolectricTestRunner.class)
public class PriceOrderFieldTest {

    private LinearLayout m_row;
    /**
     * The only child of the row and the view the field writes its formatted price into; the
     * assertions read the shown text here.
     */
    private TextView m_value;
    private PriceOrderField m_field;
    private OrderEntryActivity m_screen;

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        m_row = new LinearLayout(activity);
        m_row.setId(ViewIds.price_container);
        m_value = new TextView(activity);
        m_value.setId(ViewIds.price_prompt_active);
        m_row.addView(m_value);
        // The screen answers with fixed values: buy side 'B', no record, an empty subtitle, and
        // the row as content view.
        m_screen = new OrderEntryActivity() {
            @Override public Activity getActivity() { return activity; }
            // Returns the row itself for its own id and otherwise searches inside it, so both the
            // container id and the active-prompt id resolve.
            @Override public View findViewById(int id) { return m_row.getId() == id ? m_row : m_row.findViewById(id); }
            @Override public Record getRecordOrSnapshot() { return null; }
            @Override public char side() { return 'B'; }
            @Override public ViewGroup contentView() { return m_row; }
            @Override public String getSubtitle() { return ""; }
        };
        m_field = new PriceOrderField(m_screen, null, null);
    }

    @Test
    public void typedPriceIsReadWithTheContractsRulesAndBadTextIsNoPrice() {
        // Before any price rules are set, empty text parses to null while unparseable text parses
        // to Double.MAX_VALUE, which isValidValue then rejects.
        assertNull(m_field.parseValue(""));
        assertEquals(Double.MAX_VALUE, m_field.parseValue("abc"), 0);
        assertFalse("unparseable text is not a price", m_field.isValidValue(m_field.parseValue("abc")));

        // Under these rules prices display with two decimals, as the 12.5 shown as 12.50 below
        // confirms; unparseable text now parses to 0.0 instead of Double.MAX_VALUE.
        m_field.setPriceRules(new AppLocale(2, null));
        assertEquals(12.5, m_field.parseValue(" 12.5 "), 1e-9);
        assertEquals("no price under the rules reads as 0", 0.0, m_field.parseValue("abc"), 0);
        m_field.setFromText("12.5");
        assertEquals("12.50", m_value.getText().toString());
        assertTrue(m_field.isValidValue(m_field.getValue()));
    }

    @Test
    public void stepsMoveByTheSetStepInTheContractsPriceFormat() {
        m_field.setPriceRules(new AppLocale(2, null));
        m_field.setStep(0.05);
        // From 10, two up-steps of 0.05 give 10.10 and one down-step gives 10.05; the 1e-9
        // tolerance absorbs the floating error of repeated addition.
        m_field.setFromText("10");
        m_field.applyStep(true);
        m_field.applyStep(true);
        assertEquals(10.10, (Double) m_field.getValue(), 1e-9);
        assertEquals("10.10", m_value.getText().toString());
        m_field.applyStep(false);
        assertEquals("10.05", m_value.getText().toString());
    }

    @Test
    public void aPriceWithMoreDecimalsThanTheRulesIsShownRoundedHalfUp() {
        m_field.setPriceRules(new AppLocale(2, null));
        // The third decimal 5 carries the second decimal up, so 1.005 displays as 1.01 under the
        // two-decimal rules.
        m_field.setFromText("1.005");
        assertEquals("1.01", m_value.getText().toString());
    }

    @Test
    public void aRulesFieldStepsByTheRulesIncrementNotByItsValue() {
        // No setStep call is made on this item, so the step of 1 from 12 to 13 comes from the item
        // itself and not from its current value.
        PctChangeOrderParamItem pct = new PctChangeOrderParamItem(m_screen, null, null);
        pct.setValue(12.0);
        pct.applyStep(true);
        assertEquals("one increment of 1 up from 12", 13.0, pct.getValue(), 1e-9);
    }
}
