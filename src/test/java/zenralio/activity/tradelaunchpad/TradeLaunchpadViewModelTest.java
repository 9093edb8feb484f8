package zenralio.activity.tradelaunchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.lifecycle.SavedStateHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import kotlinx.coroutines.flow.StateFlow;
import portfolio.CounterRepository;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;

/**
 * The launchpad's counters: missing counts show as "0", the ITM option count only with its key
 * while onboarding shows, and a change of the recurring plans updates their count.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLaunchpadViewModelTest {

    @SuppressWarnings("unchecked")
    private static TradePageCounterViewState state(TradeLaunchpadViewModel model) {
        ShadowLooper.idleMainLooper();
        return ((StateFlow<TradePageCounterViewState>) model.getState()).getValue();
    }

    /** Screens of earlier tests (the launchpad after a login) leave the last counters behind. */
    @Before
    public void forgetTheLastCounters() throws Exception {
        final java.lang.reflect.Field values = portfolio.CounterRegistry.class.getDeclaredField("m_values");
        values.setAccessible(true);
        values.set(portfolio.CounterRegistry.getInstance(), null);
    }

    @Test
    public void countersAndRecurringCountReachTheState() {
        final TradeLaunchpadViewModel model = new TradeLaunchpadViewModel(new SavedStateHandle());
        assertEquals("", state(model).getOrderCountStr());

        model.onCounterValues(new CounterRepository.CounterValues("U1234567", "4", null, "2", "ITM"));
        TradePageCounterViewState shown = state(model);
        assertEquals("4", shown.getOrderCountStr());
        assertEquals("0", shown.getTradeCountStr());
        // onboarding is complete by default: no ITM count
        assertNull(shown.getItmOptionCountStr());

        RecurringInvestmentManager.getInstance().setActivePlanCount(3);
        assertEquals("3", state(model).getRecurringInvestmentCountStr());
        RecurringInvestmentManager.getInstance().removeListener(model);
        RecurringInvestmentManager.getInstance().removeObserver(model);
        portfolio.CounterRegistry.getInstance().unregister(model);
    }
}
