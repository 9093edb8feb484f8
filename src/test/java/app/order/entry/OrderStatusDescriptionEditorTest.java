/*
 * Checks that the status section of the impact order entry layout gets an
 * OrderStatusDescriptionEditor whose info icon starts ImpactOrderStatusDescriptionActivity. The
 * started intent is then built into that activity. Its status list must hold eight rows, with the
 * filled status text at index 2. The editor state is a proxy answering false for boolean methods
 * and null otherwise, so no order data shapes the section.
 */
package app.order.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.orders.editor.OrderEditorState;
import orderentry.OrderStatusDetailsSection;
import zenralio.app.R;
import zenralio.impact.orders.orderstatus.ImpactOrderStatusDescriptionActivity;
import zenralio.shared.activity.orders.EntryEditorBuilder;

/** The info icon of the impact ticket's status row opens the screen that explains the order statuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderStatusDescriptionEditorTest {
    /**
     * A plain activity with the app theme; it inflates the layout and is the one that starts the
     * explanation screen.
     */
    private Activity activity;

    @Before
    public void setUp() {
        app.resources.AndroidResources.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the layout is inflated later in the test.
        activity.setTheme(R.style.AppTheme);
    }

    @Test
    public void infoIconOpensTheStatusExplanations() {
        // Inflated without a parent so that every view of the entry screen can be found by id.
        View screen = activity.getLayoutInflater().inflate(R.layout.impact_order_entry, (ViewGroup) null);
        OrderEditorState state = (OrderEditorState) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {OrderEditorState.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        // The section is built on the status holder container of the inflated layout, and the info
        // icon is in that same layout.
        OrderStatusDetailsSection section = new OrderStatusDetailsSection(state, new EntryEditorBuilder()
                .container(screen.findViewById(R.id.order_status_details_holder)).activity(activity));
        assertTrue(section.getEditor() instanceof OrderStatusDescriptionEditor);

        screen.findViewById(R.id.order_status_info_icon).performClick();
        // Robolectric records the started intent on the activity shadow instead of launching it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImpactOrderStatusDescriptionActivity.class.getName(), started.getComponent().getClassName());

        Activity explanations = Robolectric.buildActivity(ImpactOrderStatusDescriptionActivity.class, started).setup().get();
        LinearLayout list = explanations.findViewById(R.id.order_status_list);
        // Eight status rows, with the filled status at index 2.
        assertEquals(8, list.getChildCount());
        assertEquals(activity.getString(R.string.order_status_filled), ((TextView) list.getChildAt(2)).getText().toString());
    }
}
