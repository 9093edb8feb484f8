package zenralio.activity.mta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import app.contracts.select.ContractSelectedParcelable;
import contract.ContractDetailsBuilder;
import app.contracts2.ConidEx;
import zenralio.app.R;
import zenralio.shared.util.ResultCodes;

/**
 * J93: on the alert screen the user chooses a contract and submits; the changed alert is
 * confirmed before it is kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MtaActivityTest {

    @Test
    public void chosenContractIsConfirmedAndSaved() {
        final MtaActivity activity = Robolectric.buildActivity(MtaActivity.class).setup().get();
        final MtaFragment fragment = activity.fragment();
        final TextView contract = activity.findViewById(R.id.focusView);
        assertEquals("No contract chosen", contract.getText().toString());

        final Intent data = new Intent();
        data.putExtra("zenralio.contractdetails.data", new ContractSelectedParcelable(
                new ContractDetailsBuilder(new ConidEx("8314"), "IBM", "STK", "IBM"), "IBM", "NYSE"));
        fragment.onActivityResult(ResultCodes.SELECT_CONTRACT, Activity.RESULT_OK, data);
        assertEquals("IBM@NYSE", contract.getText().toString());
        assertNull(fragment.getSubscription().getAlertData());

        activity.findViewById(R.id.mta_submit).performClick();
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("IBM@NYSE", fragment.getSubscription().getAlertData().getContractName());
        assertEquals("Alert saved", ((TextView) activity.findViewById(R.id.mta_status)).getText().toString());
    }
    @Test
    public void leavingWithAnUnconfirmedAlertAsksFirst() {
        final MtaActivity activity = Robolectric.buildActivity(MtaActivity.class).setup().get();
        final MtaFragment fragment = activity.fragment();
        final AtomicBoolean left = new AtomicBoolean();

        // Nothing changed: the screen is left at once.
        fragment.navigateAway(() -> left.set(true));
        assertTrue(left.getAndSet(false));

        final Intent data = new Intent();
        data.putExtra("zenralio.contractdetails.data", new ContractSelectedParcelable(
                new ContractDetailsBuilder(new ConidEx("265598"), "AAPL", "STK", "AAPL"), "AAPL", null));
        fragment.onActivityResult(ResultCodes.SELECT_CONTRACT, Activity.RESULT_OK, data);

        // Changed: leaving waits for the confirmation; cancel keeps the user on the screen.
        fragment.navigateAway(() -> left.set(true));
        assertFalse(left.get());
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(left.get());
        assertNull(fragment.getSubscription().getAlertData());

        fragment.navigateAway(() -> left.set(true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(left.get());
        assertEquals("AAPL@*", fragment.getSubscription().getAlertData().getContractName());
    }
}
