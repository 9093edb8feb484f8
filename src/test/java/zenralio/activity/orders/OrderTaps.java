package zenralio.activity.orders;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.navmenu.NavMenuDrawerAdapter;
import zenralio.activity.navmenu.SectionRow;
import zenralio.activity.selectcontract.QueryContractActivity;
import zenralio.app.R;

/** The taps of the order tests: the main screen after the login, its drawer's items and the contract search's pick. */
public final class OrderTaps {

    private OrderTaps() {
    }

    /** Logs the user in on the login screen and opens the main screen the login starts. */
    public static RootContainerActivity mainScreen(String user) throws Exception {
        zenralio.activity.login.LoginActivity login = Robolectric.buildActivity(zenralio.activity.login.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.usernameField)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        Intent main = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(RootContainerActivity.class, main).setup().get();
    }

    /** Taps the drawer's item with the tag; answers the screen it starts (the last one started: a transmit before waits for its post-trade screen first). */
    public static Intent openMenuItem(RootContainerActivity main, String tag) {
        android.widget.ListView list = main.findViewById(R.id.nav_menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (tag.equals(((SectionRow) list.getItemAtPosition(i)).getTag())) {
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return next(main);
            }
        }
        throw new AssertionError("no menu item " + tag);
    }

    /** On the contract search of the intent: types the symbol, searches and taps its row; answers the screen it opens. */
    public static Intent pick(Intent searchIntent, String symbol) throws Exception {
        return pick(searchIntent, symbol, "|" + symbol + "|");
    }

    /** On the contract search of the intent: types the text, searches and taps the last row that shows the row text. */
    public static Intent pick(Intent searchIntent, String symbol, String rowText) throws Exception {
        org.robolectric.android.controller.ActivityController<QueryContractActivity> screen =
                Robolectric.buildActivity(QueryContractActivity.class, searchIntent).setup();
        QueryContractActivity search = screen.get();
        search.editor().setText(symbol);
        search.executeSearch();
        RecyclerView list = search.findViewById(R.id.query_contract_list);
        View[] row = new View[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(rowText)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        }));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row[0].performClick();
        Intent[] next = new Intent[1];
        assertTrue(LoginTestSupport.waitFor(() -> (next[0] = next(search)) != null));
        assertTrue(search.isFinishing());
        screen.pause().stop().destroy();
        return next[0];
    }

    /** The next screen the activity started (a permission request asked for on the way is passed over). */
    public static Intent next(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** The visible texts under the view, each followed by '|'. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the activity's screen. */
    public static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
