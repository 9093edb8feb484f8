package zenralio.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.bridge.SessionManager;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;

import contract.ContractDetailsBuilder;

import control.FeatureFlags;

import stubs.server.OrdersHandler;
import stubs.server.TradingServer;

import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.impact.orders.ImpactOrderEditActivity;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.ui.component.TwsSlider;

/**
 * J53 in the classic UI (impact off): an order slid to buy on the router's ticket goes to the
 * server and the classic post-trade screen follows it: the order's status as the server reports
 * it, and the order's contract; Cancel then cancels it at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTradeExperienceActivityTest {
    private ActivityController<ImpactOrderEditActivity> ticket;
    private ActivityController<PostTradeExperienceActivity> postTrade;

    @After
    public void tearDown() {
        if (postTrade != null) {
            postTrade.pause().stop().destroy();
        }
        if (ticket != null) {
            ticket.pause().stop().destroy();
        }
        SessionManager.instance().logout();
        FeatureFlags.reset();
    }

    @Test
    public void aTransmittedOrderIsFollowedOnTheClassicPostTradeScreen() throws Exception {
        FeatureFlags.reset();
        FeatureFlags.set("isImpactEnabled", false);
        TradingServer server = LoginTestSupport.startServer();
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        int before = orders.ordersOf("demo").size();
        LoginTestSupport.logInAsDemo();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        ContractSelectedParcelable contract = new ContractSelectedParcelable(new ContractDetailsBuilder.ContractDetailsRequest(
                new ConidEx("265598", "SMART")).symbol("AAPL").secType("STK").build());
        Intent intent = BaseOrderEditFragment.getStartIntent(RuntimeEnvironment.getApplication(), null, null, contract, 'B', null, null, null);
        ticket = Robolectric.buildActivity(ImpactOrderEditActivity.class, intent).setup();
        ImpactOrderEditActivity activity = ticket.get();
        assertTrue(LoginTestSupport.waitFor(activity.fragment().dataHolder()::hasOrderRules));
        type(activity.findViewById(R.id.LmtPriceEditor), "190.5");
        type(activity.findViewById(R.id.QtyEditor), "5");
        TwsSlider slider = activity.findViewById(R.id.SliderTransmit);
        slider.setProgress(slider.getMax());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("demo").size() > before));
        OrdersHandler.StoredOrder sent = java.util.Collections.max(orders.ordersOf("demo"), java.util.Comparator.comparingLong(o -> o.id));

        // the ticket gives way to the router's post-trade screen of the classic UI
        assertTrue(LoginTestSupport.waitFor(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostTradeExperienceActivity.class.getName(), next.getComponent().getClassName());
        postTrade = Robolectric.buildActivity(PostTradeExperienceActivity.class, next).setup();
        TextView status = postTrade.get().findViewById(R.id.post_trade_status_text);
        TextView contractLine = postTrade.get().findViewById(R.id.post_trade_contract_text);
        assertTrue(LoginTestSupport.waitFor(() -> OrdersHandler.SUBMITTED.equals(status.getText().toString())));
        assertTrue(contractLine.getText().toString(), contractLine.getText().toString().startsWith("AAPL"));

        View cancel = postTrade.get().findViewById(R.id.post_trade_cancel_button);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("demo").stream()
                .anyMatch(o -> o.id == sent.id && OrdersHandler.CANCELLED.equals(o.status))));
    }

    private static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
