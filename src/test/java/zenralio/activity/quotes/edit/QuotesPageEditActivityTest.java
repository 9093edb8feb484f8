package zenralio.activity.quotes.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import quotes.QuoteManager;
import zenralio.app.R;
import zenralio.shared.activity.quotes.QuotePageType;
import zenralio.shared.persistent.PersistentQuotePage;

/**
 * J27: the watchlist page editor shows the page's contracts; a selected row is deleted with the
 * delete tool, and saving on back returns the page's remaining contracts in their order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuotesPageEditActivityTest {

    @Test
    public void deletedRowLeavesThePage() {
        // what TwsApp installs at start, for a test that runs with a plain Application
        if (!app.android.ServiceLocator.hasServices()) {
            app.android.ServiceLocator.setServices(new app.bridge.PlatformBridge());
        }
        app.resources.AndroidResources.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        QuoteManager.instance().setPages(Arrays.asList(new PersistentQuotePage("wl-1", "Tech", QuotePageType.WATCHLIST, false,
                Arrays.asList(new ContractDetailsBuilder(new ConidEx(265598, "NASDAQ"), "AAPL", "STK", "APPLE INC"),
                        new ContractDetailsBuilder(new ConidEx(272093, "NASDAQ"), "MSFT", "STK", "MICROSOFT CORP"),
                        new ContractDetailsBuilder(new ConidEx(756733, "ARCA"), "SPY", "STK", "SPDR S&P 500 ETF TRUST")))));
        Intent intent = new Intent()
                .putExtra("zenralio.form.quotes.quotesPageContent", new String[] { "265598", "272093", "756733" })
                .putExtra("zenralio.form.quotes.id_or_name", "wl-1")
                .putExtra("zenralio.form.quotes.quotesOtherPageList", new String[0])
                .putExtra("zenralio.form.quotes.quotesOtherPageListSize", new int[0]);
        QuotesPageEditActivity activity = Robolectric.buildActivity(QuotesPageEditActivity.class,
                intent.setClassName("zenralio.app", QuotesPageEditActivity.class.getName())).setup().get();

        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getChildCount());
        assertEquals("AAPL NASDAQ", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.quote_edit_contract)).getText().toString().trim());
        activity.adapter().toggleSelection(activity.adapter().getRow(1));
        activity.findViewById(R.id.deleteTool).performClick();
        assertEquals(2, activity.adapter().getRowCount());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[] { "265598", "756733" },
                shadowOf(activity).getResultIntent().getStringArrayExtra("zenralio.form.quotes.quotesPageContentModified"));
    }
}
