package zenralio.activity.melneno.restapiwebapp.balances;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.Account;
import app.bridge.SessionManager;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.navmenu.SectionRow;
import zenralio.app.R;
import zenralio.shared.ui.component.AccountChoicerView;

/** A web app reached from the menu (the balances) takes the title its page names as the screen's title; its chooser switches the account. */
@RunWith(RobolectricTestRunner.class)
public class BalancesTitleTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void thePagesTitleMessageShowsInTheTitleBar() throws Exception {
        LoginTestSupport.startServer();
        WebAppPages pages = WebAppPages.startDefault();
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsDemo()).setup().get();
        ListView menu = main.findViewById(R.id.nav_menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            if ("ALL_BALANCES".equals(((SectionRow) menu.getItemAtPosition(i)).getTag())) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        Intent intent;
        do {  // (the main screen asked for the notification permission first)
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        BalancesWebAppActivity activity = Robolectric.buildActivity(BalancesWebAppActivity.class, intent).setup().visible().get();
        assertTrue(waitFor(() -> {
            BalancesWebAppFragment child = activity.fragment().childWebAppFragment();
            String url = child == null || child.webView() == null ? null : shadowOf(child.webView()).getLastLoadedUrl();
            return url != null && url.startsWith(pages.pageUrl("BALANCES"));
        }));
        // what the page's script sends through the JavaScript bridge
        activity.fragment().childWebAppFragment().getSubscription().new JsBridge()
                .sendJSON("{\"action\":\"title\",\"data\":{\"text\":\"Balances of U1234567\"}}");
        assertTrue(waitFor(() -> "Balances of U1234567".contentEquals(activity.getTitle())));
        // (the title bar's label shows it where the screen's title bar is placed)
        TextView label = activity.findViewById(R.id.header_label);
        assertTrue(label == null || "Balances of U1234567".contentEquals(label.getText()));

        // the chooser lists the session's accounts; picking the other one loads its page
        AccountChoicerView chooser = activity.findViewById(R.id.accountChoicer);
        assertEquals(2, chooser.getCount());
        String other = ((Account) chooser.getItemAtPosition(1 - chooser.getSelectedItemPosition())).getId();
        chooser.setSelection(1 - chooser.getSelectedItemPosition());  // what the drop-down's row tap does
        assertTrue(waitFor(() -> shadowOf(activity.fragment().childWebAppFragment().webView())
                .getLastLoadedUrl().contains("acctId=" + other)));
    }
}
