package zenralio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import control.FeatureFlags;
import utils.FeaturesHelper;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;
import zenralio.impact.homepage.ImpactHomepageFragment;
import zenralio.impact.quotes.ImpactQuotesFragment;

/**
 * The switches come from the stand-in's data per user, with the login's answer (control.FeatureFlags)
 * and the A/B features answer (FeaturesHelper). The impact user lands on the impact homepage, whose Watchlist tab
 * shows the impact quotes, with the web chart and event contracts on; the demo user gets the classic screens.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFeaturesTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        FeatureFlags.reset();
    }

    @Test
    public void eachUserGetsTheScreensAndFeaturesOfTheServersData() throws Exception {
        LoginTestSupport.startServer();
        Intent next = LoginTestSupport.logInAsImpact();
        assertEquals(ImpactHomepageFragment.class, next.getSerializableExtra("zenralio.root.fragment"));
        assertTrue(FeatureFlags.isImpactEnabled() && FeatureFlags.tvChartSwitchEnabled());
        assertTrue(LoginTestSupport.waitFor(() -> FeaturesHelper.instance().eventContractsEnabled()));
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, next).setup().get();
        BottomNavigationView tabs = main.findViewById(R.id.bottomNavigation);
        MenuItem watchlist = tabs.getMenu().getItem(1);
        assertEquals("Home|Watchlist", tabs.getMenu().getItem(0).getTitle() + "|" + watchlist.getTitle());
        // the tab is seen: it has no icon, its label shows though it is not the selected tab
        android.widget.TextView label = tabs.findViewById(watchlist.getItemId()).findViewById(com.google.android.material.R.id.navigation_bar_item_small_label_view);
        assertEquals("Watchlist", label.getText().toString());
        assertTrue(label.isShown());
        tabs.setSelectedItemId(watchlist.getItemId());
        shadowOf(Looper.getMainLooper()).idle();
        do {  // (the main screen asked for the notification permission first)
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        RootContainerActivity quotes = Robolectric.buildActivity(RootContainerActivity.class, next).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> quotes.fragment() instanceof ImpactQuotesFragment
                && QuotesFragmentTest.texts(quotes.findViewById(R.id.quotes_list), new StringBuilder()).toString().contains("AAPL|")));

        SessionManager.instance().logout();
        next = LoginTestSupport.logInAsDemo();
        assertEquals(QuotesFragment.class, next.getSerializableExtra("zenralio.root.fragment"));
        assertFalse(FeatureFlags.isImpactEnabled() || FeatureFlags.tvChartSwitchEnabled());
        assertTrue(LoginTestSupport.waitFor(() -> FeaturesHelper.instance().isLoaded()));
        assertFalse(FeaturesHelper.instance().eventContractsEnabled());
    }
}
