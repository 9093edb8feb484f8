/*
 * Exercises RegularTifEntry, the choice of time in force, against three OrderForm entries and a
 * TestHolder whose order, rules and edit flag each test sets directly. The field reads the order
 * type and the new-or-edit state from the holder on each query, so changing the holder changes the
 * field's answers without another call on the field. The tests cover which TIFs may be selected
 * for an order type, the static lookup of a TIF forced by the current rule together with
 * applyForcedTif, the overnight-change callback, and the sort order of the list.
 */
package zenralio.shared.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import control.Record;

import orders.Order;
import orders.OrderForm;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ticket's time-in-force choice: which TIFs suit the order type, the forced TIF of a rule, the order of the list. */
@RunWith(RobolectricTestRunner.class)
public class RegularTifEntryTest {

    /**
     * The list in setUp holds these three in the order the comparator is expected to produce, so
     * the sort test can compare against the same sequence.
     */
    private final OrderForm m_day = new OrderForm("DAY", 0);
    /**
     * The assertions show this entry is selectable for a LIMIT order but not for a MARKET order on
     * a new ticket.
     */
    private final OrderForm m_gtc = new OrderForm("GTC:LMT,STP:", 1);
    private final OrderForm m_overnight = new OrderForm("OVERNIGHT", 2);
    private TestHolder m_holder;
    private RegularTifEntry m_field;
    private ArrayList m_items;
    private TextView m_input;

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        m_input = new TextView(activity);
        m_input.setId(View.generateViewId());
        final OrderEntryActivity screen = new OrderEntryActivity() {
            @Override public Activity getActivity() { return activity; }
            // Lookups search only m_input, the one view the field is given.
            @Override public View findViewById(int id) { return m_input.findViewById(id); }
            @Override public Record getRecordOrSnapshot() { return null; }
            @Override public char side() { return 'B'; }
            @Override public ViewGroup contentView() { return null; }
            @Override public String getSubtitle() { return ""; }
        };
        m_holder = new TestHolder();
        m_items = new ArrayList(Arrays.asList(m_day, m_gtc, m_overnight));
        m_field = new RegularTifEntry(m_holder, screen, m_items, m_input, null);
    }

    @Test
    public void aTifLimitedToOrderTypesSuitsOnlyThoseOnANewOrder() {
        // A MARKET order makes m_gtc unselectable; setValue still stores it, and the problem then
        // appears through isValueInvalid, getErrorMessage and isOrderAllowed.
        m_holder.order = new Order(OrderTypeToken.MARKET);
        assertTrue("a TIF without types suits every order type", m_field.isSelectable(m_day));
        assertFalse(m_field.isSelectable(m_gtc));
        m_field.setValue(m_gtc);
        assertTrue(m_field.isValueInvalid());
        assertNotNull("the ticket tells why", m_field.getErrorMessage());
        assertFalse(m_field.isOrderAllowed());

        // Swapping to a LIMIT order clears the invalid state and the error with no new setValue,
        // because the field rereads the order type from the holder.
        m_holder.order = new Order(OrderTypeToken.LIMIT);
        assertTrue(m_field.isSelectable(m_gtc));
        assertFalse(m_field.isValueInvalid());
        assertNull(m_field.getErrorMessage());

        m_holder.order = new Order(OrderTypeToken.MARKET);
        // editMode makes isNewOrder false and isModifying true, and with that the type filter no
        // longer excludes m_gtc.
        m_holder.editMode = true;
        assertTrue("a placed order keeps its TIF", m_field.isSelectable(m_gtc));
    }

    @Test
    public void aRuleForcesItsTifOnANewMarketOnCloseOrderWithoutCountingAsAnEdit() {
        OrderRulesResponse rules = new OrderRulesResponse();
        // A rule whose forced TIF, as the assertion below shows, is m_gtc.
        rules.setCurrentRule(orders.CostReportInfo.create("rule;A;;GTC", null));
        // The static lookup returns the very list entry (assertSame) only for a new order of
        // FORCED_TIF_TYPE whose rule names a forced TIF; each of the next three calls drops one of
        // those conditions and gets null.
        assertSame(m_gtc, RegularTifEntry.getForceSelectedTif(rules, m_items, true, OrderTypeToken.FORCED_TIF_TYPE));
        assertNull("only for new orders", RegularTifEntry.getForceSelectedTif(rules, m_items, false, OrderTypeToken.FORCED_TIF_TYPE));
        assertNull("only for the forced type", RegularTifEntry.getForceSelectedTif(rules, m_items, true, OrderTypeToken.LIMIT));
        assertNull("no forced TIF in the rule", RegularTifEntry.getForceSelectedTif(new OrderRulesResponse(), m_items, true, OrderTypeToken.FORCED_TIF_TYPE));

        m_holder.rules = rules;
        m_holder.order = new Order(OrderTypeToken.FORCED_TIF_TYPE);
        m_field.setValue(m_day);
        // applyForcedTif reads the rules and order type from the holder and replaces the DAY value
        // with GTC, while wasEdited stays false so the forced choice does not count as a user
        // edit.
        m_field.applyForcedTif();
        assertSame(m_gtc, m_field.getValue());
        assertFalse(m_field.wasEdited());
    }

    @Test
    public void leavingAnOvernightTifGoesToTheTicketAndTheListIsSortedByKey() {
        // Leaving the overnight TIF calls onOvernightTifChanged once, which the holder counts.
        m_field.applyChange(m_overnight, m_day);
        assertEquals(1, m_holder.overnightChanges);
        // With old and new equal nothing is applied, and the change from DAY to GTC involves no
        // overnight TIF, so the counter stays at 1.
        m_field.applyIfChanged(m_day, m_day);
        m_field.applyChange(m_day, m_gtc);
        assertEquals("no overnight TIF involved", 1, m_holder.overnightChanges);

        ArrayList list = new ArrayList(Arrays.asList(m_overnight, m_gtc, m_day));
        // Sorting the reversed list must give DAY, GTC, OVERNIGHT.
        java.util.Collections.sort(list, RegularTifEntry.ORDER_COMPARATOR);
        assertEquals(Arrays.asList(m_day, m_gtc, m_overnight), list);
        // compareTifs orders null before any TIF.
        assertTrue(RegularTifEntry.compareTifs(null, m_day) < 0);
    }

    /** The ticket's data as the TIF field reads it. */
    private static class TestHolder extends OrderEntryDataHolder {
        /**
         * The order the field reads; null is allowed and getOrderType maps it to EMPTY.
         */
        Order order;
        OrderRulesResponse rules;
        boolean editMode;
        /**
         * Counts calls to onOvernightTifChanged so the tests can tell whether a TIF change reached
         * the ticket.
         */
        int overnightChanges;

        @Override public Order getOrder() { return order; }
        /**
         * Without an order the type is OrderTypeToken.EMPTY, not null.
         */
        @Override public OrderTypeToken getOrderType() { return order != null ? order.orderType() : OrderTypeToken.EMPTY; }
        @Override public boolean isNewOrder() { return !editMode; }
        @Override public OrderRulesResponse getOrderRules() { return rules; }
        @Override public OrderRulesResponse orderRulesResponse() { return rules; }
        @Override public void onOvernightTifChanged(boolean overnight, OrderForm oldTif) { overnightChanges++; }
        @Override public account.AllocationMethods allocationMethod() { return null; }
        @Override public boolean isAllocationValid() { return true; }
        @Override public OrderEntryActivity getHost() { return null; }
        @Override public boolean isPriceEditable() { return true; }
        @Override public orders.CostReportInfo getCostReportInfo() { return null; }
        @Override public Mode getMode() { return Mode.BASIC; }
        @Override public Double getMaxLimit() { return null; }
        @Override public void setQuantity(double quantity) { }
        @Override public OrderDataParcelable toParcelable(OrderDataParcelable.ParcelableContext context) { return null; }
        // the rest of the ticket's state, unused by the TIF field
        @Override public boolean isEditable() { return true; } @Override public boolean allowOvernightTradingSwitch() { return false; }
        @Override public account.Account getAccount() { return null; } @Override public boolean isPriceEnabled() { return true; }
        @Override public boolean isQuantityEnabled() { return true; } @Override public app.contracts2.SecurityType getSession() { return null; }
        @Override public Record getRecordOrSnapshot() { return null; } @Override public void setReadOnly(boolean b) { }
        @Override public void setEditorType(zenralio.shared.activity.orders.oe2.Oe2EditorType type) { }
        @Override public boolean isSubmitEnabled() { return true; } @Override public boolean isCloseSide() { return false; }
        @Override public boolean isClosePosition() { return false; } @Override public boolean isOvernight() { return false; }
        @Override public Order getOrderAction() { return order; } @Override public boolean isModifying() { return editMode; }
        @Override public void setOrderMode(boolean naluMode, zenralio.shared.activity.orders.oe2.Oe2EditorType type) { }
        @Override public Double getLimitPrice() { return null; } @Override public boolean isInputValid() { return true; }
        @Override public String orderOrigin() { return ""; } @Override public void resetEditorType(zenralio.shared.activity.orders.oe2.Oe2EditorType me) { }
        @Override public CryptoDisplayRule getCryptoDisplayRule() { return null; } @Override public orders.OrderPreview.OrderDetails getOrderDetails() { return null; }
        @Override public boolean isSending() { return false; } @Override public void setSubmitting(boolean b) { }
        @Override public boolean isAmendable() { return true; } @Override public boolean isRefreshing() { return false; }
        @Override public Record record() { return null; } @Override public void clearInputs() { } @Override public boolean isTradeReady() { return true; }
        /**
         * Stores the applied order, so a later getOrder or getOrderType sees it.
         */
        @Override public void applyOrder(Order o, boolean readOnly) { order = o; }
    }
}
