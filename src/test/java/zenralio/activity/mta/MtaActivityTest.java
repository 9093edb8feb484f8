/*
 * Holds two tests of MtaActivity. The first logs in as demo, opens the launchpad through market
 * data, taps the Trading assistant tile, and builds the alert screen. There it submits an empty
 * alert and checks the message, picks AAPL through QueryContractActivity, and enters 200. After
 * confirming, it checks the listed alert, the status line, and what the AlertsHandler kept for
 * demo. The second calls MtaFragment.navigateAway directly. With no changes, leaving happens at
 * once. After a contract result, leaving waits for a dialog whose negative button stays with no
 * alert data, and whose positive button leaves with the alert kept.
 */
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import app.contracts.select.ContractSelectedParcelable;
import contract.ContractDetailsBuilder;
import app.contracts2.ConidEx;
import zenralio.app.R;
import zenralio.shared.util.ResultCodes;

/**
 * On the alert screen the user chooses a contract and a price and submits; the changed alert is
 * confirmed, then sent to the server, which lists the user's alerts back; an empty one gets the app's message.
 */
@RunWith(RobolectricTestRunner.class)
public class MtaActivityTest {

    @org.junit.After
    public void tearDown() {
        // Logs out after each test, so the login made in the first test does not carry over.
        app.bridge.SessionManager.instance().logout();
    }

