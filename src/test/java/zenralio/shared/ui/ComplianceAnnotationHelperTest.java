/*
 * Checks how ComplianceAnnotationHelper.bindAnnotationClicks wires a row and its icon to a
 * compliance note that ComplianceAnnotationInfo.from parses from one message field. setUp creates
 * a StandInOrders instance and a real FragmentActivity, and registers that activity as
 * BaseActivity's current one through a static field. tearDown stops the StandInOrders instance and
 * empties that field. Each test binds a note and then checks three things: whether the row is
 * enabled, whether the icon is visible, and whether a fragment tagged SHEET appears after a click.
 */
package zenralio.shared.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import account.ComplianceAnnotationInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;

import orders.StandInOrders;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.login.LoginTestSupport;

/**
 * The compliance note of a ticket row (funds on hold): its icon shows the note's status, and a tap opens the note as the
 * server words it in a sheet; a note without status leaves the row untappable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ComplianceAnnotationHelperTest {
    /**
     * sheet() finds the opened note under this fragment tag, so both tests depend on the sheet
     * being added under exactly this name.
     */
    private static final String SHEET = "ComplianceAnnotationBottomSheetDialogFragment";
    private StandInOrders standIn;
    private FragmentActivity activity;
    private LinearLayout row;
    private ImageView icon;

    @Before
    public void setUp() throws Exception {
        // ServiceLocator is process-wide, so services are installed only when none exist yet and
        // earlier tests' services are left in place.
        if (!app.android.ServiceLocator.hasServices()) {
            app.android.ServiceLocator.setServices(new app.bridge.PlatformBridge());
        }
        standIn = new StandInOrders();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The sheet uses Material views, which need a MaterialComponents theme on the activity
        // that hosts them.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light);
        // BaseActivity keeps the current activity in the static s_current weak reference, so code
        // that reads it gets this activity; tearDown puts an empty reference back so later tests
        // never see this one.
        ReflectionHelpers.setStaticField(BaseActivity.class, "s_current", new WeakReference<android.app.Activity>(activity));
        // The icon sits inside the row, as in a ticket row, so the row and the icon are bound
        // together.
        row = new LinearLayout(activity);
        icon = new ImageView(activity);
        row.addView(icon);
    }

    @After
    public void tearDown() {
        standIn.stop();
        ReflectionHelpers.setStaticField(BaseActivity.class, "s_current", new WeakReference<android.app.Activity>(null));
    }

    @Test
    public void aTappedNoteOpensItsTextFromTheServer() throws Exception {
        ComplianceAnnotationHelper.bindAnnotationClicks(ComplianceAnnotationInfo.from(info("FOH-1;2")), row, icon, "OrderEntry", "Funds on hold");
        assertTrue(row.isEnabled());
        assertEquals(View.VISIBLE, icon.getVisibility());

        row.performClick();
        // The sheet is added through a fragment transaction and its text may arrive later, so poll
        // until the fragment exists and has created its view before reading its children.
        assertTrue("the sheet opens", LoginTestSupport.waitFor(() -> sheet() != null && sheet().getView() != null));
        LinearLayout content = (LinearLayout) sheet().getView();
        // Child 0 holds the title given to bindAnnotationClicks; child 1 holds the note's body
        // text.
        assertEquals("Funds on hold", ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(((TextView) content.getChildAt(1)).getText().toString().startsWith("Part of the cash"));
    }

    @Test
    public void aNoteWithoutStatusOrUnknownToTheServerOpensNothing() throws Exception {
        // A status of 0 after the semicolon disables the row and hides the icon entirely (GONE); a
        // null info disables the row in the same way.
        ComplianceAnnotationHelper.bindAnnotationClicks(ComplianceAnnotationInfo.from(info("FOH-1;0")), row, icon, "OrderEntry", "Funds on hold");
        assertFalse(row.isEnabled());
        assertEquals(View.GONE, icon.getVisibility());
        ComplianceAnnotationHelper.bindAnnotationClicks(null, row, icon, "OrderEntry", "Funds on hold");
        assertFalse(row.isEnabled());

        // A note with a nonzero status shows its icon even when its id is one the server does not
        // know; the click below must still open nothing.
        ComplianceAnnotationHelper.bindAnnotationClicks(ComplianceAnnotationInfo.from(info("NO-SUCH;1")), row, icon, "OrderEntry", "x");
        assertEquals(View.VISIBLE, icon.getVisibility());
        row.performClick();
        // When nothing opens there is no event to wait for, so the main looper is run 50 times
        // with 10 ms pauses, about half a second, to let any late reply arrive before checking
        // that the sheet is absent.
        for (int i = 0; i < 50; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNull("no note, no sheet", sheet());
    }

    /**
     * Builds a message of type "M" that holds only the compliance field, which is the input
     * ComplianceAnnotationInfo.from reads.
     */
    private static messages.MessageType info(String compliance) {
        messages.MessageType m = new messages.MessageType("M");
        m.put(app.brarovia.FieldTags.COMPLIANCE_INFO, compliance);
        return m;
    }

    /**
     * Returns null before the sheet has been added and after it has been removed.
     */
    private Fragment sheet() {
        return activity.getSupportFragmentManager().findFragmentByTag(SHEET);
    }
}
