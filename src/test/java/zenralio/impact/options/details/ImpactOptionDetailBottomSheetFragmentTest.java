/*
 * Robolectric test that logs in as the impact user and opens ImpactQuotesFragment in the main
 * screen. It finds the watchlist row whose joined texts begin with MSFT and 6.3, taps it, and
 * waits for the option detail sheet to show the quote 6.25 / 6.35. It then checks the three greek
 * rows. Finally it checks that the subscription's record listener is registered on the option's
 * record while the sheet is shown and gone after dismiss.
 */
package zenralio.impact.options.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import control.Record;
import impact.details.ImpactOptionDetailSubscription;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;
import zenralio.impact.quotes.ImpactQuotesFragment;

/**
 * A tap on the option row of the impact watchlist (the impact user's MSFT 420 put, last 6.30) opens the
 * option detail sheet, which subscribes the option's record while it is shown (the stand-in answers
 * with the option's prices, shown as bid / ask, and its greeks) and lets the record go when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactOptionDetailBottomSheetFragmentTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void theOptionRowOpensTheSheetWithTheOptionsQuote() throws Exception {
        // Clears the static subscription map, the server's saved watchlists and the quote pages,
        // so the listed rows and the record's listeners come only from this login.
        app.bridge.SubscriptionManager.subscriptions.clear();
        LoginTestSupport.startServer().data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        // Putting the root fragment extra on the login's intent opens the main screen on the
        // impact quotes list.
        Intent mainIntent = LoginTestSupport.logInAsImpact().putExtra("zenralio.root.fragment", ImpactQuotesFragment.class);
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();
        View[] row = new View[1];
        boolean shown = LoginTestSupport.waitFor(() -> {
            ViewGroup list = main.findViewById(R.id.quotes_list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                // The prefix picks the MSFT row whose first value reads 6.3. If several children
                // match, the last one is kept, and the wait ends as soon as any row is found.
                if (QuotesFragmentTest.texts(list.getChildAt(i), new StringBuilder()).toString().startsWith("MSFT|6.3|")) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        assertTrue(QuotesFragmentTest.texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString(), shown);
        row[0].performClick();
        ImpactOptionDetailBottomSheetFragment[] sheet = new ImpactOptionDetailBottomSheetFragment[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // The sheet is a child of the root fragment under the tag option_detail. Polling
            // continues until its view exists and the quote text has arrived, because the prices
            // come in after the sheet is created.
            sheet[0] = (ImpactOptionDetailBottomSheetFragment) ((androidx.fragment.app.Fragment) main.fragment()).getChildFragmentManager().findFragmentByTag("option_detail");
            return sheet[0] != null && sheet[0].getView() != null
                    && "6.25 / 6.35".equals(((TextView) sheet[0].getView().findViewById(R.id.option_detail_quote)).getText().toString());
        }));
        // its greeks, as the stand-in computes them (Black-Scholes, MSFT at 415.20, volatility 0.22, 28 days)
        final ViewGroup greeks = sheet[0].getView().findViewById(R.id.greek_section);
        // The three greek views are joined with spaces; each holds a name and its value on two
        // lines, so the expected string mixes newlines and spaces.
        assertEquals("Delta\n-0.56 Gamma\n0.02 Theta\n-0.18", ((TextView) greeks.getChildAt(0)).getText() + " "
                + ((TextView) greeks.getChildAt(1)).getText() + " " + ((TextView) greeks.getChildAt(2)).getText());
        ImpactOptionDetailSubscription subscription = (ImpactOptionDetailSubscription) sheet[0].getSubscription();
        Record record = subscription.getRecord();
        // While the sheet is shown, its own record listener must be among the record's
        // subscription listeners.
        assertTrue(record.subscriptions.listeners().contains(subscription.getRecordListener()));

        sheet[0].dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After dismiss, the record may hold no subscriptions object at all, so null passes as
        // well as a list without the listener.
        assertTrue(record.subscriptions == null || !record.subscriptions.listeners().contains(subscription.getRecordListener()));
    }
}
