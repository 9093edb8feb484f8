/*
 * Tests the contract search screen against the local test server after a real login. Each test
 * logs in as demo through the login screen, opens QueryContractActivity, types a text, runs the
 * search and polls until the result list has rows. The list is then measured and laid out by hand,
 * so that the RecyclerView creates its row views before the test reads them. One test looks for an
 * exact AAPL text, and the other expects only the no-results row.
 */
package zenralio.activity.selectcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;

/** The contract search screen lists the server's matches of the typed symbol. */
@RunWith(RobolectricTestRunner.class)
public class QueryContractActivityTest {

    @After
    public void tearDown() {
        // Ending the session here means the next test starts logged out and goes through the login
        // screen again.
        SessionManager.instance().logout();
    }

    @Test
    public void searchListsTheMatchingContracts() throws Exception {
        // The server is started before the login, because the login screen's button is clicked
        // against it a few lines below.
        LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        // waitFor polls the condition and reports whether it came true; the login activity
        // finishing marks the login as done.
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));

        final QueryContractActivity search = Robolectric.buildActivity(QueryContractActivity.class).setup().get();
        search.editor().setText("AAP");
        // The answer arrives later, so the next lines poll the adapter instead of reading the rows
        // at once.
        search.executeSearch();
        final RecyclerView list = search.findViewById(R.id.query_contract_list);
        // Any row at all ends the wait; which rows arrived is only checked after the layout.
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0));
        list.measure(0, 0);
        // Without measure and layout the list may have no child views yet, and shows would find
        // nothing; a height of 2000 leaves room for several rows.
        list.layout(0, 0, 1000, 2000);
        assertTrue(shows(list, "AAPL"));
    }

    /** A text that matches nothing: the server's answer leaves only the search's no-results row in the list. */
    @Test
    public void noMatchShowsTheNoResultsRow() throws Exception {
        LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));

        final QueryContractActivity search = Robolectric.buildActivity(QueryContractActivity.class).setup().get();
        search.editor().setText("ZZQX");
        search.executeSearch();
        final RecyclerView list = search.findViewById(R.id.query_contract_list);
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The no-results row is itself an adapter item, and that is why the wait above for more
        // than 0 items ended; it is the list's only child.
        assertEquals(1, list.getChildCount());
        final TextView details = list.getChildAt(0).findViewById(R.id.no_result_details);
        assertEquals("Check the symbol or name, or see how to search more effectively.", details.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.query_contract_empty).getVisibility());
    }

    /**
     * Walks the view tree depth first. A TextView matches only if its whole text equals text, so
     * "AAPLX" is no match for "AAPL", and a TextView's own children are never searched. Any other
     * view that is not a ViewGroup gives false.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            final android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
