package zenralio.fragment.addtowatchlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.SessionManager;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.quotes.QuotesSearchActivity;
import zenralio.app.R;

/**
 * J28's forecast yes/no chooser (no opener in the first commit): "both" hands every contract to the
 * add-to-watchlists sheet and closes the chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToWatchlistsDialogTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void bothOpensTheSheetWithEveryContract() throws Exception {
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsDemo();
        QuotesSearchActivity host = Robolectric.buildActivity(QuotesSearchActivity.class).setup().get();
        AddToWatchlistsDialog.show3(Arrays.asList(new ContractDetailsBuilder(new ConidEx("265598@NASDAQ")),
                new ContractDetailsBuilder(new ConidEx("272093@NASDAQ"))), host, host.getSupportFragmentManager());
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof AddToWatchlistsDialog);

        chooser.findViewById(R.id.forecast_atw_add_both).performClick();
        assertFalse(chooser.isShowing());
        assertTrue(LoginTestSupport.waitFor(() ->
                host.getSupportFragmentManager().findFragmentByTag(AddToWatchlistsBottomSheetDialogFragment.TAG) != null));
        Fragment sheet = host.getSupportFragmentManager().findFragmentByTag(AddToWatchlistsBottomSheetDialogFragment.TAG);
        assertEquals(2, sheet.requireArguments()
                .getStringArrayList(AddToWatchlistsBottomSheetDialogFragment.QUOTE_PERSISTENT_ITEM_STRING).size());
    }
}
