/*
 * Calls LinkTextView's linkHandler().handleUrl twice, on the same view and with the same URL. The
 * first call has no callback and must start an ACTION_VIEW intent from the activity. The second
 * comes after a consuming callback is registered and must run the callback once and start no
 * activity.
 */
package zenralio.shared.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HTML helpers: a tapped web link opens in a viewer; a consuming link callback replaces that. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LinkTouchHandlerTest {

    @Test
    public void webLinkOpensUnlessTheCallbackConsumesTheClick() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LinkTextView view = new LinkTextView(activity);

        view.linkHandler().handleUrl(activity, "https://example.com/terms");
        // getNextStartedActivity removes the intent it returns, so the null check at the end sees
        // only what the second call started.
        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/terms", opened.getDataString());

        // A one-element array lets the lambda change a count, since a lambda can capture only
        // effectively final locals.
        final int[] calls = {0};
        // Passing true registers the callback as consuming the click, which suppresses the viewer
        // intent.
        view.linkClickCallback(() -> calls[0]++, true);
        view.linkHandler().handleUrl(activity, "https://example.com/terms");
        assertEquals(1, calls[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
