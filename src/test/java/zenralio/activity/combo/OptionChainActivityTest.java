package zenralio.activity.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.contracts.OptionChainSelectedLeg;
import orders.StandInOrders;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.combo.ComboState;

/**
 * The option chain: the screen asks the stand-in server for AAPL's chain, shows its strikes
 * with quotes and greeks, and taps on the call ask and put bid make a bought and a sold leg whose
 * net price the legs panel shows; a leg's market value takes its row's multiplier. A seventh leg is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionChainActivityTest {
    // cells of a row from the left: call delta, ask, bid, last, strike, put last, bid, ask, delta
    private static final int CALL_DELTA = 0, CALL_ASK = 1, STRIKE = 4, PUT_BID = 6;

    private StandInOrders standIn;
    private OptionChainActivity chain;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
        BaseSubscription.dropFromStore(ComboState.OPTION_CHAIN_KEY);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        chain = Robolectric.buildActivity(OptionChainActivity.class,
                OptionChainActivity.getStartActivityIntent(host, "265598@NASDAQ", "AAPL", "STK", "OPT", false, -1)).setup().get();
        waitUntil(() -> chain.getCurrentAdapter().getRows().size() == 7);
    }

    @After
    public void tearDown() {
        standIn.stop();
        // the chain keeps its state in the store (the screen reopens on its last underlying)
        BaseSubscription.dropFromStore(ComboState.OPTION_CHAIN_KEY);
    }

    @Test
    public void chainShowsStrikesAndSelectedLegsNetPrice() {
        assertEquals("AAPL", text(chain.findViewById(R.id.header_symbol)));
        assertEquals(7, chain.getCurrentAdapter().getRows().size());
        ViewGroup row = row(3);
        assertEquals("190.00", text(row.getChildAt(STRIKE)));
        // the call at 190 is in the money (AAPL at 192.35): its Black-Scholes delta (volatility 0.25, 28 days)
        assertEquals("0.58", cellText(row, CALL_DELTA));
        assertEquals("3.90", secondaryText(row, CALL_ASK));

        row.getChildAt(CALL_ASK).performClick();
        row(3).getChildAt(PUT_BID).performClick();

        ViewGroup legs = chain.findViewById(R.id.legs_container);
        assertEquals(2, legs.getChildCount());
        // bought call at its ask 3.90, sold put at its last 1.50
        assertEquals("2.40", text(chain.findViewById(R.id.net_price)));
        assertEquals(View.VISIBLE, chain.findViewById(R.id.debit_tip).getVisibility());
        assertEquals(View.GONE, chain.findViewById(R.id.credit_tip).getVisibility());
    }

    @Test
    public void selectedLegsMarketValueUsesTheRowsMultiplier() throws Exception {
        row(3).getChildAt(CALL_ASK).performClick();
        OptionChainSelectedLeg leg = chain.getSubscription().getOptionChain().getSelectedLegs().get(0);
        leg.getLegData().setMultiplier(100.0);
        // one bought call at its ask 3.90, 100 shares a contract
        assertEquals(390, leg.getMarketValue(), 1e-9);
    }

    @Test
    public void seventhLegIsRefusedAndTappingALegAgainDropsIt() {
        for (int i = 0; i < 6; i++) {
            row(i).getChildAt(CALL_ASK).performClick();
        }
        ComboState state = chain.getSubscription();
        assertEquals(6, state.getOptionChain().getSelectedLegs().size());
        assertFalse(state.canAddLegs());
        assertEquals(View.GONE, chain.findViewById(R.id.add_leg_button).getVisibility());

        row(6).getChildAt(CALL_ASK).performClick();
        assertEquals(6, state.getOptionChain().getSelectedLegs().size());

        row(0).getChildAt(CALL_ASK).performClick();
        assertEquals(5, state.getOptionChain().getSelectedLegs().size());
        assertTrue(state.canAddLegs());
        assertEquals(5, ((ViewGroup) chain.findViewById(R.id.legs_container)).getChildCount());
    }

    private ViewGroup row(int position) {
        ListView list = chain.findViewById(R.id.option_chain_list);
        return (ViewGroup) list.getAdapter().getView(position, null, list);
    }

    private static String cellText(ViewGroup row, int cell) {
        return text(row.getChildAt(cell).findViewById(R.id.option_chain_cell_text));
    }

    private static String secondaryText(ViewGroup row, int cell) {
        return text(row.getChildAt(cell).findViewById(R.id.option_chain_cell_secondary_text));
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return String.valueOf(((TextView) view).getText());
        }
        return text(((ViewGroup) view).findViewById(R.id.option_chain_cell_text));
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
