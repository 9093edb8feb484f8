/*
 * Builds CashSharesWheelDialog on a bare activity, with a recording CashCallback and a wheel scale
 * passed in the intent under WHEEL_SCALE_KEY. It reads the CashQtyRow content: the cash row is
 * visible, the right button shows the currency and the left, quantity, starts selected. Clicking
 * cash and then quantity must record the two choices in that order and leave quantity selected.
 */
package app.dalvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import zenralio.shared.ui.component.CashQtyRow;
import zenralio.shared.ui.component.PriceScale;

/**
 * The quantity wheel with the quantity/cash choice (no caller in the app): where shares and cash are
 * both offered it shows the choice, and picking cash or quantity tells the order's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CashSharesWheelDialogTest {

    @Test
    public void theQuantityOrCashChoiceTellsTheCallback() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        final List<String> calls = new ArrayList<>();
        // Callback methods map to the buttons: onConfirm is recorded as cash and onCancel as
        // quantity, so the list shows which button fired.
        final CashQtyRow.CashCallback callback = new CashQtyRow.CashCallback() {
            @Override public void onAmountChanged(double cash) { calls.add("amount " + cash); }
            @Override public void onCancel() { calls.add("quantity"); }
            @Override public void onConfirm() { calls.add("cash"); }
        };
        // The wheel's scale reaches the dialog only through this intent extra.
        final Intent data = new Intent().putExtra(DalvaRelDialog.WHEEL_SCALE_KEY, new PriceScale(100.0, 1.0).setPrecision(7));

        // The value listener does nothing, since only the quantity/cash choice is under test; root
        // stands in for both views the dialog takes.
        final CashSharesWheelDialog dialog = new CashSharesWheelDialog(activity, data, (d, value) -> { }, root, root,
                callback, "USD", true, false, true);
        final CashQtyRow row = (CashQtyRow) dialog.getContent();
        assertEquals(View.VISIBLE, row.cashRow.getVisibility());
        final TextView quantity = row.leftButton;
        final TextView cash = row.rightButton;
        assertEquals("USD", cash.getText().toString());
        assertTrue(quantity.isSelected());

        cash.performClick();
        quantity.performClick();
        // Each click records at once, so the order of the list matches the order of the clicks.
        assertEquals(List.of("cash", "quantity"), calls);
        assertTrue(quantity.isSelected());
        assertFalse(cash.isSelected());
    }
}
