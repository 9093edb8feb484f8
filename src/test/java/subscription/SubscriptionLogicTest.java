/*
 * Drives two subscription types by calling their lifecycle methods directly. A Disclosure
 * registers its key id on subscribe, and it queues order messages added through its
 * PlatformRegistry listener. submit answers the current message and moves on to the next.
 * AlertsSubscription passes subscribe and unsubscribe to its BaseLogic, and after onDetach the
 * logic is released and a later subscribe does not reach it.
 */
package subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import logic.BaseLogic;
import logic.PlatformRegistry;
import model.OrderMessage;
import zenralio.shared.activity.base.BaseSubscription;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubscriptionLogicTest {

    /** A disclosure answers the order messages of its key one by one and runs the callback of each answer. */
    @Test
    public void disclosureAnswersMessagesOfItsKey() {
        Disclosure disclosure = new Disclosure(new BaseSubscription.SubscriptionKey("disclosure-test"));
        // The disclosure's listener is the registry through which the test feeds it messages.
        PlatformRegistry registry = (PlatformRegistry) disclosure.getListener();
        // The key id is set before onSubscribe, which then leaves 7 in the disclosure's registry.
        disclosure.setKeyId(7L);
        disclosure.onSubscribe();
        assertTrue(disclosure.getRegistry().contains(7L));

        OrderMessage first = new OrderMessage(1L, "Order exceeds the size limit");
        OrderMessage second = new OrderMessage(2L, "Market is closed");
        registry.addMessage(first);
        registry.addMessage(second);
        // The first message added is the current one, and the latest is the last.
        assertSame(first, disclosure.getCurrentMessage());
        assertSame(second, disclosure.getLastMessage());

        AtomicBoolean answered = new AtomicBoolean();
        // The callback has run by the time submit returns; answering the first message makes the
        // second current.
        disclosure.submit(true, first, false, null, () -> answered.set(true));
        assertTrue(answered.get());
        assertTrue(disclosure.getFlags()[0]);
        assertSame(second, disclosure.getCurrentMessage());
        assertFalse(disclosure.isPersistent());

        // reset empties the message list and leaves no current message.
        disclosure.reset();
        assertNull(disclosure.getCurrentMessage());
        assertEquals(0, disclosure.getMessageList().size());

        disclosure.onUnsubscribe();
        assertFalse(disclosure.getRegistry().contains(7L));
    }

    /** The alerts subscription starts and stops its logic with the subscription and releases it on detach. */
    @Test
    public void alertsSubscriptionDrivesItsLogic() {
        BaseLogic logic = new BaseLogic();
        AlertsSubscription alerts = new AlertsSubscription(logic, new BaseSubscription.SubscriptionKey("alerts-test"));
        assertSame(logic, alerts.getLogic());

        alerts.onSubscribe();
        assertTrue(logic.isSubscribed());
        alerts.onUnsubscribe();
        assertFalse(logic.isSubscribed());

        // onDetach accepts null callbacks; afterwards the logic is released and the later
        // onSubscribe leaves it unsubscribed.
        alerts.onDetach((zenralio.activity.base.BaseActivityCallbacks) null);
        assertTrue(logic.isReleased());
        alerts.onSubscribe();
        assertFalse(logic.isSubscribed());
    }
}
