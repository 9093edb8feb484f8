/*
 * Drives the contract details screen up to its chart section and checks the exchange time zone
 * banner there. setUp prepares the user storage so that the banner qualifies. The test opens a
 * contract from a bare host activity, builds the details activity from the intent that opening
 * started, waits for the banner, clicks its secondary button, and checks both the stored dismissal
 * and the hidden view. The waits pump the main looper in a loop because the screen reaches its
 * state through posted work. tearDown stops StandInOrders and reopens storage with a null user, so
 * no user state carries into the next test.
 */
package ui.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.contracts2.ContractOpener;
import orders.StandInOrders;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.ChartTimeZoneType;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * Banners: the contract details chart offers the exchange time zone banner to an existing
 * user who has not dismissed it; "Maybe later" dismisses it for good and hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverabilityBannerTest {
    /**
     * Created fresh in each setUp and stopped in tearDown, so each test starts with its own
     * instance.
     */
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
        // the user's storage, which no login step of this app opens yet: a user from before the
        // banner, who charts in local time
        UserPersistentStorage.init("demo", RuntimeEnvironment.getApplication());
        // The test relies on these two settings for the banner to be offered: the user is marked
        // as existing before the banner, and the chart keeps local time.
        UserPersistentStorage.instance().setWasExistingUserBeforeChartBanner(true);
        UserPersistentStorage.instance().setChartTimeZoneTypeId(ChartTimeZoneType.LOCAL.getId());
    }

    @After
    public void tearDown() {
        standIn.stop();
        UserPersistentStorage.init(null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void chartTimeZoneBannerShowsUntilMaybeLater() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opening the contract from a plain FragmentActivity only starts the details activity.
        // Robolectric records that intent instead of launching it, so the test builds the activity
        // itself from the recorded intent.
        new ContractOpener().showContract(new ActivityBaseHolder.MdRequestHourglassState(), host, "265598", null);
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent next = shadowOf(host).getNextStartedActivity();
        ContractDetailsActivity4 details = Robolectric.buildActivity(ContractDetailsActivity4.class, next).setup().get();

        // The chart section is created and laid out through posted work, so the banner may be
        // absent or not yet visible for several looper rounds.
        waitUntil(() -> banner(details) != null && banner(details).getVisibility() == View.VISIBLE);
        View banner = banner(details);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(details.getString(R.string.EXCHANGE_TIME_ZONE_AVAILABLE),
                ((TextView) banner.findViewById(R.id.tvTitle)).getText().toString());

        banner.findViewById(R.id.secondary_btn).performClick();
        assertTrue(UserPersistentStorage.instance().isChartTimeZoneBannerDismissed());
        // Advancing the main looper's clock lets delayed work queued by the click run before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, banner.getVisibility());
    }

    private static View banner(FragmentActivity activity) {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            // The chart section sits, under a fixed tag, in the child fragment manager of one of
            // the top-level fragments. The first fragment whose tagged section has a view wins.
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_CHART");
            View root = section != null ? section.getView() : null;
            if (root != null) {
                return root.findViewById(R.id.chart_exchange_time_zone_banner);
            }
        }
        return null;
    }

    /**
     * Runs at most 1500 rounds of idle plus a 20 ms sleep, about 30 seconds in all. On timeout it
     * returns quietly, leaving the failure to the assertion that follows.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
