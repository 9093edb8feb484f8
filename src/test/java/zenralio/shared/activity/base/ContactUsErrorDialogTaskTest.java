/*
 * Robolectric tests of ContactUsErrorDialogTask. setUp starts the web app support with a token,
 * binds a holder to an ErrorScreen activity and clears the recorded started activities.
 * waitForPage then idles the main looper and returns the next started intent, or null after its
 * rounds run out. One test checks that the started intent is a VIEW of the contact link carrying
 * the error text. The other uses a zero timeout and checks that no page opens and the task ends
 * inactive.
 */
package zenralio.shared.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;

/**
 * The contact page link: asked from the links service with the error text, the link opens as a
 * web page; a reply after the task's timeout does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactUsErrorDialogTaskTest {

    /** A screen that shows dialog 135 the way the task expects. */
    public static class ErrorScreen extends Activity {
        @Override
        protected Dialog onCreateDialog(int id, Bundle args) {
            // Any other id returns null, so no dialog is created for it.
            return id == 135 ? ContactUsErrorDialogTask.createErrorDialog(this, args) : null;
        }
    }

    /**
     * A fresh holder is built and bound in each setUp and shared by the task under test.
     */
    private ActivityBaseHolder m_holder;

    @Before
    public void setUp() throws Exception {
        WebAppTestSupport.start("token-contact");
        m_holder = new ActivityBaseHolder(new BaseSubscription.SubscriptionKey("contact-test"));
        m_holder.bind(Robolectric.buildActivity(ErrorScreen.class).setup().get(), null);
        // The intents recorded during setup are dropped, so waitForPage sees only what the task
        // starts.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    private static Intent waitForPage() throws InterruptedException {
        // The loop makes at most 100 rounds with a 50 ms sleep each, about 5 s, before giving up
        // with null.
        for (int i = 0; i < 100; i++) {
            // Idling first lets the task's posted callbacks run before the started activities are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void theContactLinkOpensWithTheErrorText() throws Exception {
        ContactUsErrorDialogTask task = new ContactUsErrorDialogTask(m_holder, "Order rejected");
        task.start();
        Intent page = waitForPage();
        assertNotNull(page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().contains("CONTACT_US"));
        // The "error" query parameter must carry exactly the text passed to the constructor.
        assertEquals("Order rejected", page.getData().getQueryParameter("error"));
        assertFalse(task.isActive());
    }

    @Test
    public void aReplyAfterTheTimeoutOpensNothing() throws Exception {
        ContactUsErrorDialogTask late = new ContactUsErrorDialogTask(m_holder);
        // With a zero timeout the reply always arrives late, so waitForPage runs out its rounds
        // and returns null.
        late.setTimeout(0);
        late.start();
        assertNull(waitForPage());
        // finished is read directly: the task counts as done even though it opened nothing.
        assertTrue(late.finished);
        assertFalse(late.isActive());
    }
}
