/*
 * Tests ImpactOrderTypeInput against an OrderEditorState made with a dynamic proxy, whose answers
 * for modifying, amendable, order details and side are fixed per test. The rules offer MKT, LMT,
 * STP, STP LMT and MOC. A new order still gets only Market, Limit and Stop, and a working stop
 * order only Limit and Stop. Text becomes a type by key or display name, and unknown text gives
 * the empty order. reconcileHolder keeps an out-of-range type only for a working order.
 */
package app.order.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.orders.editor.OrderEditorState;
import orders.Order;
import orders.OrderPreview;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;
import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.OrderParamValueHolder;

/** The order type row offers market/limit/stop for a new order, and only the type or its alias for a working one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImpactOrderTypeInputTest {
    /**
     * The row's text field, kept so tests can read what applyValue showed.
     */
    private EditText edit;

    private ImpactOrderTypeInput input(boolean modifying, Order working) {
        // Order details exist only when a working order is given; null stands for a new order.
        OrderPreview.OrderDetails details = working != null ? new OrderPreview.OrderDetails(working, null) : null;
        OrderEditorState state = (OrderEditorState) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {OrderEditorState.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isModifying":
                        case "isAmendable":
                            return modifying;
                        case "getOrderDetails":
                            return details;
                        case "side":
                            return 'B';
                        default:
                            // Every other method answers false if it returns boolean, and null
                            // otherwise.
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        edit = new EditText(RuntimeEnvironment.getApplication());
        row.addView(edit);
        // The row wraps the layout and its edit text, so an applied value is written into edit.
        ImpactOrderTypeInput input = new ImpactOrderTypeInput(state, new EditorRow(row, edit));
        OrderRulesResponse rules = OrderRulesResponse.createDefault();
        // Five order types come from the rules; the entries checked below show which of them the
        // input keeps.
        rules.orderTypes = "MKT;LMT;STP;STP LMT;MOC";
        input.setRulesResponse(rules);
        return input;
    }

    /**
     * Maps each entry holder to its order type's display name, keeping entry order.
     */
    private static List<String> names(List entries) {
        List<String> names = new ArrayList<>();
        for (Object e : entries) {
            names.add(((Order) ((OrderParamValueHolder) e).getValue()).getType().getDisplayName());
        }
        return names;
    }

    @Test
    public void newOrderChoosesAmongMarketLimitStop() {
        ImpactOrderTypeInput input = input(false, null);
        assertEquals(List.of("Market", "Limit", "Stop"), names(input.getEntries()));
        // a type is found by key or by name; anything else is the empty type
        assertEquals(OrderTypeToken.LIMIT, ((Order) input.valueFromString("LMT").getValue()).getType());
        assertEquals(OrderTypeToken.STOP, ((Order) input.valueFromString("Stop").getValue()).getType());
        assertTrue(Order.isEmpty((Order) input.valueFromString("Bogus").getValue()));

        // Applying Stop shows its display name and counts as valid.
        input.applyValue(new OrderParamValueHolder(new Order(OrderTypeToken.STOP)));
        assertEquals("Stop", edit.getText().toString());
        assertTrue(input.isValid(input.getCurrentValue()));
        // a type outside the choices falls back to the empty type and shows nothing
        input.applyValue(new OrderParamValueHolder(new Order(OrderTypeToken.MARKET_ON_CLOSE)));
        // MARKET_ON_CLOSE is in the rules but not among the choices, so the field blanks and the
        // current value is invalid.
        assertEquals("", edit.getText().toString());
        assertFalse(input.isValid(input.getCurrentValue()));
    }

    @Test
    public void workingStopMayOnlyBecomeLimit() {
        // Modifying and amendable are true, and the details hold a working stop.
        ImpactOrderTypeInput input = input(true, new Order(OrderTypeToken.STOP));
        assertEquals(List.of("Limit", "Stop"), names(input.getEntries()));
        // a working order keeps a type out of range instead of blanking it; a new one does not
        OrderParamValueHolder market = new OrderParamValueHolder(new Order(OrderTypeToken.MARKET));
        // With the flag true the very same holder object comes back; with false it is replaced by
        // one holding the empty order.
        assertSame(market, ImpactOrderTypeInput.reconcileHolder(market, input.getEntries(), true));
        assertTrue(Order.isEmpty((Order) ImpactOrderTypeInput.reconcileHolder(market, input.getEntries(), false).getValue()));
        assertEquals(OrderTypeToken.LIMIT, ((Order) input.valueFromString("Limit").getValue()).getType());
    }
}
