package zenralio.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.SessionManager;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import control.AppConfig;
import control.FeatureFlags;
import stubs.server.OrdersHandler;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.activity.orders.OrderEntryDataHolder;
import zenralio.shared.ui.component.TwsSlider;

/**
 * The classic order ticket (J50) as the app opens it with the impact UI off: logged in, the router's ticket for a buy
 * of AAPL at 190.5 (a chart price) with a position's size of 5 takes the server's rules and shows both; the user types
 * 7 shares and a price of 190.25, and the order slid to transmit and confirmed reaches the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderEditActivityTest {
    private ActivityController<OrderEditActivity> ticket;

    @Before
    public void setUp() {
        FeatureFlags.reset();
    }

    @After
    public void tearDown() {
        if (ticket != null) {
            ticket.pause().stop().destroy();
        }
        SessionManager.instance().logout();
        FeatureFlags.reset();
    }

    @Test
    public void theRoutersClassicTicketSendsTheTypedOrderToTheServer() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        int before = orders.ordersOf("demo").size();
        LoginTestSupport.logInAsDemo();

        ContractSelectedParcelable contract = new ContractSelectedParcelable(
                new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx("265598", "SMART")).symbol("AAPL").secType("STK").build());
        Intent intent = BaseOrderEditFragment.getStartIntent(RuntimeEnvironment.getApplication(), null, 190.5, contract, 'B', null, null, null);
        assertEquals(OrderEditActivity.class.getName(), intent.getComponent().getClassName());
        // as a position's row opens it: its size comes along
        intent.putExtra("zenralio.act.contractdetails.orderSize", 5.0);
        ticket = Robolectric.buildActivity(OrderEditActivity.class, intent).setup();
        OrderEditActivity activity = ticket.get();
        OrderEntryDataHolder holder = activity.fragment().dataHolder();
        assertTrue(LoginTestSupport.waitFor(holder::hasOrderRules));
        EditText price = activity.findViewById(R.id.LmtPriceEditor);
        EditText quantity = activity.findViewById(R.id.QuantityEditor);
        assertEquals("190.5", price.getText().toString());
        assertEquals("5", quantity.getText().toString());

        quantity.setText("");
        assertEquals("Invalid quantity", holder.validationError());
        quantity.setText("7");
        price.setText("190.25");
        assertEquals(null, holder.validationError());
        TwsSlider slider = activity.findViewById(R.id.SliderTransmit);
        slider.setProgress(slider.getMax());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        shadowOf(Looper.getMainLooper()).idle();
        // the order confirmation: OK transmits
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("demo").size() > before));
        OrdersHandler.StoredOrder sent = java.util.Collections.max(orders.ordersOf("demo"), java.util.Comparator.comparingLong(o -> o.id));
        assertEquals("265598", sent.conidEx.split("@")[0]);
        assertEquals(7.0, sent.quantity, 0);
        assertEquals(190.25, sent.limitPrice, 0);
        assertEquals("LMT", sent.type);
        assertEquals(AppConfig.instance().defaultAccount().getAccountId(), sent.account);
    }
}
