/*
 * Logs demo in through LoginActivity's fields, empties the saved STOCKS filters, and follows the
 * stock scanner's screens. It goes first to ScannerFiltersActivity, then, after the Technology
 * chip is ticked, to ScannerInstrumentsActivity, and back to the filters through the title button.
 * Each screen is built from the intent that the previous one's shadow recorded. Checks poll with
 * waitFor and idle the main looper while server data arrives. find locates chips by text, and
 * sheet finds the add-to-watchlists fragment at any nesting depth.
 */
package zenralio.activity.scanners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.chip.Chip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SessionManager;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;
import zenralio.fragment.addtowatchlists.AddToWatchlistsBottomSheetDialogFragment;
import zenralio.impact.search.scanner.ScannerInstrumentsActivity;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.ui.scanner.AScannerType;

/**
 * The stock scanner (the launchpad's and watchlist menu's STOCK_SCANNER): with no saved filters it
 * opens the filters screen, which lists the server's industries and exchanges; ticking Technology
 * and showing the results keeps the choice and lists the technology stocks only. With the choice
 * saved, the scanner opens straight on its instruments, whose filters button shows the choice ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerFiltersActivityTest {

    @After
    public void tearDown() {
        // Logging out keeps the next test from starting with demo's session.
        SessionManager.instance().logout();
    }

    @Test
    public void chosenFiltersListTheirInstruments() throws Exception {
        LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        // The login screen finishes once login succeeds; polling waits for it.
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        // The STOCKS filters are set to an empty string, so the scanner counts as having no saved
        // choice and opens on the filters screen.
        UserPersistentStorage.currentStorage().setScannerFilters("STOCKS", "");

        final Intent open = AScannerType.STOCK_SCANNER.intentToOpenScreen(RuntimeEnvironment.getApplication(), null);
        assertEquals(ScannerFiltersActivity.class.getName(), open.getComponent().getClassName());
        final ScannerFiltersActivity filters = Robolectric.buildActivity(ScannerFiltersActivity.class, open).setup().get();
        final View list = filters.findViewById(R.id.scanner_filters_list);
        // The main looper is idled on each poll so that work posted with the server's answers
        // reaches the list before its texts are read.
        assertTrue(LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            final String texts = QuotesFragmentTest.texts(list, new StringBuilder()).toString();
            return texts.contains("Technology|") && texts.contains("Consumer Goods|") && texts.contains("NASDAQ|");
        }));
        ((Chip) find(list, "Technology")).setChecked(true);
        filters.findViewById(R.id.scanner_show_results).performClick();
        // Show results must finish the filters screen as well as start the instruments.
        assertTrue(filters.isFinishing());

        final Intent results = shadowOf(filters).getNextStartedActivity();
        assertEquals(ScannerInstrumentsActivity.class.getName(), results.getComponent().getClassName());
        final ScannerInstrumentsActivity instruments = Robolectric.buildActivity(ScannerInstrumentsActivity.class, results).setup().get();
        final View content = instruments.findViewById(android.R.id.content);
        assertTrue(LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            // Content is measured and laid out at 2000x2000 on each poll, so rows bound after data
            // arrives have views whose text can be read.
            content.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 2000, 2000);
            final String rows = QuotesFragmentTest.texts(content, new StringBuilder()).toString();
            return rows.contains("Industry: Technology|") && rows.contains("AAPL|") && rows.contains("MSFT|");
        }));
        // Checked only after the filtered rows appeared, so an empty list cannot pass it.
        assertFalse(QuotesFragmentTest.texts(content, new StringBuilder()).toString().contains("TSLA|"));

        // all selected, "save to" hands the watchlists sheet the contracts with their exchange and symbol
        instruments.findViewById(R.id.select_all).performClick();
        // With every row selected, save to passes all contracts to the sheet.
        instruments.findViewById(R.id.save_to).performClick();
        final Fragment[] sheet = new Fragment[1];
        // A one-element array lets the lambda hand the found fragment out, since a lambda cannot
        // assign a local variable.
        assertTrue(LoginTestSupport.waitFor(() -> (sheet[0] = sheet(instruments.getSupportFragmentManager())) != null));
        // One string per selected row, in list order: AAPL, then MSFT.
        assertEquals(java.util.Arrays.asList("265598@NASDAQ|AAPL|STK|", "272093@NASDAQ|MSFT|STK|"), sheet[0].requireArguments()
                .getStringArrayList(AddToWatchlistsBottomSheetDialogFragment.QUOTE_PERSISTENT_ITEM_STRING));

        // the title's filters button reopens the filters with the kept choice ticked
        instruments.findViewById(R.id.filters).performClick();
        // The filters button's intent is read from the instruments screen's shadow and built into
        // a new filters screen.
        final Intent again = shadowOf(instruments).getNextStartedActivity();
        final ScannerFiltersActivity edit = Robolectric.buildActivity(ScannerFiltersActivity.class, again).setup().get();
        final View editList = edit.findViewById(R.id.scanner_filters_list);
        assertTrue(LoginTestSupport.waitFor(() -> find(editList, "Technology") != null));
        // Technology ticked and Consumer Goods not shows that only the kept choice is restored.
        assertTrue(((Chip) find(editList, "Technology")).isChecked());
        assertFalse(((Chip) find(editList, "Consumer Goods")).isChecked());

        // the choice is kept: the scanner now opens on its instruments
        assertEquals(ScannerInstrumentsActivity.class.getName(),
                AScannerType.STOCK_SCANNER.intentToOpenScreen(RuntimeEnvironment.getApplication(), null).getComponent().getClassName());
    }

    /** The add-to-watchlists sheet shown under the fragments of the manager, or null. */
    private static Fragment sheet(FragmentManager manager) {
        // The manager's own tag lookup comes first. Failing that, the search goes depth first into
        // each fragment's child manager and stops at the first match. It returns null when no
        // level holds the sheet.
        Fragment found = manager.findFragmentByTag(AddToWatchlistsBottomSheetDialogFragment.TAG);
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            found = sheet(manager.getFragments().get(i).getChildFragmentManager());
        }
        return found;
    }

    /**
     * Depth-first search of the view tree that returns the first Chip whose text equals the given
     * text exactly. Non-Chip leaf views end their branch, and null means no chip matched.
     */
    private static View find(View view, String text) {
        if (view instanceof Chip && ((Chip) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