    /** The launchpad's "Trading assistant" opens the alert screen; the user's taps there. */
    @Test
    public void anAlertOnAPickedContractWithAPriceReachesTheServerAndListsBack() throws Exception {
        // The server is kept so its AL handler can be inspected after the alert is saved.
        final stubs.server.TradingServer server = zenralio.activity.login.LoginTestSupport.startServer();
        stubs.server.WebAppPages.startDefault();  // (it serves the notification settings too)
        final zenralio.activity.main.RootContainerActivity main = Robolectric.buildActivity(
                zenralio.activity.main.RootContainerActivity.class, zenralio.activity.login.LoginTestSupport.logInAsDemo()).setup().get();
        // open starts the launchpad as main's next started activity, which the next line builds.
        app.android.ServiceLocator.getMarketData().open(main);
        final zenralio.activity.main.RootContainerActivity pad = Robolectric.buildActivity(zenralio.activity.main.RootContainerActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        // the launchpad tells whether trade notifications are on, in the stand-in's name of the type
        assertTrue(zenralio.activity.login.LoginTestSupport.waitFor(() -> pad.findViewById(R.id.trade_push_notif_adv) != null
                && "Trade notifications: on".contentEquals(((TextView) pad.findViewById(R.id.trade_push_notif_adv)).getText())));
        final android.view.ViewGroup toolbox = pad.findViewById(R.id.toolbox_grid_layout);
        // Every toolbox child whose texts include Trading assistant is clicked.
        for (int i = 0; i < toolbox.getChildCount(); i++) {
            if (zenralio.activity.quotes.QuotesFragmentTest.texts(toolbox.getChildAt(i), new StringBuilder()).toString().contains("Trading assistant")) {
                toolbox.getChildAt(i).performClick();
            }
        }
        // The alert screen's start is read from the application's shadow rather than the
        // launchpad's.
        final Intent opened = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final MtaActivity activity = Robolectric.buildActivity(MtaActivity.class, opened).setup().visible().get();
        final TextView contract = activity.findViewById(R.id.focusView);
        assertEquals("No contract chosen", contract.getText().toString());

        // an empty alert gets the app's message and nothing is sent
        activity.findViewById(R.id.mta_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("The alert is not complete: choose a contract and a price.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // the contract picked in the search
        activity.findViewById(R.id.mta_add_contract).performClick();
        // The for-result intent is kept so the search's result can be handed back under the same
        // intent.
        final org.robolectric.shadows.ShadowActivity.IntentForResult started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        final zenralio.activity.selectcontract.QueryContractActivity search = Robolectric.buildActivity(
                zenralio.activity.selectcontract.QueryContractActivity.class, started.intent).setup().get();
        search.editor().setText("AAPL");
        search.executeSearch();
        final androidx.recyclerview.widget.RecyclerView list = search.findViewById(R.id.query_contract_list);
        assertTrue(zenralio.activity.login.LoginTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0));
        // Measuring and laying out at 1000 by 2000 makes the RecyclerView create row views, and
        // without child views find has nothing to search.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        android.view.View row = find(list, "AAPL");
        // Climbs from the matched TextView to the first ancestor that has a click listener, taken
        // as the clickable row.
        while (!row.hasOnClickListeners()) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        assertTrue(zenralio.activity.login.LoginTestSupport.waitFor(search::isFinishing));
        // Hands the search's result code and data back to the alert screen, as the system would on
        // return.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(started.intent,
                org.robolectric.Shadows.shadowOf(search).getResultCode(), org.robolectric.Shadows.shadowOf(search).getResultIntent());
        assertEquals("AAPL@*", contract.getText().toString());

        ((android.widget.EditText) activity.findViewById(R.id.mta_price)).setText("200");
        activity.findViewById(R.id.mta_submit).performClick();
        // Submitting a complete alert first asks for confirmation naming the contract, and nothing
        // is sent until the positive button is clicked.
        assertEquals("Save this alert?\nAAPL@*", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final TextView alerts = activity.findViewById(R.id.mta_alerts);
        assertTrue(zenralio.activity.login.LoginTestSupport.waitFor(() -> "AAPL@* at or above 200.0".contentEquals(alerts.getText())));
        assertEquals("Alert saved", ((TextView) activity.findViewById(R.id.mta_status)).getText().toString());
        // The handler registered under AL keeps alerts per user, and index 0 is the one just saved
        // for demo.
        final java.util.List<com.google.gson.JsonObject> kept = ((stubs.server.AlertsHandler) server.handlers.get("AL")).alerts.get("demo");
        // Only the part of conidex before the first @ is compared, so any suffix after it is
        // ignored.
        assertEquals("265598", kept.get(0).get("conidex").getAsString().split("@")[0]);
        assertEquals(200.0, kept.get(0).get("price").getAsDouble(), 0);
    }

    @Test
    public void leavingWithAnUnconfirmedAlertAsksFirst() {
        // the alert screen of a test before is not this one's
        app.bridge.SubscriptionManager.subscriptions.clear();
        // Built without an intent, because the fragment is driven directly through navigateAway
        // and onActivityResult.
        final MtaActivity activity = Robolectric.buildActivity(MtaActivity.class).setup().get();
        final MtaFragment fragment = activity.fragment();
        final AtomicBoolean left = new AtomicBoolean();

        // Nothing changed: the screen is left at once.
        fragment.navigateAway(() -> left.set(true));
        assertTrue(left.getAndSet(false));

        // The data mimics a search result, with the contract under the extra key the fragment
        // reads.
        final Intent data = new Intent();
        data.putExtra("zenralio.contractdetails.data", new ContractSelectedParcelable(
                new ContractDetailsBuilder(new ConidEx("265598"), "AAPL", "STK", "AAPL"), "AAPL", null));
        // A SELECT_CONTRACT result with RESULT_OK puts a picked contract on the alert, which makes
        // the next navigateAway ask before leaving.
        fragment.onActivityResult(ResultCodes.SELECT_CONTRACT, Activity.RESULT_OK, data);

        // Changed: leaving waits for the confirmation; cancel keeps the user on the screen.
        fragment.navigateAway(() -> left.set(true));
        assertFalse(left.get());
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(left.get());
        // After cancel, the subscription still holds no alert data.
        assertNull(fragment.getSubscription().getAlertData());

        fragment.navigateAway(() -> left.set(true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(left.get());
        // After the positive button, leaving happens and the alert data holds the picked
        // contract's name.
        assertEquals("AAPL@*", fragment.getSubscription().getAlertData().getContractName());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null.
     * Non-group views end the child loop at once.
     */
    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            final android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
