package zenralio.impact.list;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SessionManager;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;

/**
 * A popular list of the impact UI (nothing in the tree opens it yet): the list named by the last
 * segment of its relative URL is fetched from the server's REST API, its header shows the list's
 * name and description, and its companies are listed (the technology list: AAPL and MSFT, not TSLA).
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactListFragmentTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.startServer();
        WebAppPages.startDefault();
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void theListShowsItsHeaderAndCompanies() throws Exception {
        LoginTestSupport.logInAsDemo();

        final AppCompatActivity host = Robolectric.buildActivity(zenralio.activity.base.PageHostActivity.class).setup().get();
        final ImpactListFragment list = new ImpactListFragment();
        final Bundle args = new Bundle();
        args.putString("zenralio.impact.web.relativeurl", "lists/Tech");
        list.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();

        final View content = host.findViewById(android.R.id.content);
        final boolean shown = LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            content.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 2000, 3000);
            final String texts = QuotesFragmentTest.texts(content, new StringBuilder()).toString();
            return texts.contains("Technology|") && texts.contains("Stocks of the Technology industry|")
                    && texts.contains("AAPL") && texts.contains("MSFT");
        });
        assertTrue(QuotesFragmentTest.texts(content, new StringBuilder()).toString(), shown);
        assertTrue(!QuotesFragmentTest.texts(content, new StringBuilder()).toString().contains("TSLA"));
    }
}
