package zenralio.activity.selectcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.contracts2.SecurityType;
import app.resources.AndroidResources;
import zenralio.app.R;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * J37: the search filter screen lists the security types with the user's search filter ticked;
 * ticking a type adds it to (or takes it off) the filter, and the clear button empties the search
 * history with a message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterResultActivityTest {

    @After
    public void tearDown() {
        UserPersistentStorage.resetInstance();
    }

    @Test
    public void tickingATypeChangesTheSearchFilter() {
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(RuntimeEnvironment.getApplication());
        UserPersistentStorage.init("u1", RuntimeEnvironment.getApplication());

        FilterResultActivity activity = Robolectric.buildActivity(FilterResultActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertTrue(list.getChildCount() > 0);

        CheckBox first = list.getChildAt(0).findViewById(R.id.filter_result_type);
        SecurityType type = (SecurityType) SecurityType.getAllTypes().stream()
                .filter(t -> !SecurityType.getRestrictedTypes().contains(t)).findFirst().get();
        assertEquals(type.getDisplayName(), first.getText().toString());
        boolean before = UserPersistentStorage.getInstance().searchFilters.contains(type);
        assertEquals(before, first.isChecked());
        first.performClick();
        assertEquals(!before, UserPersistentStorage.getInstance().searchFilters.contains(type));

        activity.findViewById(R.id.clear_recently_searched).performClick();
        assertEquals(activity.getString(R.string.CLEAR_RECENTLY_SEARCHED_TOAST), ShadowToast.getTextOfLatestToast());
    }
}
