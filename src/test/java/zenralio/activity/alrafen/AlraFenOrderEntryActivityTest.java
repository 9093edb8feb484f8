package zenralio.activity.alrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.Account;

import app.brarovia.FieldTags;

import control.AppConfig;

import messages.MessageType;

import orders.OrderRulesParcelable;
import orders.StandInOrders;

import stubs.server.OrdersHandler;

import zenralio.app.R;
import zenralio.shared.persistent.PersistentSettings;

/**
 * The book trader's order entry: a ladder of prices one increment apart around the base price; the
 * limit button, after the order is confirmed, sends a limit order at the picked price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlraFenOrderEntryActivityTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        zenralio.shared.app.AppInstance.create();
        if (!app.android.ServiceLocator.hasServices()) {
            app.android.ServiceLocator.setServices(new app.bridge.PlatformBridge());
        }
        app.resources.AndroidResources.initialize(RuntimeEnvironment.getApplication());
        PersistentSettings.init(RuntimeEnvironment.getApplication());
        standIn = new StandInOrders();
        AppConfig.instance().setCurrentAccount(new Account("U123"));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void limitButtonSendsTheOrderAtThePickedPrice() throws Exception {
        MessageType rules = new MessageType(AppConfig.TYPE_ORDER_RULES);
        rules.put(FieldTags.PRECISION, 2).put(FieldTags.PRICE_INCREMENT, "0.25").put(FieldTags.ORDER_SIZE, 100)
                .put(FieldTags.SIZE_INCREMENT, 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlraFenOrderEntryActivity.class)
                .putExtra("zenralio.activity.conidExchange", "265598@SMART")
                .putExtra("zenralio.activity.secType", "STK")
                .putExtra("zenralio.activity.alrafen.basePrice", "150.25")
                .putExtra("zenralio.activity.alrafen.toolId", "SMART")
                .putExtra("zenralio.act.contractdetails.orderSide", 'B')
                .putExtra("zenralio.act.order.orderRules", new OrderRulesParcelable(rules.encode(), 0L));
        AlraFenOrderEntryActivity activity = Robolectric.buildActivity(AlraFenOrderEntryActivity.class, intent).setup().get();

        // the ladder is centred on the base price, one increment (0.25) a row: pick the row above it
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.price_list)).getChildAt(0);
        TextView above = (TextView) rows.getChildAt(rows.getChildCount() / 2 - 1);
        assertEquals("150.50", above.getText().toString());
        above.performClick();

        activity.findViewById(R.id.button_trade_limit).performClick();
        Dialog confirm = null;
        for (int i = 0; i < 600 && confirm == null; i++) {
            ShadowLooper.idleMainLooper();
            confirm = ShadowDialog.getLatestDialog();
        }
        assertTrue(confirm instanceof AlertDialog);
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<OrdersHandler.StoredOrder> orders = standIn.orders().ordersOf("demo");
        for (int i = 0; i < 1500 && orders.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            orders = standIn.orders().ordersOf("demo");
        }
        assertEquals(1, orders.size());
        OrdersHandler.StoredOrder order = orders.get(0);
        assertEquals("B", order.side);
        assertEquals(150.50, order.limitPrice, 0);
        assertEquals(100, order.quantity, 0);
    }
}
