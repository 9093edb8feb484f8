/*
 * Tests the quantity row of the impact ticket with an OrderEditorState proxy. Its sending, pending
 * and submitting answers all read one AtomicBoolean, and its setSubmitting writes it. After each
 * change the test calls onStateChanged by hand and checks the mode icon's visibility. The icon is
 * gone by default and visible in cash quantity mode. It goes again once a label tap has set the
 * flag, and stays gone for a read-only row. The flag starts false in each test.
 */
package app.order.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.orders.editor.OrderEditorState;
import orderentry.QuantityEditor;
import zenralio.app.R;
import zenralio.shared.activity.orders.EntryEditorBuilder;

/**
 * The impact ticket's quantity row: the quantity/amount toggle shows only for an editable row in
 * cash quantity mode with no submit pending; a tap on the label flips the state's flag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QtyModeEditorTest {
    private Activity activity;
    /**
     * One flag behind the proxy's sending, pending and submitting answers; setSubmitting writes
     * it, so a label tap shows up here.
     */
    private final AtomicBoolean sending = new AtomicBoolean();

    @Before
    public void setUp() {
        app.resources.AndroidResources.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        sending.set(false);
    }

    private OrderEditorState state() {
        return (OrderEditorState) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {OrderEditorState.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isSending":
                            return sending.get();
                        case "setSubmitting":
                            // Stores the passed value, unboxed from args[0].
                            sending.set((Boolean) args[0]);
                            return null;
                        case "isPending":
                        case "isSubmitting":
                            return sending.get();
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    @Test
    public void toggleShowsForSwitchableEditableRowAndTapFlipsTheFlag() {
        View screen = activity.getLayoutInflater().inflate(R.layout.impact_order_entry, (ViewGroup) null);
        // The builder points the editor at the quantity views of the inflated layout by id; the
        // mode icon and the label are found in that same layout.
        QuantityEditor quantity = new QuantityEditor(state(), new EntryEditorBuilder()
                .container(screen.findViewById(R.id.LinearLayoutQTYHolder)).activity(activity)
                .editor(R.id.QtyEditor).valueText(R.id.TextViewQTYValue).plusButton(R.id.QtyPlus).minusButton(R.id.QtyMinus));
        assertTrue(quantity.getEditor() instanceof QtyModeEditor);
        View icon = screen.findViewById(R.id.qty_mode_change_icon);
        View label = screen.findViewById(R.id.qtyLabelHolder);

        // Without cash quantity mode the icon stays gone.
        quantity.onStateChanged();
        assertEquals(View.GONE, icon.getVisibility());

        quantity.setCashQuantityMode(true);
        quantity.onStateChanged();
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The tap is expected to reach setSubmitting(true), which the proxy writes into the flag.
        label.performClick();
        assertTrue(sending.get());
        // with the flag set (a submit pending) the toggle goes away and the label takes no taps
        quantity.onStateChanged();
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(false, label.isClickable());

        // Clearing the flag first means the icon can only be gone here because the row is
        // read-only.
        sending.set(false);
        quantity.setReadOnly(true);
        quantity.onStateChanged();
        assertEquals(View.GONE, icon.getVisibility());
    }
}
