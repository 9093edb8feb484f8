/*
 * Goes through the demo login into the main screen's Portfolio tab, opens the page editor from the
 * toolbar's page menu, and checks that the ticks are written to UserPersistentStorage on back and
 * then shape the portfolio's tabs. openPortfolio and tapPageMenuItem are public and static so
 * other tests can reuse them. tabs finds the TabLayout at a fixed place in the portfolio
 * fragment's view. The second test skips login: it sets up the "demo" user's storage itself,
 * starts the editor directly, and checks that the ticks survive recreation.
 */
package zenralio.activity.portfolio.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.SessionManager;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.liveorders.OrdersTradesFragment;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.portfolio.PortfolioContainerFragment;
import zenralio.app.R;
import zenralio.shared.orderstrades.OrdersTradesPageType;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * The portfolio page's menu opens the tab editor; unticking a page and leaving keeps the pages'
 * order and visibility in the user's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PortfolioPagesEditActivityTest {

    @After
    public void tearDown() {
        // JUnit runs this even after a failed assertion, so a logged-in session never carries into
        // the next test.
        SessionManager.instance().logout();
    }

    /** Logs in and opens the main screen's Portfolio tab, as the user does. */
    public static RootContainerActivity openPortfolio() throws Exception {
        // The server must be running before logInAsDemo, whose returned intent is used to build
        // the main screen as the login screen would start it.
        LoginTestSupport.startServer();
        final Intent next = LoginTestSupport.logInAsDemo();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, next).setup().get();
        final BottomNavigationView tabs = main.findViewById(R.id.bottomNavigation);
        // Items are matched by their title text; every item titled "Portfolio" is selected, since
        // the loop has no break.
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            if ("Portfolio".contentEquals(tabs.getMenu().getItem(i).getTitle())) {
                tabs.setSelectedItemId(tabs.getMenu().getItem(i).getItemId());
            }
        }
        // Runs the posted tasks so that the portfolio start caused by the tab selection is
        // recorded as a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page;
        // The loop stops at the first started intent that has a component, or at null when none
        // are left.
        do {  // (the main screen asked for the notification permission first)
            page = shadowOf(main).getNextStartedActivity();
        } while (page != null && page.getComponent() == null);
        // The portfolio is a second RootContainerActivity built from that intent; its fragment is
        // set later, so the test waits for it.
        final RootContainerActivity portfolio = Robolectric.buildActivity(RootContainerActivity.class, page).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> portfolio.fragment() instanceof PortfolioContainerFragment));
        return portfolio;
    }

    /** Taps the title bar's page menu icon and the menu's item of this title. */
    public static void tapPageMenuItem(RootContainerActivity main, String title) throws InterruptedException {
        // The click is only issued once the menu icon is shown.
        assertTrue(LoginTestSupport.waitFor(() -> main.getTwsToolbar().getOptionsMenuView().isShown()));
        main.getTwsToolbar().getOptionsMenuView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is a dialog whose rows sit under page_config_container; rows without an
        // item_title view are skipped, and each row whose title matches is clicked.
        final ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.page_config_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            final TextView text = items.getChildAt(i).findViewById(R.id.item_title);
            if (text != null && title.contentEquals(text.getText())) {
                items.getChildAt(i).performClick();
            }
        }
        // Idles again so the click's effects, such as a started activity, are in place before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the portfolio's page tabs. */
    private static String tabs(RootContainerActivity main) {
        // Takes the first child of the first child of the fragment's root view as the TabLayout.
        // The result is, for example, "Positions|Orders|Trades|", with a trailing separator.
        final TabLayout tabs = (TabLayout) ((ViewGroup) ((ViewGroup) ((Fragment) main.fragment()).requireView()).getChildAt(0)).getChildAt(0);
        final StringBuilder out = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(tabs.getTabAt(i).getText()).append('|');
        }
        return out.toString();
    }

    /** The editor's choice is kept, and the portfolio shows the pages kept; a page's tab shows that page. */
    @Test
    public void manageTabsHidesAPageInTheUsersStorage() throws Exception {
        final RootContainerActivity main = openPortfolio();
        assertEquals("Positions|Orders|Trades|", tabs(main));

        // the page menu's "Manage tabs" opens the editor
        tapPageMenuItem(main, "Manage tabs");
        // Robolectric records the started intent instead of launching it, so the test builds the
        // editor from the intent itself.
        final Intent editIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PortfolioPagesEditActivity.class.getName(), editIntent.getComponent().getClassName());

        final PortfolioPagesEditActivity editor = Robolectric.buildActivity(PortfolioPagesEditActivity.class, editIntent).setup().get();
        // the editor's title reads whole in its bar
        final TextView title = (TextView) editor.getTwsToolbar().getTitleView();
        // The title's laid-out width must be at least the measured width of "Manage tabs", so the
        // bar does not cut the text.
        assertTrue(title.getText() + " in " + title.getWidth(), title.getWidth() >= title.getPaint().measureText("Manage tabs"));
        final RecyclerView list = editor.findViewById(R.id.recyclerView);
        // Measuring and laying out the list makes the RecyclerView create its row views; without
        // this getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getChildCount());
        assertEquals("Positions", ((TextView) list.getChildAt(0).findViewById(R.id.row_text)).getText().toString());
        // The Positions row's tick box is INVISIBLE, while the Orders row shows a checked box.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.check_id).getVisibility());
        final View orders = list.getChildAt(1);
        assertEquals("Orders", ((TextView) orders.findViewById(R.id.row_text)).getText().toString());
        assertTrue(((CheckBox) orders.findViewById(R.id.check_id)).isChecked());

        // Clicking the row itself, not the box, toggles its tick.
        orders.performClick();
        assertEquals(false, ((CheckBox) orders.findViewById(R.id.check_id)).isChecked());
        // As the next two assertions show, this back path finishes the editor and writes the pages
        // to storage.
        editor.onBackPressedSecured();
        assertTrue(editor.isFinishing());
        // The pages are stored as ordered pairs of name and visibility, joined here as
        // "POSITIONS:true,ORDERS:false,TRADES:true".
        assertEquals("POSITIONS:true,ORDERS:false,TRADES:true", UserPersistentStorage.instance().getPortfolioPages()
                .map(p -> p.first + ":" + p.second).collect(Collectors.joining(",")));

        // back on the portfolio: its pages are those kept; the Trades tab shows the trades list
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Positions|Trades|", tabs(main));
        // The TabLayout's first child is the tab strip, and child 1 of the strip is now Trades,
        // because Orders was hidden.
        final TabLayout tabs = (TabLayout) ((ViewGroup) ((ViewGroup) ((Fragment) main.fragment()).requireView()).getChildAt(0)).getChildAt(0);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // pageClass maps the page type to its fragment class, which must match the fragment now
        // held in portfolio_page_holder.
        assertEquals(OrdersTradesFragment.pageClass(OrdersTradesPageType.TRADES),
                ((Fragment) main.fragment()).getChildFragmentManager().findFragmentById(R.id.portfolio_page_holder).getClass());
    }

    /** A recreated editor (rotation) keeps the ticks: the rows come back from its saved state. */
    @Test
    public void aRecreatedEditorKeepsTheTicks() {
        // There is no login in this test, so the "demo" user's storage is set up directly.
        UserPersistentStorage.init("demo", RuntimeEnvironment.getApplication());
        final ActivityController<PortfolioPagesEditActivity> controller = Robolectric.buildActivity(PortfolioPagesEditActivity.class,
                PortfolioPagesEditActivity.createStartIntent(RuntimeEnvironment.getApplication())).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Row 2 is Trades, which starts ticked; the click unticks it.
        list.getChildAt(2).performClick();

        // recreate builds a new activity instance as a rotation would, so the list must be looked
        // up and laid out again.
        controller.recreate();
        list = controller.get().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Trades", ((TextView) list.getChildAt(2).findViewById(R.id.row_text)).getText().toString());
        // Trades stays unticked while Orders keeps its tick, so the rows come back from saved
        // state rather than from defaults.
        assertEquals(false, ((CheckBox) list.getChildAt(2).findViewById(R.id.check_id)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.check_id)).isChecked());
        controller.get().onBackPressedSecured();
        // Back on the recreated editor stores the restored ticks.
        assertEquals("POSITIONS:true,ORDERS:true,TRADES:false", UserPersistentStorage.instance().getPortfolioPages()
                .map(p -> p.first + ":" + p.second).collect(Collectors.joining(",")));
    }
}
