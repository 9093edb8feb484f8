/*
 * Runs the watchlist page editor end to end under Robolectric. It seeds two pages in QuoteManager,
 * logs the demo user in on the root activity showing QuotesFragment, and runs the "EditSymbols"
 * config item to get the editor's launch intent. The editor is built from that intent, one row is
 * dragged with synthetic touch events and another is moved to the second page, and the result is
 * handed back to the root activity between pause and restart. The quotes list, the server's saved
 * watchlists and, after a fresh login, QuoteManager's pages are all checked in the "Name: SYM SYM;
 * " form that kept produces.
 */
package zenralio.activity.quotes.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import app.bridge.SessionManager;
import app.bridge.SubscriptionManager;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import quotemodel.QuoteRow;
import quotes.QuoteManager;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.persistent.PersistentQuotePage;

/**
 * Reorder, move: in the page editor that the watchlist menu's "Edit instruments" opens, a row
 * dragged by its handle takes its new place, and a selected row moved to another watchlist with the
 * move tool leaves the page and joins that watchlist; the page keeps its quotes, and both pages are sent
 * to the server, so that a new login shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotesPageEditActivityTest {

    /**
     * SessionManager, QuoteManager and SubscriptionManager are process-wide singletons, so without
     * this reset the next test in the same JVM would start logged in, with these pages and
     * subscriptions.
     */
    @After
    public void tearDown() {
        SessionManager.instance().logout();
        QuoteManager.instance().setPages(new ArrayList<>());
        SubscriptionManager.subscriptions.clear();
    }

    @Test
    public void draggedAndMovedRowsAreKept() throws Exception {
        // Starts from an empty subscription store, as tearDown leaves it, because a test of
        // another class may have left entries in it.
        SubscriptionManager.subscriptions.clear();
        final stubs.server.TradingServer server = LoginTestSupport.startServer();
        zenralio.shared.persistent.UserPersistentStorage.init("demo", org.robolectric.RuntimeEnvironment.getApplication());  // demo's pages on the device
        // Tech holds AAPL, MSFT, TSLA in that order and Other holds SPY. The final checks expect
        // "Tech: TSLA AAPL; Other: SPY MSFT; ", that is TSLA moved from index 2 to 0 and MSFT
        // appended to Other.
        QuoteManager.instance().setPages(Arrays.asList(
                new PersistentQuotePage("tech", "Tech", null, false, Arrays.asList(
                        new ContractDetailsBuilder(new ConidEx(265598, "NASDAQ"), "AAPL", "STK", "APPLE INC"),
                        new ContractDetailsBuilder(new ConidEx(272093, "NASDAQ"), "MSFT", "STK", "MICROSOFT CORP"),
                        new ContractDetailsBuilder(new ConidEx(76792991, "NASDAQ"), "TSLA", "STK", "TESLA INC"))),
                new PersistentQuotePage("other", "Other", null, false, Arrays.asList(
                        new ContractDetailsBuilder(new ConidEx(756733, "ARCA"), "SPY", "STK", "SPDR S&P 500 ETF TRUST")))));
        // setup() drives create, start and resume; the extra picks QuotesFragment as the root's
        // fragment.
        final ActivityController<RootContainerActivity> controller = Robolectric.buildActivity(RootContainerActivity.class,
                LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class)).setup();
        final RootContainerActivity main = controller.get();
        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof QuotesFragment));
        // Only the item tracked as "EditSymbols" is run. If none matches, nothing starts,
        // getNextStartedActivityForResult returns null and the next lines fail.
        for (PageConfigContext item : ((QuotesFragment) main.fragment()).configItemsList()) {
            if ("EditSymbols".equals(item.getEventTrackingId())) {
                item.run();
            }
        }
        // The recorded request is used twice: its intent builds the editor, and later it is the
        // request that receiveResult answers.
        final ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        final QuotesPageEditActivity editor = Robolectric.buildActivity(QuotesPageEditActivity.class, started.intent).setup().get();

        // TSLA dragged by its handle to the top
        final RecyclerView list = editor.findViewById(R.id.recyclerView);
        // A RecyclerView has no child views until it is measured and laid out. 1080x1920 exactly
        // leaves room for all three rows, so child 2 is TSLA, the third row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        final View tsla = list.getChildAt(2);
        final View handle = tsla.findViewById(R.id.ImageButtonRearrange);
        // The touch point is the horizontal centre of the rearrange handle and the vertical centre
        // of the TSLA row, so ACTION_DOWN lands on the handle that starts the drag.
        final float x = handle.getLeft() + handle.getWidth() / 2f;
        final float y = tsla.getTop() + tsla.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each a quarter row higher. At step 10 the finger is 2.5 row heights above its
        // start, past the top of the first row, since TSLA began two rows down. Laying out again
        // after each move lets the list place the moved rows.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, x, y - step * tsla.getHeight() / 4f, 0));
            list.layout(0, 0, 1080, 1920);
        }
        // Lifting at y 0 ends the drag at the top edge.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, x, 0, 0));
        // The order is read from the adapter's rows, so the drag must have changed the data and
        // not only the views.
        assertEquals("TSLA", ((QuoteRow) editor.adapter().getRow(0)).title());

        // MSFT selected, the move tool, the "Other" watchlist, saved on back
        for (int i = 0; i < editor.adapter().getRowCount(); i++) {
            // The loop visits every row, so each row titled MSFT gets its selection toggled.
            if ("MSFT".equals(((QuoteRow) editor.adapter().getRow(i)).title())) {
                editor.adapter().toggleSelection(editor.adapter().getRow(i));
            }
        }
        // The move tool shows an AlertDialog listing watchlists; its first entry must be "Other".
        editor.findViewById(R.id.moveTool).performClick();
        final AlertDialog lists = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Other", lists.getListView().getAdapter().getItem(0));
        // Choosing position 0 moves MSFT to Other, and the page drops from three rows to two.
        lists.getListView().performItemClick(null, 0, 0);
        assertEquals(2, editor.adapter().getRowCount());
        // Back raises a confirmation dialog. Its positive button saves, and idling the main looper
        // runs the posted work so the result code is set before it is read.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // back on the watchlist from the editor: the edited page keeps its quotes
        controller.pause().stop();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        controller.restart().resume();
        // Polls until TSLA is the first row, priced 248.5, AAPL shows 192.35, and MSFT is gone
        // from the page.
        final boolean priced = LoginTestSupport.waitFor(() -> {
            final String rows = QuotesFragmentTest.texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString();
            return rows.startsWith("TSLA|248.5|") && rows.contains("AAPL|192.35|") && !rows.contains("MSFT");
        });
        // The list text is the failure message, so a failure shows what the list held.
        assertTrue(QuotesFragmentTest.texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString(), priced);
        // the stand-in holds the edited pages
        assertTrue(LoginTestSupport.waitFor(() -> String.valueOf(server.data.savedWatchlists.get("demo")).contains("Other")));
        // endsWith allows other pages ahead of Tech.
        assertTrue(kept(PersistentQuotePage.parse(server.data.savedWatchlists.get("demo").toString())).endsWith("Tech: TSLA AAPL; Other: SPY MSFT; "));

        // a new login on a device that kept nothing shows the edited pages
        controller.pause().stop().destroy();
        SessionManager.instance().logout();
        QuoteManager.instance().setPages(new ArrayList<>());
        Robolectric.buildActivity(RootContainerActivity.class,
                LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class)).setup();
        // QuoteManager fills after login, so this polls.
        assertTrue(LoginTestSupport.waitFor(() -> kept(QuoteManager.instance().quotePages()).endsWith("Tech: TSLA AAPL; Other: SPY MSFT; ")));
    }

    /**
     * Renders each page as its name, a colon, its symbols and "; ". For example, Tech with TSLA
     * and AAPL gives "Tech: TSLA AAPL; ", and an empty list gives "". Each quote is cast to
     * ContractDetailsBuilder, so a quote of another type throws ClassCastException.
     */
    private static String kept(java.util.List<PersistentQuotePage> pages) {
        final StringBuilder kept = new StringBuilder();
        for (PersistentQuotePage page : pages) {
            kept.append(page.getName()).append(':');
            for (Object c : page.quotes()) {
                kept.append(' ').append(((ContractDetailsBuilder) c).symbol());
            }
            kept.append("; ");
        }
        return kept.toString();
    }
}
