/*
 * Drives SwitchBackToNewBottomSheetDialogFragment through three cases in one test, all sharing one
 * activity and one PersistentSettings instance: a click on switchToNewButton, a plain dismiss, and
 * a prompt whose last argument returns false. Each case records which callback ran by adding a
 * label to a list. The main looper is idled after show and after each close, so the fragment
 * transactions and callbacks have finished before the asserts run.
 */
package zenralio.shared.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import zenralio.app.R;
import zenralio.shared.persistent.PersistentSettings;

/**
 * The switch-back prompt: "switch to new" turns the setting off and rejects; closing the sheet
 * any other way accepts, and a prompt that should not show accepts without showing.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchBackToNewBottomSheetTest {

    /**
     * The fragment takes Kotlin Function0 callbacks, so this Java lambda appends the label to
     * answers and returns Unit.INSTANCE.
     */
    private static Function0<Unit> answer(List<String> answers, String answer) {
        return () -> {
            answers.add(answer);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void switchingRejectsAndOtherClosesAccept() {
        PersistentSettings settings = PersistentSettings.init(RuntimeEnvironment.getApplication());
        // The setting starts true so the test can see the switch button turn it off; getBoolean
        // later reads it with a default of true, so a key that was removed instead of set to false
        // would also fail the check.
        settings.putBoolean("fkSwitchBackToNew", true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> answers = new ArrayList<>();

        SwitchBackToNewBottomSheetDialogFragment prompt = new SwitchBackToNewBottomSheetDialogFragment(
                activity.getSupportFragmentManager(), "Portfolio", answer(answers, "accepted"), answer(answers, "rejected"), null);
        prompt.show();
        // show() only schedules the fragment transaction; idling the main looper runs it, so
        // requireView() then has a view.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = prompt.requireView().findViewById(R.id.switchBackToNewBottomSheetTitle);
        assertFalse(title.getText().toString().isEmpty());
        prompt.requireView().findViewById(R.id.switchToNewButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The switch button fires only the reject callback; closing the sheet afterwards does not
        // also fire accept.
        assertEquals(List.of("rejected"), answers);
        assertFalse(settings.getBoolean("fkSwitchBackToNew", true));
        // After the button the prompt is no longer in the fragment manager under TAG.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SwitchBackToNewBottomSheetDialogFragment.TAG));

        answers.clear();
        SwitchBackToNewBottomSheetDialogFragment second = new SwitchBackToNewBottomSheetDialogFragment(
                activity.getSupportFragmentManager(), "Portfolio", answer(answers, "accepted"), answer(answers, "rejected"), null);
        second.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the sheet with dismiss instead of the button counts as acceptance.
        second.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("accepted"), answers);

        answers.clear();
        // A last argument that returns false means the prompt never shows: accept runs at once,
        // the reject callback may be null because it is never used, and no fragment is ever added
        // under TAG.
        new SwitchBackToNewBottomSheetDialogFragment(activity.getSupportFragmentManager(), "Portfolio",
                answer(answers, "accepted"), null, () -> false).show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("accepted"), answers);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SwitchBackToNewBottomSheetDialogFragment.TAG));
    }
}
