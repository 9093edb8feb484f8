/*
 * The first test builds a BaseActionDialog on a plain activity with two options whose callback
 * appends the pressed text to a list, shows it and clicks "No", found by its text in the window's
 * view tree. The second test works on static state for dialog id 201: it marks the id suppressed
 * through ClipboardUtil, reads it back through DialogFlags, registers a required prompt in
 * PromptCatalog and clears the flag at the end.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A prompt dialog passes the pressed option to its callback and closes; suppressed dialog ids and
 * required prompts are remembered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PromptDialogTest {

    @Test
    public void pressedOptionReachesCallbackAndClosesDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        BaseActionDialog dialog = new BaseActionDialog(activity, 13, "p1", false, false, 0, null, true);
        dialog.setupButtons(Arrays.asList("Yes", "No"), null, null, answers::add);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.hasCopyOption());
        assertEquals("p1", dialog.messageKey());

        Button no = findButton(dialog, "No");
        no.performClick();
        // Runs the click handling and dismissal posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("No"), answers);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void suppressedIdsAndRequiredPromptsAreRemembered() {
        assertFalse(ClipboardUtil.isSuppressed(201));
        ClipboardUtil.setSuppressed(201);
        assertTrue(ClipboardUtil.isSuppressed(201));
        // The flag set through ClipboardUtil is visible through DialogFlags, so both read the same
        // state for the id.
        assertTrue(DialogFlags.isSet(201));

        PromptCatalog.register("needs-answer", new PromptCatalog.Entry("Text", null, true));
        assertTrue(ClipboardUtil.isRequired("needs-answer"));
        assertFalse(ClipboardUtil.isRequired("unknown"));
        // Clears the flag so it does not carry into later tests in the same JVM; the catalog entry
        // stays registered.
        DialogFlags.set(201, false);
    }

    /**
     * Returns the first Button in the window whose text contains the given text, ignoring case,
     * and throws AssertionError naming the text if there is none.
     */
    private static Button findButton(BaseActionDialog dialog, String text) {
        android.view.View root = dialog.getWindow().getDecorView();
        ArrayList<android.view.View> out = new ArrayList<>();
        root.findViewsWithText(out, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View v : out) {
            if (v instanceof Button) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
