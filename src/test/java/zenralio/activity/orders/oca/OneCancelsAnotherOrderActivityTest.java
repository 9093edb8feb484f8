package zenralio.activity.orders.oca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.brarovia.FieldTags;
import app.bridge.SessionManager;
import oca.OcaManager;
import stubs.server.OrdersHandler;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.orders.OrderEditActivity;
import zenralio.activity.orders.OrderTaps;
import zenralio.app.R;
import zenralio.shared.persistent.OrderEntryIntro;
import zenralio.shared.ui.component.TwsSlider;

/**
 * From the start: the drawer's Buy order (AAPL) ticket's OCA button opens the one-cancels-another
 * screen with the ticket's order (Done waits for a second one); its Sell button picks MSFT in the search,
 * whose ticket refuses quantity 0 with the app's message and then stages its order in the group
 * instead of sending it (the group screen's row names its symbol once that ticket has closed); Done hands the group to the first
 * ticket, whose transmit sends both orders at their limit prices in one group of the chosen type.
 */
@RunWith(RobolectricTestRunner.class)
public class OneCancelsAnotherOrderActivityTest {
    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        SessionManager.instance().logout();
        OcaManager.instance().clear();
        // the OCA button closed the feature's intro and hid its badge (app-wide state)
        ReflectionHelpers.setField(OrderEntryIntro.OCA, "m_closed", false);
        ReflectionHelpers.setField(OrderEntryIntro.OCA, "m_badgeHidden", false);
    }

    @Test
    public void doneHandsTheGroupToTheTicketWhichSendsBothOrdersInOneGroup() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        OrderEditActivity buy = ticket(OrderTaps.pick(OrderTaps.openMenuItem(OrderTaps.mainScreen("demo"), "BUY_ORDER_EXPANDABLE"), "AAPL"));
        ((EditText) buy.findViewById(R.id.QuantityEditor)).setText("3");
        ((EditText) buy.findViewById(R.id.LmtPriceEditor)).setText("190.25");
        buy.findViewById(R.id.ocaButton).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(buy).getNextStartedActivityForResult();
        ActivityController<OneCancelsAnotherOrderActivity> groupScreen = start(OneCancelsAnotherOrderActivity.class, forResult.intent);
        OneCancelsAnotherOrderActivity group = groupScreen.get();
        RecyclerView list = group.findViewById(R.id.recycler);
        assertFalse(group.findViewById(R.id.btnDone).isEnabled());

        // the add row's Sell button: the search, then the picked contract's ticket joins the group
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ((ViewGroup) list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = OrderTaps.next(group);
        groupScreen.pause();
        OrderEditActivity sell = ticket(OrderTaps.pick(search, "MSFT"));
        assertEquals("Sell|MSFT|", OrderTaps.texts(sell.getTwsToolbar().getTitleView()));
        // the title is drawn in a colour other than the sell toolbar's
        assertTrue(((TextView) ((ViewGroup) sell.getTwsToolbar().getTitleView()).getChildAt(0)).getCurrentTextColor()
                != ((ColorDrawable) sell.getTwsToolbar().getBackground()).getColor());
        ((EditText) sell.findViewById(R.id.LmtPriceEditor)).setText("415.5");
        ((EditText) sell.findViewById(R.id.QuantityEditor)).setText("0");
        slide(sell);
        assertEquals("Invalid quantity|OK|", OrderTaps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertEquals(1, OcaManager.instance().stagedOrders().size());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) sell.findViewById(R.id.QuantityEditor)).setText("2");
        slide(sell);
        assertTrue(LoginTestSupport.waitFor(sell::isFinishing));
        assertEquals(0, orders.ordersOf("demo").size());
        ActivityController<?> sellScreen = opened.remove(opened.size() - 1);
        sellScreen.pause().stop().destroy();
        groupScreen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, OcaManager.instance().stagedOrders().size());
        assertTrue(group.findViewById(R.id.btnDone).isEnabled());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("MSFT|Sell 2|LMT 415.5|||||", OrderTaps.texts(list.findViewHolderForAdapterPosition(2).itemView));

        // the group's type row switches what a fill does to the other orders; Done goes back to the ticket
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        group.findViewById(R.id.btnDone).performClick();
        assertTrue(group.isFinishing());
        shadowOf(buy).receiveResult(forResult.intent, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String rows = OrderTaps.texts(buy.findViewById(R.id.ocaOrderContainer));
        assertTrue(rows, rows.contains("AAPL") && rows.contains("MSFT") && !rows.contains("conidEx"));
        assertEquals(0, orders.ordersOf("demo").size());

        slide(buy);
        assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("demo").size() == 2));
        OrdersHandler.StoredOrder first = orders.ordersOf("demo").get(0);
        OrdersHandler.StoredOrder second = orders.ordersOf("demo").get(1);
        assertEquals("265598 B 3.0 LMT 190.25", describe(first));
        assertEquals("272093 S 2.0 LMT 415.5", describe(second));
        assertTrue(first.ocaGroup != null && first.ocaGroup.equals(second.ocaGroup));
        assertEquals(OneCancelsAnotherGroupType.ReduceOnFillWBlock.codeName(), second.ocaType);
        assertEquals(null, second.parentId);
        assertTrue(OcaManager.instance().stagedOrders().isEmpty());
    }

    @Test
    public void theGroupsWireIdFindsTheGroupTag() {
        // the parsers find a field's tag by its wire id (FieldTags.forFixId); no other tag shares the group's id
        assertSame(FieldTags.OCA_GROUP, FieldTags.forFixId(FieldTags.OCA_GROUP.getId()));
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private OrderEditActivity ticket(Intent intent) throws Exception {
        assertEquals(OrderEditActivity.class.getName(), intent.getComponent().getClassName());
        OrderEditActivity ticket = start(OrderEditActivity.class, intent).get();
        assertTrue(LoginTestSupport.waitFor(ticket.fragment().dataHolder()::hasOrderRules));
        return ticket;
    }

    /** Slides the ticket's transmit slider and confirms the dialog it shows, if any. */
    private static void slide(Activity ticket) {
        Dialog before = ShadowDialog.getLatestDialog();
        TwsSlider slider = ticket.findViewById(R.id.SliderTransmit);
        slider.setProgress(slider.getMax());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown != before && shown instanceof AlertDialog && shown.isShowing()) {
            ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String describe(OrdersHandler.StoredOrder o) {
        return o.conidEx.split("@")[0] + " " + o.side + " " + o.quantity + " " + o.type + " " + o.limitPrice;
    }
}
