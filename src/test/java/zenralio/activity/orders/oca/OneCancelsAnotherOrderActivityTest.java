package zenralio.activity.orders.oca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.android.ServiceLocator;
import app.contracts.select.ContractSelectedParcelable;
import oca.OcaChildOrder;
import oca.OcaManager;
import orders.OrderRequest;
import orders.OrderTypeToken;
import zenralio.app.R;
import zenralio.shared.activity.orders.OrderDataParcelable;
import zenralio.shared.util.ResultCodes;

/**
 * J55: the ticket's OCA controller opens the one-cancels-another screen (ServiceLocator's
 * launcher for the group's contract kinds); the screen lists the staged group, a discarded order
 * leaves it (after the confirmation), and a group needs two orders to be confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class OneCancelsAnotherOrderActivityTest {

    private static OcaChildOrder order(String id, int conid, char side) {
        return OcaChildOrder.create(id, null, new ContractSelectedParcelable(conid, "SYM" + conid, false),
                new OrderDataParcelable().accountId("U123").amountText("1000"),
                OrderRequest.create("U123", String.valueOf(conid), 10, null, null, "SMART", OrderTypeToken.LIMIT, side,
                        100.5, Double.MAX_VALUE, null, null, "DAY", false, null, null, false, false));
    }

    @Before
    public void setUp() {
        OcaManager.instance().clear();
        OcaManager.instance().setStagedGroupType(OneCancelsAnotherGroupType.CancelWithBlock);
        OcaManager.instance().setPrimaryOrder(order("P1", 8314, 'B'));
        OcaManager.instance().addStagedOrder(order("C1", 265598, 'S'));
    }

    @After
    public void tearDown() {
        OcaManager.instance().clear();
    }

    @Test
    public void theScreenListsTheGroupAndADiscardLeavesItUnconfirmable() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> ticketController =
                Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity ticket = ticketController.get();
        ActivityResultLauncher<Intent> launcher = ticket.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> { });
        ticketController.start().resume();
        ServiceLocator.requestPermissions(ticket, launcher, new String[] {"STK", "OPT"});
        Intent opened = shadowOf(ticket).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(OneCancelsAnotherOrderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("STK;OPT", opened.getStringExtra("zenralio.form.selectcontract.companySearchSecTypes"));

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
