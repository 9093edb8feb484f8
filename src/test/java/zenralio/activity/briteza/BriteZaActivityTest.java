/*
 * Starts from the screener, opened the way the watchlist menu opens it, and goes through its save
 * menu to the contract selector. There it ticks the first of four rows and confirms, then in the
 * add-to-watchlists sheet creates a watchlist named Movers and saves it. Afterwards it checks four
 * things: the selector finished with a success-with-message result and a message extra; the quote
 * manager's only page is Movers with that one contract; the contract's encoded id ends in @NASDAQ;
 * and the stub server's saved watchlists for demo contain it. The find helper reaches sheets
 * hosted in child fragment managers, and click lays a list out so its rows can be clicked.
 */
package zenralio.activity.briteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SessionManager;
import quotes.QuoteManager;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.screenersv2.ScreenerActivity;
import zenralio.activity.screenersv2.ScreenerActivityTest;
import zenralio.activity.screenersv2.ScreenerSaveMenuBottomSheetDialogFragment;
import zenralio.app.R;
import zenralio.fragment.addtowatchlists.AddToWatchlistsBottomSheetDialogFragment;
import zenralio.shared.persistent.PersistentQuotePage;
import zenralio.shared.util.ResultCodes;

/**
 * The screener (opened from the watchlist menu): its Save menu's "Add to watchlist" opens the
 * contract selector with the screener's results; the ticked contract goes to the add-to-watchlists sheet, where the user makes
 * a new watchlist and saves: the page holds the contract, the server stores it, and the opener gets
 * the sheet's message back.
 */
@RunWith(RobolectricTestRunner.class)
public class BriteZaActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    /**
     * Looks for the tag in this manager first, then depth-first in each fragment's child manager,
     * and stops at the first hit. It returns null when nothing matches, and the cast throws if the
     * tagged fragment is not a DialogFragment.
     */
    private static DialogFragment find(FragmentManager fm, String tag) {
        Fragment found = fm.findFragmentByTag(tag);
        for (int i = 0; found == null && i < fm.getFragments().size(); i++) {
            found = find(fm.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return (DialogFragment) found;
    }

    /**
     * Forces a measure and a layout into a 1000 by 2000 area so view holders exist for the visible
     * positions. A position that has no bound holder returns null, and the click then throws.
     */
    private static void click(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void screenerResultsTickedInTheSelectorGoOnANewWatchlist() throws Exception {
        final ScreenerActivity screener = ScreenerActivityTest.openScreenerAsTheWatchlistMenuDoes();
        // Empties the quote pages so the new watchlist is page 0 when it is read back at the end.
        QuoteManager.instance().setPages(new ArrayList<>());

        // the toolbar's Save, then "Add to watchlist" of the save menu: the selector with the screener's results
        assertTrue(LoginTestSupport.waitFor(() -> {
            final RecyclerView rows = screener.findViewById(R.id.rvList);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0;
        }));
        // Lets posted work finish before the toolbar's Save button is clicked.
        ShadowLooper.idleMainLooper();
        screener.findViewById(R.id.btnAction).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> find(screener.getSupportFragmentManager(), ScreenerSaveMenuBottomSheetDialogFragment.TAG) != null));
        ShadowLooper.idleMainLooper();
        find(screener.getSupportFragmentManager(), ScreenerSaveMenuBottomSheetDialogFragment.TAG).requireView()
                .findViewById(R.id.addToWatchlistContainer).performClick();
        // A one-element array lets the lambda hand back the intent it found.
        final Intent[] intent = new Intent[1];
        // peek leaves the intent queued, and the wait ends as soon as any started intent is seen.
        assertTrue(LoginTestSupport.waitFor(() -> (intent[0] = shadowOf(screener).peekNextStartedActivity()) != null));
        assertEquals(BriteZaActivity.class.getName(), intent[0].getComponent().getClassName());

        final BriteZaActivity selector = Robolectric.buildActivity(BriteZaActivity.class, intent[0]).setup().get();
        final RecyclerView rows = selector.findViewById(R.id.recycler_view);
        // The results reach the selector asynchronously, and this stub data yields four rows.
        assertTrue(LoginTestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 4));
        click(rows, 0);
        // Kept so its symbol and id can be compared with the saved page later; the wait below
        // re-reads the current list on each check instead of using this reference.
        final SelectableContractItem ticked = ((BriteZaAdapter) rows.getAdapter()).getCurrentList().get(0);
        assertTrue(LoginTestSupport.waitFor(() -> ((BriteZaAdapter) rows.getAdapter()).getCurrentList().get(0).isSelected()));
        selector.findViewById(R.id.briteza_action).performClick();

        // the sheet: New watchlist, name it, Save
        assertTrue(LoginTestSupport.waitFor(() -> find(selector.getSupportFragmentManager(), AddToWatchlistsBottomSheetDialogFragment.TAG) != null));
        final View sheet = find(selector.getSupportFragmentManager(), AddToWatchlistsBottomSheetDialogFragment.TAG).requireView();
        sheet.findViewById(R.id.new_watchlist).performClick();
        // This name prompt is the framework android.app.AlertDialog, not the appcompat one.
        final AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(LoginTestSupport.waitFor(nameDialog::isShowing));
        ((EditText) nameDialog.findViewById(R.id.page_name)).setText("Movers");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final RecyclerView watchlists = sheet.findViewById(R.id.recycler_view);
        // Waits for both conditions: the new watchlist appears as the sheet's only row, and the
        // Save button becomes enabled.
        assertTrue(LoginTestSupport.waitFor(() -> watchlists.getAdapter().getItemCount() == 1 && sheet.findViewById(R.id.save_button).isEnabled()));
        sheet.findViewById(R.id.save_button).performClick();

        assertTrue(LoginTestSupport.waitFor(selector::isFinishing));
        assertEquals(ResultCodes.RESULT_SUCCESS_WITH_MESSAGE, shadowOf(selector).getResultCode());
        assertNotNull(shadowOf(selector).getResultIntent().getStringExtra(AddToWatchlistsBottomSheetDialogFragment.SUCCESSFUL_RESPONSE_UI_MESSAGE_KEY));
        final PersistentQuotePage page = QuoteManager.instance().quotePages().get(0);
        assertEquals("Movers", page.pageName());
        assertEquals(1, page.quotes().size());
        // The expected string joins the ticked item's id with @NASDAQ, so the encoded conidEx must
        // be exactly id@NASDAQ.
        final String conidEx = ((contract.ContractDetailsBuilder) page.quotes().get(0)).conidEx().encode();
        // the page keeps the contract's exchange and symbol, from its record
        assertEquals(ticked.getSymbol() + " " + ticked.getId() + "@NASDAQ",
                ((contract.ContractDetailsBuilder) page.quotes().get(0)).symbol() + " " + conidEx);
        // The wait polls the server's saved watchlists for demo until their string form contains
        // the encoded contract, because the save reaches the server asynchronously.
        final TradingServer server = TradingServer.startDefault();
        assertTrue(LoginTestSupport.waitFor(() -> String.valueOf(server.data.savedWatchlists.get("demo")).contains(conidEx)));
    }
}
