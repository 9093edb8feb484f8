/*
 * Logs in as the demo user, opens a quotes search screen as host and shows the forecast chooser
 * for two NASDAQ contracts. Both tests tap its "both" button. The first checks that the chooser
 * closes and that the add-to-watchlists sheet is added under its tag with one argument string per
 * contract. The second goes on to name a new watchlist, tap Save, pause the host before the answer
 * arrives, and wait for the sheet to be removed.
 */
package zenralio.fragment.addtowatchlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.SessionManager;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.quotes.QuotesSearchActivity;
import zenralio.app.R;

/**
 * The forecast yes/no chooser (no opener in the app): "both" hands every contract to the
 * add-to-watchlists sheet and closes the chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToWatchlistsDialogTest {

    @After
    public void tearDown() {
        // The session comes from a shared instance(), so logging out lets the next test's
        // logInAsDemo start from a logged-out session.
        SessionManager.instance().logout();
    }

    @Test
    public void bothOpensTheSheetWithEveryContract() throws Exception {
        // The server must be up before the login, which talks to it.
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsDemo();
        QuotesSearchActivity host = Robolectric.buildActivity(QuotesSearchActivity.class).setup().get();
        // show3 takes the contracts, the host activity and the fragment manager that will hold the
        // sheet.
        AddToWatchlistsDialog.show3(Arrays.asList(new ContractDetailsBuilder(new ConidEx("265598@NASDAQ")),
                new ContractDetailsBuilder(new ConidEx("272093@NASDAQ"))), host, host.getSupportFragmentManager());
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof AddToWatchlistsDialog);

        chooser.findViewById(R.id.forecast_atw_add_both).performClick();
        // The click closes the chooser at once. The sheet is added later, so waitFor polls for it
        // instead of a direct lookup.
        assertFalse(chooser.isShowing());
        assertTrue(LoginTestSupport.waitFor(() ->
                host.getSupportFragmentManager().findFragmentByTag(AddToWatchlistsBottomSheetDialogFragment.TAG) != null));
        Fragment sheet = host.getSupportFragmentManager().findFragmentByTag(AddToWatchlistsBottomSheetDialogFragment.TAG);
        // Expected 2: one argument string for each of the two contracts passed to show3.
        assertEquals(2, sheet.requireArguments()
                .getStringArrayList(AddToWatchlistsBottomSheetDialogFragment.QUOTE_PERSISTENT_ITEM_STRING).size());
    }

    /** Save answered while the app is in the background (no screen resumed) closes the sheet, without a crash. */
    @Test
    public void saveAnsweredInTheBackgroundClosesTheSheet() throws Exception {
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsDemo();
        // The controller is kept so that the screen can be paused after Save is tapped.
        ActivityController<QuotesSearchActivity> controller = Robolectric.buildActivity(QuotesSearchActivity.class).setup();
        QuotesSearchActivity host = controller.get();
        AddToWatchlistsDialog.show3(Arrays.asList(new ContractDetailsBuilder(new ConidEx("265598@NASDAQ")),
                new ContractDetailsBuilder(new ConidEx("272093@NASDAQ"))), host, host.getSupportFragmentManager());
        ShadowDialog.getLatestDialog().findViewById(R.id.forecast_atw_add_both).performClick();
        FragmentManager fm = host.getSupportFragmentManager();
        // The wait also requires the sheet's view, because requireView below throws while the view
        // is still null.
        assertTrue(LoginTestSupport.waitFor(() -> fm.findFragmentByTag(AddToWatchlistsBottomSheetDialogFragment.TAG) != null
                && fm.findFragmentByTag(AddToWatchlistsBottomSheetDialogFragment.TAG).getView() != null));
        View sheet = fm.findFragmentByTag(AddToWatchlistsBottomSheetDialogFragment.TAG).requireView();
        // a new watchlist, named, and Save
        sheet.findViewById(R.id.new_watchlist).performClick();
        // After the "new watchlist" tap, the newest dialog is the name prompt; the cast assumes it
        // is an AlertDialog.
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(LoginTestSupport.waitFor(nameDialog::isShowing));
        ((EditText) nameDialog.findViewById(R.id.page_name)).setText("Forecasts");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Save becomes enabled only after the name is confirmed, and not at once, so the test
        // polls for it.
        assertTrue(LoginTestSupport.waitFor(() -> sheet.findViewById(R.id.save_button).isEnabled()));

        sheet.findViewById(R.id.save_button).performClick();
        // the user leaves the app before the server answers
        controller.pause();
        // Passes only if the sheet is removed while its host is paused; a crash or a timeout of
        // waitFor fails the test.
        assertTrue(LoginTestSupport.waitFor(() -> fm.findFragmentByTag(AddToWatchlistsBottomSheetDialogFragment.TAG) == null));
    }
}
