package app.order.entry;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.orders.editor.OrderEditorState;
import control.PriceValue;
import orders.OrderPreview;
import orders.OrderRulesResponse;
import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.OrderParamValueHolder;

/** The ticket's price rows step by one increment of the price rules, on the rules' grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumericEntryEditorTest {
    private final OrderRulesResponse rules = OrderRulesResponse.createDefault(); // two decimals
    private OrderEditorState state;

    @Before
    public void setUp() {
        app.resources.AndroidResources.initialize(RuntimeEnvironment.getApplication());
        // no quote behind the ticket: the reference price is 0
        state = (OrderEditorState) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {OrderEditorState.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType() == char.class ? 'B' : null);
    }

    private static OrderParamValueHolder price(double p) {
        return new OrderParamValueHolder(new PriceValue(p));
    }

    private double step(OrderParamValueHolder from, boolean up) {
        return NumericEntryEditor.createDisplayHolder(from, state, rules, up).getPrice();
    }

    @Test
    public void stepsOnTheRulesGrid() {
        assertEquals(10.01, step(price(10.0), true), 1e-9);
        assertEquals(9.99, step(price(10.0), false), 1e-9);
        // off the grid: down lands on the grid price below, up goes one increment beyond it
        assertEquals(10.0, step(price(10.004), false), 1e-9);
        assertEquals(10.01, step(price(10.004), true), 1e-9);
        // empty or unset: from 0 (the reference price), never below 0
        assertEquals(0.01, step(null, true), 1e-9);
        assertEquals(0.0, step(null, false), 1e-9);
        assertEquals(0.01, step(price(Double.MAX_VALUE), true), 1e-9);
        // the shown value falls back to the reference price for an empty price
        assertEquals(0.0, NumericEntryEditor.calcDisplayValue(price(0.0), null, 'B', rules), 1e-9);
        assertEquals(12.5, NumericEntryEditor.calcDisplayValue(price(12.5), null, 'B', rules), 1e-9);
    }

    @Test
    public void incrementShowsTheSteppedPriceInTheRow() {
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        row.addView(edit);
        NumericEntryEditor editor = new NumericEntryEditor(state, new EditorRow(row, edit)) {
            @Override public boolean supportsNegative() { return false; }
            @Override public boolean hasDecimals() { return true; }
            @Override public void applyOrder(OrderPreview preview) { }
        };
        editor.setRulesResponse(rules);
        editor.applyValue(price(2.5));
        editor.applyIncrement(true);
        editor.applyIncrement(true);
        assertEquals(2.52, ((PriceValue) ((OrderParamValueHolder) editor.getCurrentValue()).getValue()).getPrice(), 1e-9);
        assertEquals("2.52", edit.getText().toString());
    }
}
