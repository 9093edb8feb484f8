package zenralio.activity.orders.oca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.bridge.SessionManager;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import control.FeatureFlags;
import oca.OcaChildOrder;
import oca.OcaManager;
import orders.OrderRequest;
import orders.OrderTypeToken;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.orders.OrderEditActivity;
import zenralio.app.R;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.activity.orders.OrderDataParcelable;
import zenralio.shared.persistent.OrderEntryIntro;
import zenralio.shared.util.ResultCodes;

/**
 * J55: the classic ticket's OCA button (OneCancelsAnotherController, made by the ticket's holder
 * once the rules allow grouping the contract's kind) makes the ticket's order the group's first
 * and opens the one-cancels-another screen; the screen lists the group, a discarded order leaves
 * it (after the confirmation), and a group needs two orders to be confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class OneCancelsAnotherOrderActivityTest {
    private ActivityController<OrderEditActivity> ticketController;

    private static OcaChildOrder order(String id, int conid, char side) {
        return OcaChildOrder.create(id, null, new ContractSelectedParcelable(conid, "SYM" + conid, false),
                new OrderDataParcelable().accountId("U123").amountText("1000"),
                OrderRequest.create("U123", String.valueOf(conid), 10, null, null, "SMART", OrderTypeToken.LIMIT, side,
                        100.5, Double.MAX_VALUE, null, null, "DAY", false, null, null, false, false));
    }

    @Before
    public void setUp() {
        FeatureFlags.reset();
        OcaManager.instance().clear();
        OcaManager.instance().setStagedGroupType(OneCancelsAnotherGroupType.CancelWithBlock);
    }

    @After
    public void tearDown() {
        if (ticketController != null) {
            ticketController.pause().stop().destroy();
        }
        SessionManager.instance().logout();
        FeatureFlags.reset();
        OcaManager.instance().clear();
        OcaManager.instance().setStagedGroupType(null);
        // the OCA button closed the feature's intro and hid its badge (app-wide state)
        ReflectionHelpers.setField(OrderEntryIntro.OCA, "m_closed", false);
        ReflectionHelpers.setField(OrderEntryIntro.OCA, "m_badgeHidden", false);
    }

    @Test
    public void theTicketsOcaButtonOpensTheGroupAndADiscardLeavesItUnconfirmable() throws Exception {
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsDemo();
        ContractSelectedParcelable aapl = new ContractSelectedParcelable(
                new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx("265598", "SMART")).symbol("AAPL").secType("STK").build());
        ticketController = Robolectric.buildActivity(OrderEditActivity.class,
                BaseOrderEditFragment.getStartIntent(RuntimeEnvironment.getApplication(), null, 190.5, aapl, 'B', null, null, null)).setup();
        OrderEditActivity ticket = ticketController.get();
        assertTrue(LoginTestSupport.waitFor(ticket.fragment().dataHolder()::hasOrderRules));
        ((EditText) ticket.findViewById(R.id.QuantityEditor)).setText("7");
        // the stand-in's rules let stocks be grouped: the ticket shows its OCA button
        View ocaButton = ticket.findViewById(R.id.ocaButton);
        assertTrue(ocaButton.isShown());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ocaButton.performClick();
        Intent opened = shadowOf(ticket).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(OneCancelsAnotherOrderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("STK;OPT;FUT;FOP", opened.getStringExtra("zenralio.form.selectcontract.companySearchSecTypes"));
        OcaChildOrder primary = OcaManager.instance().currentOrder();
        assertEquals("265598", primary.orderRequest().getConid().split("@")[0]);
        assertEquals(7.0, primary.orderRequest().getSize(), 0);
        // the group's other order, as a ticket opened from the screen's add buttons stages it
        OcaManager.instance().addStagedOrder(order("C1", 265598, 'S'));

        OneCancelsAnotherOrderActivity screen = Robolectric.buildActivity(OneCancelsAnotherOrderActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // the group type, the two orders, the add buttons
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(screen.findViewById(R.id.btnDone).isEnabled());

        // the primary order is not discarded here; the other one asks first
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.performLongClick());
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        OneCancelsAnotherOrderFragment fragment = screen.fragment();
        utils.dialog.TwsDialogFragment dialog = (utils.dialog.TwsDialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag(OneCancelsAnotherOrderFragment.DISCARD_OCA_ORDER_DIALOG_FRAGMENT_TAG);
        dialog.requireView().findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, OcaManager.instance().stagedOrders().size());
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(screen.findViewById(R.id.btnDone).isEnabled());

        // switching the group's type is a change too; Done reports the changed group and drops it
        OcaManager.instance().addStagedOrder(order("C2", 76792991, 'S'));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OneCancelsAnotherGroupType.ReduceOnFillWBlock, OcaManager.instance().stagedGroupType());
        assertTrue(screen.findViewById(R.id.btnDone).isEnabled());
        screen.findViewById(R.id.btnDone).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(ResultCodes.OCA_DONE, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("zenralio.act.order.orderData.oca.wasModified", false));
        assertTrue(OcaManager.instance().stagedOrders().isEmpty());
    }
}
