package zenralio.activity.selectcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.android.ServiceLocator;
import app.bridge.SessionManager;
import zenralio.activity.login.LoginTestSupport;
import control.AppConfig;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment;
import zenralio.shared.orders.swap.SwapBottomSheetDialogFragment;

/**
 * The swap sheet's sell side opens the router's swap search, which lists the stocks the user
 * holds, from the server's swap-holdings answer; the one picked goes back to the sheet as the result.
 */
@RunWith(RobolectricTestRunner.class)
public class SwapHoldingsActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    /**
     * After the login, the swap sheet on AAPL (as the details' "Exchange position" opens it) over the main
     * screen; a tap on the side (R.id.sell_order_view or R.id.buy_order_view): the search it starts.
     */
    public static Intent searchOfTheSwapSheetSide(int side) throws Exception {
        // the screens of a test before keep their subscriptions (the sheet's among them) in the store, and a
        // sheet such a test left open (its screen never destroyed) keeps the sheet's "one at a time" flag set
        app.bridge.SubscriptionManager.subscriptions.clear();
        final java.lang.reflect.Field shown = SwapBottomSheetDialogFragment.class.getDeclaredField("m_isDisplaying");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
        LoginTestSupport.startServer();
        final Intent mainIntent = LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class);
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();
        SwapBottomSheetDialogFragment.showContractDialog(AppConfig.instance().getRecord("265598@NASDAQ"), main.getSupportFragmentManager());
        final Fragment[] sheet = new Fragment[1];
        assertTrue(LoginTestSupport.waitFor(() -> (sheet[0] = main.getSupportFragmentManager()
                .findFragmentByTag("ImpactSwapBottomSheetDialogFragment")) != null && sheet[0].getView() != null));
        sheet[0].requireView().findViewById(side).performClick();
        final Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // closed, so that the sheet's "one at a time" flag does not stay behind for the next test
        ((DialogFragment) sheet[0]).dismiss();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return started;
    }

    @Test
    public void listsTheHeldStocksAndReturnsThePickedOne() throws Exception {
        final Intent intent = searchOfTheSwapSheetSide(R.id.sell_order_view);
        assertEquals(ServiceLocator.getActivityRouter().swapSearchActivity().getName(), intent.getComponent().getClassName());
        final SwapHoldingsActivity swap = Robolectric.buildActivity(SwapHoldingsActivity.class, intent).setup().get();
        // the live account U1234567 holds AAPL and MSFT (long)
        assertTrue(LoginTestSupport.waitFor(() -> {
            final String rows = QuotesFragmentTest.texts(swap.findViewById(R.id.contract_list_fragment_frame), new StringBuilder()).toString();
            return rows.startsWith("AAPL|") && rows.contains("MSFT|");
        }));

        final ImpactQuotesPredefinedFragment list = (ImpactQuotesPredefinedFragment)
                swap.getSupportFragmentManager().findFragmentById(R.id.contract_list_fragment_frame);
        final RecyclerView rows = list.getView().findViewById(R.id.quotes_list);
        // a tap on the MSFT row
        rows.getLayoutManager().findViewByPosition(1).performClick();
        assertTrue(swap.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(swap).getResultCode());
        final Intent result = shadowOf(swap).getResultIntent();
        assertEquals("272093@NASDAQ", result.getStringExtra("zenralio.activity.conidExchange"));
        assertEquals("swap", result.getStringExtra("zenralio.form.selectcontract.mirror_data"));
    }
}
