package zenralio.activity.selectcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.bridge.SessionManager;
import app.contracts2.SecurityType;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.orders.OrderTaps;
import zenralio.app.R;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * The search filter from the start: the main screen's search, its filter button opens the filter
 * screen, whose box of a security type takes that type out of the user's search filter and
 * puts it back, and whose clear button empties the search history with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterResultActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void theSearchsFilterButtonOpensTheFilterWhichKeepsAPickedType() throws Exception {
        LoginTestSupport.startServer();
        RootContainerActivity main = OrderTaps.mainScreen("demo");
        main.findViewById(R.id.tws_toolbar_search).performClick();
        QueryContractActivity search = Robolectric.buildActivity(QueryContractActivity.class, OrderTaps.next(main)).setup().get();
        search.findViewById(R.id.query_contract_filter).performClick();
        Intent next = OrderTaps.next(search);
        assertEquals(FilterResultActivity.class.getName(), next.getComponent().getClassName());

        FilterResultActivity filter = Robolectric.buildActivity(FilterResultActivity.class, next).setup().get();
        RecyclerView list = filter.findViewById(R.id.list);
        // the filter's rows: the security types that are not restricted, in their order
        java.util.List<Object> types = new java.util.ArrayList<>(SecurityType.getAllTypes());
        types.removeAll(SecurityType.getRestrictedTypes());
        CheckBox[] futures = new CheckBox[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(types.indexOf(SecurityType.FUTURES));
            futures[0] = row != null ? row.itemView.findViewById(R.id.filter_result_type) : null;
            return futures[0] != null;
        }));
        assertEquals(SecurityType.FUTURES.getDisplayName(), String.valueOf(futures[0].getText()));
        // the user's filter holds every type at first: the box unpicks the type, then picks it again
        assertTrue(futures[0].isChecked());
        futures[0].performClick();
        assertFalse(UserPersistentStorage.getInstance().isSearchFilterSelected(SecurityType.FUTURES));
        futures[0].performClick();
        assertTrue(UserPersistentStorage.getInstance().isSearchFilterSelected(SecurityType.FUTURES));

        filter.findViewById(R.id.clear_recently_searched).performClick();
        assertEquals(filter.getString(R.string.CLEAR_RECENTLY_SEARCHED_TOAST), ShadowToast.getTextOfLatestToast());
    }
}
