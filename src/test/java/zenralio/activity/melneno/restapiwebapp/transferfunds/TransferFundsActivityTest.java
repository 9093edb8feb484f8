/*
 * Reads the navigation menu items, takes the intent of the row tagged TRANSFER_FUNDS, and builds
 * TransferFundsActivity from it. The activity must host a TransferFundsFragment whose
 * Gen2WebViewSubscription builds an SSO address on the WebAppPages base URL carrying token-9. Its
 * toolbar title must read Transfer funds. WebAppTestSupport.start and stop set up and undo the
 * pages and token around each test.
 */
package zenralio.activity.melneno.restapiwebapp.transferfunds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.WebAppPages;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewSubscription;
import zenralio.activity.navmenu.NavMenuDrawerAdapter;
import zenralio.activity.navmenu.SectionRow;

/**
 * On the gen2 web view: the navigation menu's "Transfer funds" item opens the transfer
 * page of the account portal with the session's SSO token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferFundsActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppTestSupport.start("token-9");
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    @Test
    public void theMenuItemOpensTheSignedInTransferPage() throws Exception {
        Intent intent = null;
        for (SectionRow row : NavMenuDrawerAdapter.loadItems(ApplicationProvider.getApplicationContext())) {
            // A row tagged TRANSFER_FUNDS replaces the held intent and any other row keeps it. So
            // with several matches the last one wins, and with none the intent stays null.
            intent = "TRANSFER_FUNDS".equals(row.getTag()) ? row.getIntent() : intent;
        }
        assertNotNull(intent);
        assertEquals(TransferFundsActivity.class.getName(), intent.getComponent().getClassName());

        TransferFundsActivity activity = Robolectric.buildActivity(TransferFundsActivity.class, intent).setup().get();
        assertTrue(activity.fragment() instanceof TransferFundsFragment);
        Gen2WebViewSubscription subscription = activity.fragment().getSubscription();
        String url = null;
        // Polls at most 1800 times at 20 ms each, about 36 seconds, idling the main looper so the
        // subscription can finish building its address.
        for (int i = 0; i < 1800 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = subscription.url();
        }
        assertNotNull(url);
        // This address is the base URL plus /sso/TRANSFER_FUNDS with the token as a query, not a
        // pageUrl address like the other screens.
        assertTrue(url, url.startsWith(m_pages.baseUrl() + "/sso/TRANSFER_FUNDS?token=token-9"));
        assertEquals("Transfer funds", activity.getTwsToolbar().getTitleText().toString());
    }
}
