/*
 * Checks how the ticket's attach button and its attach switch row work together. Both controls are
 * built on real views and share one callback that logs, in `told`, which control reported and with
 * what flag. The anonymous AttachOrderControl answers extractStatus and isDetachable from the
 * `previewStatus` and `detachable` fields, so a test sets those before calling bindData.
 */
package zenralio.shared.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import orders.AttachOrderDisplayStatus.Status;
import orders.OrderPreview;

/** The ticket's attach-order pair: the "attach" button and the switch row with its details panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttachOrderControlTest {
    /**
     * Each callback appends "base " or "attach " plus the flag, so toString shows the order of
     * calls, e.g. "[base true, attach true]".
     */
    private final List<String> told = new ArrayList<>();
    /**
     * An anonymous AttachSource with no overrides; a test hides it to check that the attach
     * controls hide with it.
     */
    private final AttachSource source = new AttachSource() { };
    private Button button;
    private LinearLayout row;
    private SwitchCompat attachSwitch;
    private View details;
    private SimpleAttachOrderControl base;
    private AttachOrderControl attach;
    /**
     * Whatever a test stores here is the status bindData sees: a status name such as
     * "ATTACHED_ORDER", or a string that is not one.
     */
    private Object previewStatus;
    /**
     * Decides whether an unusable bound status keeps the control's current status or resets it.
     */
    private boolean detachable;

    @Before
    public void setUp() {
        // The views are built on the app theme; appcompat widgets such as SwitchCompat read their
        // attributes from it.
        ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), zenralio.app.R.style.AppTheme);
        button = new Button(ctx);
        row = new LinearLayout(ctx);
        attachSwitch = new SwitchCompat(ctx);
        // AttachOrderControl gets the row and this id, not the switch itself, so the id must be
        // set before the control is built.
        attachSwitch.setId(View.generateViewId());
        row.addView(attachSwitch);
        details = new View(ctx);
        // The lambda reads the `base` field when it is called, not when it is created, so it sees
        // the control assigned on the next line. Any sender other than base is logged as "attach".
        ClickIgnoreWhilePendingListener.Callback callback = (control, attached) ->
                told.add((control == base ? "base " : "attach ") + attached);
        base = new SimpleAttachOrderControl(button, null, callback, source) { };
        // attach is given base, and later assertions show base's state driving it: the details
        // panel shows only once base is attached and refresh has run.
        attach = new AttachOrderControl(row, attachSwitch.getId(), details, base, null, callback, source) {
            @Override public Object extractStatus(OrderPreview forPreview) { return previewStatus; }
            @Override public boolean isDetachable() { return detachable; }
        };
    }

    @Test
    public void userAttachesAnOrderThenTheTicketLosesIt() {
        assertEquals(Status.HIDDEN_CONTROLS, attach.getStatus().getStatus());
        button.performClick();
        assertTrue(base.isAttached());
        assertEquals(View.GONE, button.getVisibility());
        // The details panel shows only after refresh, not on the button click alone.
        attach.refresh();
        assertEquals(View.VISIBLE, details.getVisibility());

        // The click on the row checks the switch; both controls then report through the shared
        // callback, base first.
        row.performClick();
        assertTrue(attach.isAttached());
        assertEquals(Status.ATTACHED_ORDER, attach.getStatus().getStatus());
        assertEquals("[base true, attach true]", told.toString());

        // focus: the attached order is dropped (the controls are hidden again),
        // the button is no longer attached
        attach.onFocusChanged(true);
        base.onFocusChanged(true);
        assertEquals(Status.HIDDEN_CONTROLS, attach.getStatus().getStatus());
        assertFalse(attachSwitch.isChecked());
        assertFalse(base.isAttached());

        // the attach controls go with the field they hang on
        source.setVisible(false);
        base.setAttached(true);
        attach.refresh();
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void statusComesFromTheBoundOrder() {
        // A usable bound status checks the switch and also attaches base; formatValue turns the
        // value back into the status name.
        previewStatus = "ATTACHED_ORDER";
        attach.bindData(null);
        assertTrue(attachSwitch.isChecked());
        assertTrue(base.isAttached());
        assertEquals("ATTACHED_ORDER", attach.formatValue(attach.getValue()));

        // no usable status: a detachable control keeps its own, any other resets (the switch goes off)
        previewStatus = "garbage";
        detachable = true;
        // The unusable string is ignored here because the control is detachable, so the status
        // from the previous bind stays.
        attach.bindData(null);
        assertEquals(Status.ATTACHED_ORDER, attach.getStatus().getStatus());
        detachable = false;
        attach.bindData(null);
        assertEquals(Status.HIDDEN_CONTROLS, attach.getStatus().getStatus());
        assertFalse(attachSwitch.isChecked());
    }
}
