/*
 * Checks the P&L computation sheet shown over ContractDetailsActivity4, with StandInOrders serving
 * both the position and the price. For conid 265598 and account U1234567, the sheet's list must
 * show a Position line and an Unrealized P&L line with the server's numbers. For conid 756733,
 * where the account holds nothing, the sheet must show the server's error as a toast and close.
 * Both tests wait with waitUntil, which pumps the main looper so the sheet's posted work runs.
 */
package zenralio.activity.contractdetails2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import orders.StandInOrders;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.app.R;

/**
 * Your position's P&L for the contract: the P&L computation sheet over the contract's
 * details shows the lines the stand-in server computed from the position and the price.
 */
@RunWith(RobolectricTestRunner.class)
public class PnLComputationBottomSheetTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void sheetShowsTheComputedLines() throws Exception {
        Intent intent = new Intent().putExtra("zenralio.contractdetails.data", new ContractSelectedParcelable(
                new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx("265598")).symbol("AAPL").secType("STK")));
        intent.setClassName("zenralio.app", ContractDetailsActivity4.class.getName());
        ContractDetailsActivity4 details = Robolectric.buildActivity(ContractDetailsActivity4.class, intent).setup().get();

        // The first argument names the P&L field whose computation is requested.
        PnLComputationBottomSheetFragment sheet = PnLComputationBottomSheetFragment.newInstance("unrealizedPnl", "265598", "U1234567");
        sheet.show(details.getSupportFragmentManager(), "pnl");
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must hand back the view it found.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            list[0] = (RecyclerView) sheet.findViewById(R.id.field_additional_info);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        assertNotNull(list[0]);
        // Loaded state: the content is shown and the loading view is gone.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.pnl_computation_container).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.loading).getVisibility());
        // 50 shares bought at 170.00, last 192.35
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list[0].layout(0, 0, 1000, 2000);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list[0].getChildCount(); i++) {
            View row = list[0].getChildAt(i);
            // Each line becomes name=value; so the contains checks match whole lines, for example
            // Position=50.00;.
            shown.append(((TextView) row.findViewById(R.id.pnl_line_name)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.pnl_line_value)).getText()).append(';');
        }
        String text = shown.toString();
        // Unrealized P&L is (192.35 - 170.00) x 50 = 22.35 x 50 = 1117.50; the collected text
        // doubles as the failure message.
        assertEquals(text, true, text.contains("Position=50.00;") && text.contains("Unrealized P&L=1117.50;"));
    }

    @Test
    public void failedComputationShowsTheErrorAndClosesTheSheet() throws Exception {
        Intent intent = new Intent().putExtra("zenralio.contractdetails.data", new ContractSelectedParcelable(
                new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx("265598")).symbol("AAPL").secType("STK")));
        intent.setClassName("zenralio.app", ContractDetailsActivity4.class.getName());
        ContractDetailsActivity4 details = Robolectric.buildActivity(ContractDetailsActivity4.class, intent).setup().get();

        // the account holds no position in 756733, so the server answers with an error
        PnLComputationBottomSheetFragment sheet = PnLComputationBottomSheetFragment.newInstance("unrealizedPnl", "756733", "U1234567");
        sheet.show(details.getSupportFragmentManager(), "pnl");
        // Waits for both conditions, since the toast alone could appear before the sheet is
        // dismissed.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && !sheet.isAdded());
        assertEquals("no position in 756733", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isAdded());
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of 20 ms, about 30 s; when time runs out it returns quietly and leaves
        // the failure to the assertions that follow.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
