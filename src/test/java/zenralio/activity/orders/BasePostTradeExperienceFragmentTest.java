package zenralio.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.brarovia.FieldTags;

import marketdata.IntFlags;

import messages.AnnotationResult;
import messages.MessageType;

import orders.BaseLogic;
import orders.OrderCancelCallback;
import orders.OrderPreview;
import orders.OrderRulesResponse;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.SubscribableActivityState;
import zenralio.shared.activity.orders.OrderCancelActivity;
import zenralio.shared.orderstrades.OrdersTradesPageType;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.recurringinvestment.RecurringInvestment;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;

/**
 * The post-trade screen's rules: the order id shown is the placed order's (from the status the
 * subscription holds) before the one it was opened with; its recurring-investment entry edits the
 * contract's plan when there is one, else opens the set-up of a plan for the contract.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePostTradeExperienceFragmentTest {
    private static final String TAB = "zenralio.activity.orderstrades.destination.tab";
    private static final String CONID_EXCHANGE = "zenralio.activity.conidExchange";

    @Before
    public void setUp() {
        zenralio.shared.app.AppInstance.create();
        if (!app.android.ServiceLocator.hasServices()) {
            app.android.ServiceLocator.setServices(new app.bridge.PlatformBridge());
        }
        app.resources.AndroidResources.initialize(RuntimeEnvironment.getApplication());
        PersistentSettings.init(RuntimeEnvironment.getApplication());
        RecurringInvestmentManager.instance().setPlan(265598, null);
    }

    @After
    public void tearDown() {
        RecurringInvestmentManager.instance().setPlan(265598, null);
    }

    @Test
    public void orderIdAndRecurringInvestmentEntry() {
        FragmentActivity activity = Robolectric.buildActivity(zenralio.activity.base.PageHostActivity.class).setup().get();
        PostTrade fragment = new PostTrade();
        Bundle args = new Bundle();
        args.putString(CONID_EXCHANGE, "265598@SMART");
        args.putLong("zenralio.act.order.orderId", 7L);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "postTrade").commitNow();
        Status status = fragment.getOrCreateSubscription();

        // before the server names the order, the id it was opened with; then the placed order's
        assertEquals(Long.valueOf(7L), fragment.orderId());
        status.preview = new OrderPreview(new AnnotationResult(new MessageType("P").put(FieldTags.ORDER_ID, "42")));
        assertEquals(Long.valueOf(42L), fragment.orderId());

        // no plan for the contract: the recurring investments page opens on the contract to set one up
        fragment.createOrModifyRecurringInvestment();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrdersTradesPageType.RECURRING.codeName(), create.getStringExtra(TAB));
        assertEquals("265598", create.getStringExtra(CONID_EXCHANGE).split("@")[0]);

        // a plan buys it: the page opens on the plans to edit it, not on a new one for the contract
        RecurringInvestmentManager.instance().setPlan(265598, new RecurringInvestment(3, "Weekly", 100.0, "USD", null, null));
        fragment.createOrModifyRecurringInvestment();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrdersTradesPageType.RECURRING.codeName(), edit.getStringExtra(TAB));
        assertNull(edit.getStringExtra(CONID_EXCHANGE));
    }

    /** The order status behind the screen: the preview the server sent last. */
    public static class Status extends OrderCancelActivity {
        OrderPreview preview = new OrderPreview(null);

        Status(BaseSubscription.SubscriptionKey key, Bundle args) {
            super(key, args);
        }

        @Override public OrderPreview getOrderEntryData() { return preview; }
        @Override public IntFlags getContext() { return new IntFlags(); }
        @Override public void applyRules(OrderRulesResponse orderRules) { }
        @Override public SubscribableActivityState createSubscription() { return null; }
        @Override public void onClear() { }
        @Override public void onRefresh() { }
        @Override public void setMessageState(String message) { }
        @Override public void onOrderUpdate(Map orderVardiff, Long placedId, Long orderId, String restrictKey, String subtitle) { }
        @Override public void onCancelFailed(String message) { }
        @Override public void onCancelSucceeded(BaseLogic logic) { }
    }

    /** The screen, as a concrete post-trade page would be. */
    public static class PostTrade extends BasePostTradeExperienceFragment<Status> {
        @Override
        public Status createSubscription(BaseSubscription.SubscriptionKey key, Object... extraArguments) {
            return new Status(key, getArguments());
        }

        @Override public FragmentActivity activity() { return getActivity(); }
        @Override public void cancelStarted() { }
        @Override public boolean cancelIsAllowed() { return false; }
        @Override public OrderCancelCallback cancelOrderProcessor() { return null; }
        @Override public void displayCESIfNeeded() { }
    }
}
