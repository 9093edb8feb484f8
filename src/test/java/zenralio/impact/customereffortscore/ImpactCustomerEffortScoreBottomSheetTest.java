/*
 * Shows the customer-effort survey sheet on a themed activity. It checks the title is there and
 * Submit is disabled until a score is picked. Picking the second option and tapping Submit gives
 * score 2, marks the sheet submitted and removes it. The class runs with the plain platform
 * Application, not the manifest's one.
 */
package zenralio.impact.customereffortscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import zenralio.app.R;

/**
 * The customer-effort survey shows its header, takes a score only once one is picked and
 * closes on Submit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImpactCustomerEffortScoreBottomSheetTest {

    @Test
    public void submitTakesThePickedScoreAndCloses() {
        final org.robolectric.android.controller.ActivityController<AppCompatActivity> controller =
                Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so the activity and the sheet inflate their views with
        // AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        final AppCompatActivity activity = controller.setup().get();
        final ImpactCustomerEffortScoreBottomSheet sheet = new ImpactCustomerEffortScoreBottomSheet();
        sheet.show(activity.getSupportFragmentManager(), "ces");
        // Running the pending transactions makes the sheet's dialog exist now; before this,
        // getDialog would return null.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertNotNull(sheet.getDialog().findViewById(R.id.ces_title));
        final Button submit = sheet.getDialog().findViewById(R.id.ces_submit_button);
        assertFalse(submit.isEnabled());

        final RadioGroup scores = sheet.getDialog().findViewById(R.id.ces_score_group);
        // Checks the option at index 1, the second one; the test expects that pick to give score
        // 2.
        scores.check(scores.getChildAt(1).getId());
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Idling the main looper runs the dismissal the click posted, so isAdded is false
        // afterwards.
        ShadowLooper.idleMainLooper();

        assertEquals(2, sheet.score());
        assertTrue(sheet.isSubmitted());
        assertFalse(sheet.isAdded());
    }
}
