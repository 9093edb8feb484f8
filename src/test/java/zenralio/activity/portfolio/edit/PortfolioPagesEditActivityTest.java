package zenralio.activity.portfolio.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.portfolio.PortfolioContainerFragment;
import zenralio.app.R;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * J71: the portfolio page's menu opens the tab editor; unticking a page and leaving keeps the pages'
 * order and visibility in the user's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PortfolioPagesEditActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void manageTabsHidesAPageInTheUsersStorage() throws Exception {
        LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        final Intent mainIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("zenralio.root.fragment", PortfolioContainerFragment.class);
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof PortfolioContainerFragment));

        // the page menu icon's "Manage tabs" opens the editor
        assertTrue(LoginTestSupport.waitFor(() -> main.getTwsToolbar().getOptionsMenuView().isShown()));
        main.getTwsToolbar().getOptionsMenuView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog menu = ShadowDialog.getLatestDialog();
        final ViewGroup items = menu.findViewById(R.id.page_config_container);
        View manageTabs = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            final TextView title = items.getChildAt(i).findViewById(R.id.item_title);
            if (title != null && "Manage tabs".contentEquals(title.getText())) {
                manageTabs = items.getChildAt(i);
            }
        }
        manageTabs.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent editIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PortfolioPagesEditActivity.class.getName(), editIntent.getComponent().getClassName());

        final PortfolioPagesEditActivity editor = Robolectric.buildActivity(PortfolioPagesEditActivity.class, editIntent).setup().get();
        final RecyclerView list = editor.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getChildCount());
        assertEquals("Positions", ((TextView) list.getChildAt(0).findViewById(R.id.row_text)).getText().toString());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.check_id).getVisibility());
        final View orders = list.getChildAt(1);
        assertEquals("Orders", ((TextView) orders.findViewById(R.id.row_text)).getText().toString());
        assertTrue(((CheckBox) orders.findViewById(R.id.check_id)).isChecked());

        orders.performClick();
        assertEquals(false, ((CheckBox) orders.findViewById(R.id.check_id)).isChecked());
        editor.onBackPressedSecured();
        assertTrue(editor.isFinishing());
        assertEquals("POSITIONS:true,ORDERS:false,TRADES:true", UserPersistentStorage.instance().getPortfolioPages()
                .map(p -> p.first + ":" + p.second).collect(Collectors.joining(",")));
    }

    /** A recreated editor (rotation) keeps the ticks: the rows come back from its saved state. */
    @Test
    public void aRecreatedEditorKeepsTheTicks() {
        UserPersistentStorage.init("demo", RuntimeEnvironment.getApplication());
        final ActivityController<PortfolioPagesEditActivity> controller = Robolectric.buildActivity(PortfolioPagesEditActivity.class,
                PortfolioPagesEditActivity.createStartIntent(RuntimeEnvironment.getApplication())).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(2).performClick();

        controller.recreate();
        list = controller.get().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Trades", ((TextView) list.getChildAt(2).findViewById(R.id.row_text)).getText().toString());
        assertEquals(false, ((CheckBox) list.getChildAt(2).findViewById(R.id.check_id)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.check_id)).isChecked());
        controller.get().onBackPressedSecured();
        assertEquals("POSITIONS:true,ORDERS:true,TRADES:false", UserPersistentStorage.instance().getPortfolioPages()
                .map(p -> p.first + ":" + p.second).collect(Collectors.joining(",")));
    }
}
