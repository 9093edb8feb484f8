/*
 * Checks the manual order-time editor under Robolectric. Each test builds a row of views with the
 * ids the editor looks up and wraps a new or existing order in an OrderEntryMode stub. It then
 * drives the editor through applyAllocation or applyInput and reads back the millisecond value and
 * the date text. The first test also passes getSavedValue to a second editor, so the saved text
 * must bring back the exact same millisecond value.
 */
package app.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account.Account;

import zenralio.app.R;
import zenralio.shared.activity.orders.OrderEntryMode;
import zenralio.shared.activity.orders.OrderTimeOptions;

/**
 * The manual order time field: a new order starts at the current time once the account is known,
 * an existing order's field stays blank, and the saved text brings the same time back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateEditorTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Initialize the shared resource helper with the test application before any activity or
        // view is created.
        app.resources.AndroidResources.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set after setup, so the views that row() creates later use the app theme.
        activity.setTheme(R.style.AppTheme);
    }

    /** One order time row as the screens lay it out: date and time texts and a clear button. */
    private LinearLayout row() {
        LinearLayout row = new LinearLayout(activity);
        LinearLayout picker = new LinearLayout(activity);
        // The date and time texts sit inside a container with the picker id, and the clear button
        // is that container's sibling.
        picker.setId(R.id.LAYOUT_DATE_PICKER);
        TextView date = new TextView(activity);
        date.setId(R.id.ORDER_DATE);
        picker.addView(date);
        TextView time = new TextView(activity);
        time.setId(R.id.order_time);
        picker.addView(time);
        row.addView(picker);
        TextView clear = new TextView(activity);
        clear.setId(R.id.clear_time_button);
        row.addView(clear);
        return row;
    }

    /**
     * Only the new-order flag varies between the tests; manual order time is reported as supported
     * in both.
     */
    private static OrderEntryMode mode(boolean newOrder) {
        return new OrderEntryMode() {
            @Override public boolean isNewOrder() { return newOrder; }
            @Override public boolean isManualOrderTimeSupported() { return true; }
        };
    }

    @Test
    public void newOrderStartsNowAndSavedTextRestoresIt() {
        DateEditor editor = new DateEditor(mode(true), activity, row(), OrderTimeOptions.Type.DEFAULT);
        // Taken before applyAllocation, and the editor's value must lie within 2000 ms of it; for
        // example, before = 1000 with a result of 1500 passes.
        long before = System.currentTimeMillis();
        editor.applyAllocation(new Account("U123"));

        Long millis = editor.getTimeMillisValue();
        assertNotNull(millis);
        assertTrue(Math.abs(millis - before) < 2000);

        // A fresh editor on its own row, so its value can come only from the saved text.
        DateEditor restored = new DateEditor(mode(true), activity, row(), OrderTimeOptions.Type.DEFAULT);
        restored.applyInput(editor.getSavedValue());
        assertEquals(millis, restored.getTimeMillisValue());
    }

    @Test
    public void existingOrderOnDefaultStaysBlank() {
        // An existing order with the DEFAULT type: allocating an account must not fill in a time.
        DateEditor editor = new DateEditor(mode(false), activity, row(), OrderTimeOptions.Type.DEFAULT);
        editor.applyAllocation(new Account("U123"));
        assertNull(editor.getTimeMillisValue());
        // A blank field shows the blank_date string rather than empty text.
        assertEquals(activity.getString(R.string.blank_date), editor.getDateView().getText().toString());
    }
}
