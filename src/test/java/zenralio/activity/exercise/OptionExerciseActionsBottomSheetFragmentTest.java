/*
 * Each test starts the local trading server with one option position added (conid 90000011,
 * described "AAPL 3D CALL") and logs in as the demo user. It then opens the option exercise list
 * and taps its only row to get the actions sheet. openActions returns the sheet's button
 * container, and the tests rely on its order: Quote details first, close position last, and
 * Exercise option found by its text. Each button's effect is read from the intent the list
 * activity queues: contract details, an order ticket, or the exercise web screen. Teardown logs
 * out and stops the server that setUp started.
 */
package zenralio.activity.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.android.ServiceLocator;
import app.contracts.select.ContractSelectedParcelable;
import app.bridge.SessionManager;
import stubs.server.WebAppPages;
import zenralio.app.R;
import zenralio.impact.options.exercise.ImpactOptionExerciseActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.orders.OrderEditActivity;

/**
 * Actions: a tap on an option position of the exercise list opens its actions sheet (quote
 * details first, close last); "Quote details" opens the contract details of that position, "Exercise
 * option" the exercise web app.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionExerciseActionsBottomSheetFragmentTest {
    /**
     * This is kept so tearDown can stop the server that setUp started.
     */
    private stubs.server.TradingServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.startServer();
        // The position is added before the login, so the account the session loads already holds
        // it.
        OptionExerciseListActivityTest.addOption(server, 90000011, "AAPL 3D CALL", 3);
        LoginTestSupport.logInAsDemo();
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        server.stop();
    }

    @Test
    public void rowTapOpensTheActionsAndQuoteDetailsOpensTheContract() throws Exception {
        OptionExerciseListActivity activity = Robolectric.buildActivity(OptionExerciseListActivity.class).setup().get();
        ViewGroup buttons = openActions(activity);
        // This is the index of the last button, the close position action.
        int last = buttons.getChildCount() - 1;
        assertEquals(activity.getString(R.string.QUOTE_DETAILS_CAPITAL), ((Button) buttons.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.CLOSE_POSITION_), ((Button) buttons.getChildAt(last)).getText().toString());
        // the position's description heads the sheet (not its exchanges)
        assertEquals("AAPL 3D CALL", ((android.widget.TextView) ((View) buttons.getParent()).getRootView().findViewById(R.id.oea_contract_description)).getText().toString());

        // Idling runs the button's navigation, so the intent has been started before it is read.
        buttons.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertNotNull(details);
        // The contract is unparcelled from the contract-details key, and its quote's conid must be
        // the position's.
        ContractSelectedParcelable shown = details.getParcelableExtra("zenralio.contractdetails.data");
        assertEquals(90000011, shown.getQuote().getConid());
    }

    /**
     * Close: "Close position" in the sheet (OrderActionsHelper.closePosition) opens the order
     * ticket to sell the held size of the same contract as a closing order.
     */
    @Test
    public void closePositionOpensTheTicketToSellTheHeldSize() throws Exception {
        OptionExerciseListActivity activity = Robolectric.buildActivity(OptionExerciseListActivity.class).setup().get();
        ViewGroup buttons = openActions(activity);
        // the router's ticket of the classic UI
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderEditActivity.class.getName(), ticket.getComponent().getClassName());
        // ' ' is the default when the extra is missing, so a missing side fails this check just as
        // a buy would.
        assertEquals('S', ticket.getCharExtra("zenralio.act.contractdetails.orderSide", ' '));
        // A delta of 0 asks for an exact match; 0 is also the default, so a missing size fails.
        assertEquals(2.0, ticket.getDoubleExtra("zenralio.act.contractdetails.orderSize", 0), 0);
        assertTrue(ticket.getBooleanExtra("zenralio.act.contractdetails.orderClose", false));
        ContractSelectedParcelable contract = ticket.getParcelableExtra("zenralio.contractdetails.data");
        assertEquals(90000011, contract.getQuote().getConid());
    }

    /**
     * Exercise: "Exercise option" in the sheet (OrderActionsHelper.openPositionInfo, the app's
     * activity navigator) opens the option exercise web app, which loads the server's exercise page
     * for that position.
     */
    @Test
    public void exerciseOptionOpensTheExerciseWebAppForThePosition() throws Exception {
        // The web app page server is started first, so the exercise page's address exists to
        // compare the loaded URL with.
        WebAppPages pages = WebAppPages.startDefault();
        OptionExerciseListActivity activity = Robolectric.buildActivity(OptionExerciseListActivity.class).setup().get();
        ViewGroup buttons = openActions(activity);
        // The button is found by its text and not by index, and it stays null if no button has
        // that text.
        Button exercise = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (activity.getString(R.string.EXERCISE_OPTION).contentEquals(((Button) buttons.getChildAt(i)).getText())) {
                exercise = (Button) buttons.getChildAt(i);
            }
        }
        exercise.performClick();
        ShadowLooper.idleMainLooper();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptionExerciseActivity.class.getName(), web.getComponent().getClassName());

        OptionExerciseActivity<?> screen = Robolectric.buildActivity(OptionExerciseActivity.class, web).setup().get();
        String[] url = new String[1];
        // The fragment and its web view appear later, so the poll reads the last loaded URL only
        // once both exist; the one-element array carries the URL out of the lambda, which can only
        // capture effectively final locals.
        OptionExerciseListActivityTest.waitFor(() -> {
            OptionExerciseFragment page = (OptionExerciseFragment) screen.fragment();
            url[0] = page == null || page.webView() == null ? null : shadowOf(page.webView()).getLastLoadedUrl();
            return url[0] != null;
        });
        // For this position the URL must begin with the page address followed by
        // "?conidEx=90000011"; String.valueOf makes the failure message readable even when the URL
        // is null.
        assertTrue(String.valueOf(url[0]), url[0] != null && url[0].startsWith(pages.pageUrl("OPTION_EXERCISE") + "?conidEx=90000011"));

        // the impact user's login turns the impact UI on: the same action opens the impact variant of the screen
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsImpact();
        // The navigator is called directly with the position's conid and exchange, without going
        // back through the sheet.
        ServiceLocator.getActivityNavigator().openPositionInfo(activity, "90000011@SMART");
        assertEquals(ImpactOptionExerciseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static ViewGroup openActions(OptionExerciseListActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.portfolio_positions);
        // The positions arrive from the server asynchronously; a count of exactly 1 relies on
        // setUp adding one option.
        OptionExerciseListActivityTest.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // measure(0, 0) passes unspecified specs, and the explicit 1000 x 2000 px layout attaches
        // the first row so it can take the click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // The sheet is a child of the list screen's fragment, looked up by its own tag constant;
        // null here means the tap did not open it.
        OptionExerciseActionsBottomSheetFragment sheet = (OptionExerciseActionsBottomSheetFragment) activity.fragment()
            .getChildFragmentManager().findFragmentByTag(OptionExerciseActionsBottomSheetFragment.OPTION_EXERCISE_ACTIONS_BOTTOM_SHEET_TAG);
        assertNotNull(sheet);
        return (ViewGroup) sheet.findViewById(R.id.buttonContainer);
    }
}
