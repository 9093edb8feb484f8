package zenralio.activity.contractdetails4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import strings.StringUtils;
import zenralio.activity.contractdetails.BottomSheetToHeaderViewModel;
import zenralio.app.R;

/**
 * Rules of the P&L header of the details' bottom sheet: with the position shown it gives the
 * realized and unrealized P&L as amounts, the average price and the market value; a tap switches
 * to percents, the unrealized one computed from the position and the last price (its share of
 * what the position cost: size x last - P&L), for a long and a short position alike.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractDetailsPnLHeaderTest {

    @Test
    public void pnlShowsAmountsThenPercentsOfThePositionsCost() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment sheet = new Fragment(R.layout.contract_details_4_order_row);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sheet).commitNow();
        ContractDetailsPnLHeader header = new ContractDetailsPnLHeader(sheet, new ContractDetailsSection.SectionListener() { });
        BottomSheetToHeaderViewModel model = header.getViewModel();
        model.getTitleMode().setValue(BottomSheetToHeaderViewModel.TitleMode.POSITION);
        model.getPnlSnapshot().setValue(new BottomSheetToHeaderViewModel.PnLSnapshot(100.0, 120.5, 1.25, 500.0, 55.0, 50.0, null, 5500.0, "$", "USD"));

        View view = header.createView(new FrameLayout(activity));
        assertEquals("+$120.50", text(view, R.id.pnl));
        assertEquals("+$500.00", text(view, R.id.upnl));
        assertEquals("Avg price: " + StringUtils.formatPrice(50.0), text(view, R.id.avg_price));
        assertTrue(text(view, R.id.mkt_value), text(view, R.id.mkt_value).matches("\\(.+\\)"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.pnl_panel).getVisibility());

        view.findViewById(R.id.pnl_panel).performClick();
        assertEquals("+1.25%", text(view, R.id.pnl));
        assertEquals("+10.00%", text(view, R.id.upnl)); // 500 of 100 x 55 - 500 = 5000

        // short 100 at an average of 50, now 45: gained 500 on a cost of 5000
        model.getPnlSnapshot().setValue(new BottomSheetToHeaderViewModel.PnLSnapshot(-100.0, null, null, 500.0, 45.0, 50.0, null, -4500.0, "$", "USD"));
        model.getPnlMode().setValue(model.getPnlMode().getValue());
        assertEquals("+10.00%", text(view, R.id.upnl));
        assertEquals("", text(view, R.id.pnl));

        model.getTitleMode().setValue(BottomSheetToHeaderViewModel.TitleMode.ORDERS);
        model.getPnlMode().setValue(model.getPnlMode().getValue());
        assertEquals(View.GONE, view.findViewById(R.id.pnl_panel).getVisibility());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
