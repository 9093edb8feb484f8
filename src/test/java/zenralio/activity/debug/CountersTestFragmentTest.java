/*
 * Binds the user storage to the demo user and clears the counter manager around each test, so the
 * one counter raised before the fragment is built is the only stored row. The fragment is added to
 * a page host activity with commitNow, which gives it a view at once. The list is measured and
 * laid out by hand after each change, so its rows are bound before they are read.
 */
package zenralio.activity.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenralio.app.R;
import zenralio.shared.app.CounterMgr;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * Counters tab: each stored counter is a row; Increase and Reset change the user's stored
 * counters and the row shows what is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class CountersTestFragmentTest {

    @Before
    public void setUp() {
        // Counters are stored per user, so the storage is bound to the demo user before the reset
        // clears it.
        UserPersistentStorage.init("demo", ApplicationProvider.getApplicationContext());
        CounterMgr.reset();
    }

    @After
    public void tearDown() {
        CounterMgr.reset();
        UserPersistentStorage.resetInstance();
    }

    @Test
    public void increaseAndResetChangeTheStoredCounter() throws Exception {
        // This raises the count to 1 before the fragment exists, so the row is built from stored
        // data; Increase then makes it 2 (1 + 1).
        CounterMgr.increaseCounter(CounterMgr.CounterType.ORDER_SUBMIT);

        final FragmentActivity activity = Robolectric.buildActivity(zenralio.activity.base.PageHostActivity.class).setup().get();
        final CountersTestFragment fragment = new CountersTestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = fragment.getView().findViewById(R.id.counters);
        // The manual measure and layout attach the rows; without them getChildAt(0) would return
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.increase).performClick();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        final JSONObject stored = new JSONObject(UserPersistentStorage.instance().countersData()).getJSONObject("ORDER_SUBMIT");
        assertEquals(2, stored.getInt(CounterMgr.COUNT));
        final String row = ((TextView) list.getChildAt(0).findViewById(R.id.data)).getText().toString();
        assertTrue(row, row.contains("\"count\":2"));

        list.getChildAt(0).findViewById(R.id.reset).performClick();
        // Reset drops the counter from storage, so the adapter has no rows and the stored data is
        // an empty JSON object.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("{}", UserPersistentStorage.instance().countersData());
    }
}
