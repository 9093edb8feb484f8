/*
 * Checks the order screens' controller through a Screen subclass that queues the order ids it is
 * told are confirmed. An order submitted through AppConfig with the screen's order events is
 * confirmed with the id the StandInOrders server stored. A handler registered on that server
 * captures a disclaimer request to check its account and language fields. A map of two warnings
 * fed to showOrderResult must show one dialog at a time; the clickOk helpers press each dialog's
 * OK by its text, and only after the last one is the order confirmed.
 */
package zenralio.shared.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.orders.entry.OrderFactory;

import control.AppConfig;
import control.Record;

import orders.OrderRequest;
import orders.OrderWarning;
import orders.StandInOrders;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * The order screens' controller: a transmitted order's status comes back from the stand-in server
 * and confirms the order; warnings of an order are shown one at a time, as the current dialog,
 * and the order is confirmed once the last one is accepted.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderSubscriptionLogicTest {
    private StandInOrders standIn;

    /** The screen-specific part of an order screen: it records what the controller tells it. */
    static final class Screen extends OrderSubscriptionLogic {
        /**
         * Capacity 4; filled by onOrderConfirmed and polled by the tests.
         */
        final BlockingQueue<Long> confirmed = new ArrayBlockingQueue<>(4);

        Screen() {
            super(new BaseSubscription.SubscriptionKey("order-logic-test"));
        }

        @Override public void onOrderConfirmed(Long orderId, Long conId, String secType) { confirmed.add(orderId); }
        /**
         * No record for the order; the other hooks do nothing.
         */
        @Override public Record getRecordForOrder() { return null; }
        @Override public void notifyClosed() { }
        @Override public void clearFailedOrderState() { }
        @Override public void onOrderSubmit(Long orderId, Long conId, boolean submitted) { }
    }

    @Before
    public void setUp() throws Exception {
        // what the app's session start installs (TwsApp runs it)
        zenralio.shared.app.AppInstance.create();
        // Services are installed only when none are present, so a later test does not replace
        // them.
        if (!app.android.ServiceLocator.hasServices()) {
            app.android.ServiceLocator.setServices(new app.bridge.PlatformBridge());
        }
        app.resources.AndroidResources.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Presses the dialog's OK button, as the user does. */
    private static void clickOk(android.app.Dialog dialog) {
        // Looks for the button by the platform's OK text read from the dialog's own context;
        // assertTrue fails when no such button exists.
        assertTrue(click(dialog.getWindow().getDecorView(), dialog.getContext().getString(android.R.string.ok)));
    }

    // Depth-first over the view tree. It stops at the first Button whose text equals `text` and
    // returns that button's performClick result; false if none matches.
    private static boolean click(android.view.View v, String text) {
        // contentEquals compares the button's CharSequence text without converting it to a String.
        if (v instanceof android.widget.Button && text.contentEquals(((android.widget.Button) v).getText())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (click(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void transmittedOrderIsConfirmedWithTheServersOrderId() throws Exception {
        Screen screen = new Screen();
        OrderDataParcelable ticket = new OrderDataParcelable().accountId("U123").side("B").orderType("LMT")
                .quantity("10").limitPrice("150.25").bracketTp("false");
        OrderRequest order = OrderFactory.Companion.createOrder(ticket, "265598@SMART", 'B', false);

        // The screen's order events receive the status reply, which leads to onOrderConfirmed.
        AppConfig.instance().submitOrder(order, screen.getOrderEvents());

        Long orderId = screen.confirmed.poll(5, TimeUnit.SECONDS);
        assertNotNull("the status reply confirms the order", orderId);
        // Both ids are turned into strings, so the comparison does not depend on the type of the
        // stored id.
        assertEquals(String.valueOf(orderId), String.valueOf(standIn.orders().ordersOf("demo").get(0).id));
    }

    @Test
    public void disclaimerRequestCarriesTheAccountAndLanguageThatNarrowIt() throws Exception {
        BlockingQueue<stubs.server.ServerMessage> sent = new ArrayBlockingQueue<>(1);
        // The handler captures the disclaimer message as it reaches the server; capacity 1 suits
        // the single request.
        standIn.server.register(disclaimers.DisclaimerManager.TYPE_DISCLAIMER, (client, m) -> sent.add(m));
        disclaimers.DisclaimerManager.instance().request(null, "order_disclaimer", null, "U123", "de", new utils.ResultCallback() {
            @Override public void onResult(Object result) { }
            @Override public void onFailed(String error) { }
        });
        stubs.server.ServerMessage request = sent.poll(5, TimeUnit.SECONDS);
        // Fields are keyed by the tag id as a string.
        assertEquals("U123", request.get(String.valueOf(app.brarovia.FieldTags.ACCOUNT_OR_ALLOC_ID.getId())));
        assertEquals("de", request.get(String.valueOf(app.brarovia.FieldTags.LANGUAGE.getId())));
    }

    @Test
    public void warningsAreShownOneByOneThenTheOrderIsConfirmed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Screen screen = new Screen();
        // Binding to a real activity lets the controller show its warning dialogs.
        screen.bind(activity, null);

        // warning entries by key, as the order's status reply carries them
        Map warnings = new LinkedHashMap();
        warnings.put("size", new OrderWarning.OrderWarningEntry("The order is large.", null, null));
        warnings.put("price", new OrderWarning.OrderWarningEntry("The price is far from the market.", null, null));
        screen.getOrderEvents().showOrderResult(warnings, 42L, null, "42", "Submitted");
        // Idling the main looper lets the first warning dialog appear before the assertions run.
        ShadowLooper.idleMainLooper();

        assertSame("a warning is the current state", screen.warningHandler, screen.currentState());
        assertTrue(screen.isBusy());
        assertTrue(screen.warningHandler.getDialog().isShowing());
        // The message key of the first dialog, kept so the second dialog can be shown to differ.
        String first = ((dialogs.BaseActionDialog) screen.warningHandler.getDialog()).messageKey();

        clickOk(screen.warningHandler.getDialog());
        ShadowLooper.idleMainLooper();
        String second = ((dialogs.BaseActionDialog) screen.warningHandler.getDialog()).messageKey();
        assertFalse("the next warning is shown", first.equals(second));
        // While a warning is still open, nothing is confirmed.
        assertTrue(screen.confirmed.isEmpty());

        clickOk(screen.warningHandler.getDialog());
        ShadowLooper.idleMainLooper();
        // The second OK accepts the last warning, and the order id 42 passed to showOrderResult is
        // confirmed.
        assertEquals(Long.valueOf(42), screen.confirmed.poll(1, TimeUnit.SECONDS));
    }
}
