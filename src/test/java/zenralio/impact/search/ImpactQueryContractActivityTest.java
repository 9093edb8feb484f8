/*
 * Drives ImpactQueryContractActivity in three tests: the swap sheet's buy-side search with AAPL as
 * the swapped stock, a late "similar to" reply, and a typed query with no matches. Each wait goes
 * through LoginTestSupport.waitFor and runs the main looper every round so replies posted there
 * land. layout forces a measure and layout pass so the texts helper sees new rows. find locates a
 * view by its text, and clickable climbs from it to the view that holds the click listener.
 * tearDown logs the session out after each test.
 */
package zenralio.impact.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.android.ServiceLocator;
import app.bridge.SessionManager;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.activity.selectcontract.SwapHoldingsActivityTest;
import zenralio.app.R;

/**
 * The swap sheet's buy side opens the swap target search (the router's target search), which
 * lists the server's industries after a "similar to" entry for the swapped stock, which is picked
 * first and lists the other companies of its industry; picking another industry lists that
 * industry's companies, and a tap on one of them picks it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactQueryContractActivityTest {

    @After
    public void tearDown() {
        // Ends the session so a login from one test does not carry into the next.
        SessionManager.instance().logout();
    }

    @Test
    public void industriesListTheirCompanies() throws Exception {
        WebAppPages.startDefault();
        final Intent intent = SwapHoldingsActivityTest.searchOfTheSwapSheetSide(R.id.buy_order_view);
        // The intent the buy side fires must name the router's target search class before the test
        // opens it.
        assertEquals(ServiceLocator.getActivityRouter().targetSearchActivity().getName(), intent.getComponent().getClassName());
        final ImpactQueryContractActivity search = swapSearchOfAapl(intent);

        final View industries = search.findViewById(R.id.industry_list);
        final View companies = search.findViewById(R.id.contract_list_fragment_frame);
        // Re-lays out the industry list each round, so industries that arrive after the first pass
        // are part of the text checked.
        assertTrue(LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            layout(industries);
            final String names = QuotesFragmentTest.texts(industries, new StringBuilder()).toString();
            return names.contains("AAPL") && names.contains("Technology") && names.contains("Consumer Goods");
        }));
        // "similar to AAPL": the other technology company
        assertTrue(LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            layout(companies);
            return QuotesFragmentTest.texts(companies, new StringBuilder()).toString().contains("MSFT|");
        }));
        // AAPL is named in the industry list as the "similar to" entry, but it must not appear
        // among its own similar companies.
        assertFalse(QuotesFragmentTest.texts(companies, new StringBuilder()).toString().contains("AAPL|"));

        // find returns the matching TextView, and clickable climbs to the row that holds the
        // listener.
        clickable(find(industries, "Consumer Goods")).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            layout(companies);
            final String rows = QuotesFragmentTest.texts(companies, new StringBuilder()).toString();
            // Waits for TSLA with MSFT gone, so the Consumer Goods companies must replace the
            // earlier list, not be added to it.
            return rows.contains("TSLA|") && !rows.contains("MSFT|");
        }));
        // a tap on TSLA picks it for the swap: the search ends with it
        clickable(find(companies, "TSLA")).performClick();
        assertTrue(LoginTestSupport.waitFor(search::isFinishing));
        // The picked contract comes back in the result intent as a ContractSelectedParcelable
        // under this extra key.
        assertEquals("TSLA", ((app.contracts.select.ContractSelectedParcelable) shadowOf(search).getResultIntent()
                .getParcelableExtra("zenralio.contractdetails.data")).contractDetails().symbol());
    }

    /** A "similar to" reply that comes in after another industry was picked leaves that industry's companies. */
    @Test
    public void lateReplyForAnEarlierIndustryKeepsTheCurrentCompanies() throws Exception {
        WebAppPages.startDefault();
        final ImpactQueryContractActivity search = swapSearchOfAapl(SwapHoldingsActivityTest.searchOfTheSwapSheetSide(R.id.buy_order_view));
        final View industries = search.findViewById(R.id.industry_list);
        final View companies = search.findViewById(R.id.contract_list_fragment_frame);
        assertTrue(LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            layout(industries);
            layout(companies);
            return QuotesFragmentTest.texts(companies, new StringBuilder()).toString().contains("MSFT|");
        }));
        // Reads the subscription from the suggestions container, and records its query while the
        // "similar to" list is the one shown.
        final ImpactSearchSubscription subscription = (ImpactSearchSubscription) ((zenralio.activity.selectcontract.BaseQuoteListContainerFragment)
                search.getSupportFragmentManager().findFragmentById(R.id.instrumentSuggestionsContainer)).getSubscription();
        final String similarTo = subscription.getQuery();

        clickable(find(industries, "Consumer Goods")).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return !subscription.getCompanies().isEmpty() && "TSLA".equals(subscription.getCompanies().get(0).getSymbolText());
        }));
        // Feeds a reply carrying the earlier query and an empty company list into a new callback.
        // The check below passes only if that reply leaves the current Consumer Goods companies in
        // place.
        subscription.new TopCompaniesCallback(similarTo).onSuccess("{\"companies\":[]}");
        // Runs anything the callback posted to the main looper before the companies are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(subscription.getCompanies().isEmpty());
    }

    /** A typed text that matches nothing: the search shows its "no results" view in place of the list. */
    @Test
    public void noMatchShowsTheNoResultsView() throws Exception {
        // This test logs in as demo itself and opens the search straight from the router's class,
        // without any swap extras.
        LoginTestSupport.startServer();
        WebAppPages.startDefault();
        LoginTestSupport.logInAsDemo();
        final ImpactQueryContractActivity search = Robolectric.buildActivity(ImpactQueryContractActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceLocator.getActivityRouter().targetSearchActivity())).setup().get();

        ((EditText) search.findViewById(R.id.EditTextContractSelect)).setText("ZZQX");
        assertTrue(LoginTestSupport.waitFor(() -> search.findViewById(R.id.type_ahead_no_results).getVisibility() == View.VISIBLE));
        // The result list must be hidden while the no-results view shows.
        assertEquals(View.GONE, search.findViewById(R.id.type_ahead_result_list).getVisibility());
    }

    /**
     * Measures with EXACTLY specs and lays the view out at 5000 by 2000 pixels; the waits call it
     * each round so views added since the last pass get sizes and positions.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 5000, 2000);
    }

    /**
     * Searches depth-first, children in order, and returns the first TextView whose text contains
     * the given text as a substring, so "TSLA" also matches a longer row text; returns null when
     * none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

    /**
     * Walks up parents until a view has a click listener and returns it; the start must be
     * non-null and must be, or sit under, a view with a listener.
     */
    private static View clickable(View view) {
        View v = view;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The search, opened with the swapped stock as the sheet names it when it swaps the held AAPL (opened from the position). */
    private static ImpactQueryContractActivity swapSearchOfAapl(Intent intent) {
        // Adds the swapped contract's conid and symbol, as the swap sheet names the held AAPL.
        intent.putExtra("zenralio.form.selectcontract.swap_conid", 265598).putExtra("zenralio.form.selectcontract.swap_symbol", "AAPL");
        return Robolectric.buildActivity(ImpactQueryContractActivity.class, intent).setup().get();
    }
}
